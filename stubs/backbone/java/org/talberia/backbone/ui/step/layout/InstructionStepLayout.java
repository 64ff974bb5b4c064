// Stand-in for the survey library org.talberia.backbone (not served anywhere): shows an instruction step's title and text with a Next button.
package org.talberia.backbone.ui.step.layout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.views.SubmitBar;

/** An instruction has no answer: Next and back save a null result. */
public class InstructionStepLayout extends LinearLayout implements StepLayout {

    private Step step;
    private StepCallbacks callbacks;

    public InstructionStepLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        SurveyStepLayout.addTitleAndText(this, step);
        SubmitBar submitBar = new SubmitBar(getContext());
        submitBar.getNegativeActionView().setVisibility(View.GONE);
        submitBar.setPositiveAction(v -> callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null));
        addView(submitBar);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return true;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
