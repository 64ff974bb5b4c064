// Stand-in for the survey library org.talberia.backbone (not served anywhere): a task showing its steps in list order.
package org.talberia.backbone.task;

import org.talberia.backbone.step.Step;

import java.util.ArrayList;
import java.util.List;

public class OrderedTask extends Task {

    private final ArrayList<Step> steps;

    public OrderedTask(String identifier, List<Step> steps) {
        super(identifier);
        this.steps = new ArrayList<>(steps);
    }

    @Override
    public List<Step> getSteps() {
        return steps;
    }
}
