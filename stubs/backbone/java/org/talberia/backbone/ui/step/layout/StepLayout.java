// Stand-in for the survey library org.talberia.backbone (not served anywhere): the view that shows one step.
package org.talberia.backbone.ui.step.layout;

import android.view.View;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;

/** Implemented by a class with a public (Context) constructor; the host calls setCallbacks, then initialize. */
public interface StepLayout {

    void initialize(Step step, StepResult result);

    View getLayout();

    /** Back key: true if the layout handled it (e.g. by saving with ACTION_PREV), false to let the host go back. */
    boolean isBackEventConsumed();

    void setCallbacks(StepCallbacks callbacks);
}
