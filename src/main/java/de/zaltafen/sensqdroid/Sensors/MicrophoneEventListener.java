package de.zaltafen.sensqdroid.Sensors;

/**
 * Interface to inform the subscriptors about sounds detected by the microphone
 */

public interface MicrophoneEventListener {
    /**
     * @param event The detected microphone event
     */
    public void onEventChanged(MicrophoneEvent event);


}
