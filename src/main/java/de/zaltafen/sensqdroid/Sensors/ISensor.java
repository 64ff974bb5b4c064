package de.zaltafen.sensqdroid.Sensors;

/**
 * Interface for all sensor.
 */
public interface ISensor {

    /**
     * Function should define, when the SensorState should be send to the app
     */
    public void onSensorStateChanged();

    /**
     * Function should define how the sensor should be registered as a listener.
     * After execution the sensor will listen to the hardware Device and should
     * send broadcast messages, when the state changes.
     */
    public void register();

    /**
     * Function should define how the sensor should be unregistered as a listener.
     * After executing, the sensor will *not* listen to the filtered hardware device.
     */
    public void unregister();
}
