// Stand-in for TarsosDSP (be.tarsos.dsp), which no registry here serves: builds a dispatcher on the device microphone.
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;

public class AudioDispatcherFactory {

    /** Records mono PCM16 from the microphone at sampleRate and starts the recording. */
    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize * 2);
        record.startRecording();
        return new AudioDispatcher(record, audioBufferSize, bufferOverlap);
    }
}
