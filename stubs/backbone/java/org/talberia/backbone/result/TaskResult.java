// Stand-in for the survey library org.talberia.backbone (not served anywhere): the answers of a task, keyed by step identifier.
package org.talberia.backbone.result;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaskResult implements Serializable {

    private final String identifier;
    private final LinkedHashMap<String, StepResult> results = new LinkedHashMap<>();
    private final Date startDate = new Date();
    private Date endDate;

    public TaskResult(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Map<String, StepResult> getResults() {
        return results;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
