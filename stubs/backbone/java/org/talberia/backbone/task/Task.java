// Stand-in for the survey library org.talberia.backbone (not served anywhere): a task, the steps a survey shows.
package org.talberia.backbone.task;

import org.talberia.backbone.step.Step;

import java.io.Serializable;
import java.util.List;

public abstract class Task implements Serializable {

    private final String identifier;

    protected Task(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The steps in the order they are shown. */
    public abstract List<Step> getSteps();
}
