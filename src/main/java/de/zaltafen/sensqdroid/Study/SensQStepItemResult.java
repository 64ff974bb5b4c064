/*
 * Holds one recorded answer: a variable name, its value, start and end timestamps as strings, an
 * origin and a type label. Each constructor fills a different subset of the fields and leaves the
 * rest null. Only the constructor that takes the dates before the value transforms the value, and
 * only the location constructor sets the type itself. No setter exists, so no field is reassigned
 * after construction.
 */
package de.zaltafen.sensqdroid.Study;

public class SensQStepItemResult {
    private Object value;
    private String startDate;
    private String endDate;
    private String variableName;
    private String origin;
    private String type;

    /**
     * Leaves the dates, origin and type null, so the matching getters return null for results
     * built this way.
     */
    public SensQStepItemResult(String variableName, Object value) {
        this.variableName = variableName;
        this.value = value;
    }


    /**
     * type must be non-null because equals is called on it. For ImageResult, VideoResult and
     * AudioResult the stored value is String.valueOf(value), so an Integer 42 becomes "42" and a
     * null value becomes the text "null". Any other type keeps the object as passed.
     */
    public SensQStepItemResult(String variableName, String startDate, String endDate, String origin, Object value, String type) {
        this.variableName = variableName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.origin = origin;
        this.type = type;
        if (type.equals("ImageResult")) {
            this.value = String.valueOf(value);
        } else if (type.equals("VideoResult")) {
            this.value = String.valueOf(value);
        } else if (type.equals("AudioResult")) {
            this.value = String.valueOf(value);
        } else {
            this.value = value;
        }
    }

    /**
     * The whole Coordinate array becomes the value and the label becomes variableName; the type is
     * set to LocationResult without a parameter.
     */
    public SensQStepItemResult(String startDate, String endDate, String origin, Coordinate[] coordinate, String label) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.origin = origin;
        this.value = coordinate;
        this.variableName = label;
        this.type = "LocationResult";
    }

    /**
     * Same fields as the six-argument constructor above, but the value is stored unchanged for
     * every type.
     */
    public SensQStepItemResult(String variableName, Object value, String startDate, String endDate, String origin, String type) {
        this.variableName = variableName;
        this.value = value;
        this.startDate = startDate;
        this.endDate = endDate;
        this.origin = origin;
        this.type = type;
    }

    /**
     * Uses startDate for both dates, which gives a result with zero duration.
     */
    public SensQStepItemResult(String variableName, String value, String startDate, String origin, String type) {
        this.variableName = variableName;
        this.value = value;
        this.startDate = startDate;
        this.endDate = startDate;
        this.origin = origin;
        this.type = type;
    }

    public String getVariableName() {
        return variableName;
    }

    public Object getValue() {
        return value;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getOrigin() {
        return origin;
    }


}
