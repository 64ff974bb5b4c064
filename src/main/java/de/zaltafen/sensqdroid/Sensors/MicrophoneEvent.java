package de.zaltafen.sensqdroid.Sensors;

/**
 * Data Object for the Sensor Microphone Event.
 */
public class MicrophoneEvent {

    private int type;

    public MicrophoneEvent(int type) {
        this.type = type;
    }

    /**
     * @return 0 = silence, 1 = noise, 2 = human voice
     */
    public int getType() {
        return type;
    }
}
