// Stand-in for the survey library org.talberia.backbone (not served anywhere): how a step layout hands its result to the host.
package org.talberia.backbone.ui.callbacks;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;

public interface StepCallbacks {

    int ACTION_PREV = -1;
    int ACTION_NEXT = 1;

    /** Stores result (may be null) for step, then moves to the previous or next step. */
    void onSaveStep(int action, Step step, StepResult result);
}
