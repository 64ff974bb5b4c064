package de.zaltafen.sensqdroid.Sensors;

import android.content.Context;
import android.util.Log;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class for scanning the Microphone every few seconds (Interval is specified in CHECK_INTERVAL_SEC)
 * Notifies the listeners whether human voice, other sound or no sound is detected.
 */

public class MicrophoneEventSensor implements  Runnable{

    private static final String TAG = "Microphone";
    /**
     * Pitches strictly between MIN_FREQ and MAX_FREQ, 100 to 3000 Hz, count as voice.
     */
    private static final int MAX_FREQ = 3000;
    private static final int MIN_FREQ = 100;
    private static final int CHECK_INTERVAL_SEC = 10;


    private volatile Boolean stopped = true;
    private List<MicrophoneEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private Thread thread = null;
    private volatile AudioDispatcher adp = null;

    private static MicrophoneEventSensor instance = null;

    private MicrophoneEventSensor()
    {

    }

    private void start(){
        thread = new Thread(this);
        thread.start();
    }

    /**
     * A listener is kept once, however often it registers. A sensing thread starts only when none
     * is running; one still waiting out its last interval goes on sensing.
     */
    public void register(MicrophoneEventListener listener)
    {
        if(!eventListeners.contains(listener)){
            eventListeners.add(listener);
        }
        stopped = false;
        if(thread == null || !thread.isAlive()){
            start();
        }
    }

    /**
     * When the last listener is removed, the recording ends after the buffer it is reading.
     */
    public void unregister(MicrophoneEventListener listener)
    {
        eventListeners.remove(listener);
        if(eventListeners.size() == 0){
            stopped = true;
            if(adp != null){
                adp.stop();
            }
        }
    }

    /**
     * applicationContext is not used. All callers share one instance.
     */
    public static MicrophoneEventSensor getInstance(Context applicationContext){
        if(instance == null){
            instance = new MicrophoneEventSensor();
        }
        return instance;
    }

    /**
     * Check the microphone every CHECK_INTERVAL_SEC Seconds
     * and notify the listeners about the detected sound.
     */
    @Override
    public void run() {

        // stopped is only rechecked after adp.run() returns and the sleep ends.
        while(!stopped) {

            // Start Microphone sensing and print either if there is human voice or other voices or any sound.
            PitchDetectionHandler pdh = new PitchDetectionHandler() {
                @Override
                public void handlePitch(PitchDetectionResult res, AudioEvent e){
                    final float pitchInHz = res.getPitch();

                    // Code 2 means a pitch inside the band with probability above 0.75. Code 1
                    // means a pitch above 0 and below 100, or at least 3000. Anything else gives
                    // 0, including an in-band pitch with low probability and exactly 100 Hz.
                    if (pitchInHz > MIN_FREQ && pitchInHz < MAX_FREQ && res.getProbability() > 0.75) {
                        //human voice detected
                        Log.d(TAG, "Human voice recognized." + pitchInHz);

                        for(MicrophoneEventListener listener : eventListeners) {
                            // Listeners are called once per processed buffer, on this thread,
                            // whether or not the result changed.
                            listener.onEventChanged(new MicrophoneEvent(2));
                        }

                    } else if (pitchInHz > 0 && pitchInHz < MIN_FREQ) {
                        //sound opposite of human voice detected
                        Log.d(TAG, "Low sound recognized." + pitchInHz);
                        for(MicrophoneEventListener listener : eventListeners) {
                            listener.onEventChanged(new MicrophoneEvent(1));
                        }

                    } else if (pitchInHz >= MAX_FREQ){
                        //sound opposite of human voice detected
                        Log.d(TAG, "High sound recognized." + pitchInHz);
                        for(MicrophoneEventListener listener : eventListeners) {
                            listener.onEventChanged(new MicrophoneEvent(1));
                        }

                    } else {
                        //no sound detected
                        Log.d(TAG, "No sound recognized." + pitchInHz);
                        for(MicrophoneEventListener listener : eventListeners) {
                            listener.onEventChanged(new MicrophoneEvent(0));
                        }
                    }
                }
            };

            // Start Determination of the pitch.
            adp = AudioDispatcherFactory.fromDefaultMicrophone(22050, 2048, 0);
            adp.addAudioProcessor(new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.YIN, 22050, 2048, pdh));
            // Blocks this loop while it reads the microphone, until the last listener unregisters.
            // Each buffer is 2048 samples at 22050 Hz, about 93 ms, with no overlap.
            adp.run();

            // Check again after CHECK_INTERVAL_SEC seconds
            try {
                Thread.sleep(CHECK_INTERVAL_SEC*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
