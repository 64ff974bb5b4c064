/*
 * Immutable pair of a sensor name and its reading as text, set once in the constructor and only
 * read afterwards.
 */
package de.zaltafen.sensqdroid.Study;

public class SensorResult {

    private String sensorName;
    private String value;

    public SensorResult(String sensorName, String value) {
        this.sensorName = sensorName;
        this.value = value;
    }

    public String getSensorName() {
        return sensorName;
    }

    public String getValue() {
        return value;
    }
}
