// Stand-in for the survey library org.talberia.backbone (not served anywhere): the answer of one step.
package org.talberia.backbone.result;

import org.talberia.backbone.step.Step;

import java.io.Serializable;
import java.util.Date;

/** Result of one step, keyed by the step's identifier; start date is its creation, end date its last change. */
public class StepResult<T> implements Serializable {

    private final String identifier;
    private T result;
    private Date startDate;
    private Date endDate;

    public StepResult(Step step) {
        identifier = step.getIdentifier();
        startDate = new Date();
        endDate = startDate;
    }

    public String getIdentifier() {
        return identifier;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
        endDate = new Date();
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
