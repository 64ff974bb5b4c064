package de.zaltafen.sensqdroid.TalbeRia.Utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * This class makes it possible to record an audio stream.
 */
public class AudioRecorder {
    private MediaRecorder recorder = null;

    public AudioRecorder() {
    }

    /**
     * Source, output format, encoder and output file must be set in this order before prepare(),
     * as MediaRecorder requires.
     */
    public void startRecording( String filename ){
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat( MediaRecorder.OutputFormat.THREE_GPP );
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile( filename );

        try {
            recorder.prepare();
            recorder.start();
        }catch ( IOException e) {
            // On any failure the recorder is released and cleared, so a later stopRecording() does
            // nothing.
            recorder.release();
            recorder = null;
        } catch (RuntimeException e) {
            recorder.release();
            recorder = null;
        }
    }

    public void stopRecording() {
        if( null != recorder ){
            // stop() throws when no audio was captured yet, e.g. right after start; the recorder
            // is released all the same.
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing recorded
            }
            recorder.release();
            recorder = null;
        }
    }
}
