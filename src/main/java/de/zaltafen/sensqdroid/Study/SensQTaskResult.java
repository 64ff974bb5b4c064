/*
 * Carries the outcome of one task or consent run with a study id, a user id, a prompt number and
 * start and end timestamps as strings. No constructor fills both stepResults and resultObject; the
 * consent and array constructors fill resultObject. Fields a constructor does not set keep their
 * defaults: userId is "", promptNr is 0 and the rest are null. Only promptNr can change after
 * construction, through setPromptNr.
 */
package de.zaltafen.sensqdroid.Study;

import java.util.List;

public class SensQTaskResult {

    private List<SensQStepResult> stepResults;
    /**
     * Starts as an empty string, not null, so getUserId returns "" for results built without a
     * user id.
     */
    private String userId = "";
    private String taskId;
    private String studyId;
    private int promptNr;
    private Object[] resultObject;
    private String triggerControllerIdentifier = null;
    private String triggerTimestamp = null;
    private String startDate;
    private String endDate;

    /**
     * Constructor with only a task identifier
     *
     * @param taskId Identifier of the task
     */
    public SensQTaskResult(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Private, so only code in this class can use it; it leaves every field at its default.
     */
    private SensQTaskResult(){

    }

    public SensQTaskResult(String studyId, String startDate, String endDate, int promptNr, String taskName, String taskId, String userId, String triggerControllerIdentifier, String triggerTimestamp, List<SensQStepResult> stepResults) {
        this.studyId = studyId;
        this.userId = userId;
        this.taskId = taskId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.stepResults = stepResults;
        this.promptNr = promptNr;
        this.triggerControllerIdentifier = triggerControllerIdentifier;
        this.triggerTimestamp = triggerTimestamp;
    }
    /**
     * results must not be null. toArray copies its elements into a new array, so later changes to
     * the list do not reach resultObject. taskId and stepResults stay null.
     */
    public SensQTaskResult(String userId, String startDate, String endDate, int promptNr, List<ConsentResult> results, String studyId) {
        this.userId = userId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.studyId = studyId;
        this.promptNr = promptNr;
        this.resultObject = results.toArray();
    }

    /**
     * Sets only the array, stored as given; the study id stays null and userId stays "".
     */
    public SensQTaskResult(Object[] resultObject) {
        this.resultObject = resultObject;
    }

    public List<SensQStepResult> getStepResults() {
        return stepResults;
    }

    public String getStudyId() {
        return studyId;
    }

    public String getUserId(){
        return userId;
    }

    public Object[] getResultObject() {
        return resultObject;
    }

    public void setPromptNr(int promptNr) {
        this.promptNr = promptNr;
    }
}
