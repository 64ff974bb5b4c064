/*
 * Holds one task's result for display. The constructor fills the identifier, task name, end date
 * and result JSON, which the four getters return. It does not set the sensor list, step results,
 * upload status or the other fields, and the trigger identifier and timestamp start as null.
 */
package de.zaltafen.sensqdroid.Study;

import java.util.List;
import java.util.Map;

import org.talberia.backbone.result.StepResult;

public class DisplayResults {
    // for display result
    List<SensorResult> sensors;
    private String upload_status;
    private String sensorData;

    public String getIdentifier() {
        return identifier;
    }
    private String identifier;

    public String getEndDate() {
        return endDate;
    }

    private String endDate;
    private String startDate;
    private String taskName;
    private String result_Json;

    public String getResult_Json() {
        return result_Json;
    }

    public String getTaskName() {
        return taskName;
    }

    private Map<String, StepResult> stepResults;

    private String taskId;
    private List<OptimisedResult> results;
    /**
     * This is the only public field, so callers can assign the study id directly.
     */
    public String studyId;
    private String userId;
    private String triggerControllerIdentifier = null;
    private String triggerTimestamp = null;


    public DisplayResults(String identifier, String taskName, String endDate, String result_type, String result_Json) {
        this.identifier = identifier;
        this.taskName = taskName;
        this.endDate = endDate;
        this.result_Json = result_Json;
    }

}
