/*
 * Groups the item results of one step under a step name. One constructor adds a list-view header
 * and the other a step id, and each leaves the other field null.
 */
package de.zaltafen.sensqdroid.Study;

import java.util.List;

public class SensQStepResult {
    private String stepName;
    /**
     * The list is public and is stored by reference in both constructors, so changes made through
     * it or by the caller show up in this result.
     */
    public List<SensQStepItemResult> stepItemResults;
    private String stepId;
    private String listViewHeader;


    public SensQStepResult(String stepName, List<SensQStepItemResult> stepItemResults, String listViewHeader) {
        this.stepName = stepName;
        this.stepItemResults = stepItemResults;
        this.listViewHeader = listViewHeader;
    }

    /**
     * Stores title as stepName and leaves listViewHeader null.
     */
    public SensQStepResult(String stepId, String title, List<SensQStepItemResult> stepItemResults) {
        this.stepId = stepId;
        this.stepName = title;
        this.stepItemResults = stepItemResults;
    }

    public String getStepId() {
        return stepId;
    }

    public String getStepName() {
        return stepName;
    }

    public List<SensQStepItemResult> getStepItemResults() {
        return stepItemResults;
    }

    public String getListViewHeader() {
        return listViewHeader;
    }
}
