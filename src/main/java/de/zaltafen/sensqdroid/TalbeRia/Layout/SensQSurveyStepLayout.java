package de.zaltafen.sensqdroid.TalbeRia.Layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.TalbeRia.Step.SensQQuestionStep;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.ui.step.body.StepBody;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.SubmitBar;

/**
 * Shows a SensQQuestionStep: title, text and the body its answer format names. Next saves only a
 * valid answer, otherwise the body's message is shown; Skip exists only for optional steps.
 */
public class SensQSurveyStepLayout extends FrameLayout implements StepLayout {

    private SensQQuestionStep step;
    private StepBody body;
    private StepCallbacks callbacks;

    public SensQSurveyStepLayout(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (SensQQuestionStep) step;
        try {
            body = (StepBody) this.step.getStepBodyClass()
                    .getConstructor(Step.class, StepResult.class).newInstance(step, result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sensq_step_layout, this, true);
        ((TextView) findViewById(R.id.title)).setText(step.getTitle());
        ((TextView) findViewById(R.id.summary)).setText(step.getText());
        LinearLayout container = (LinearLayout) findViewById(R.id.body_container);
        container.addView(body.getBodyView(StepBody.VIEW_TYPE_DEFAULT, inflater, container));

        SubmitBar submitBar = (SubmitBar) findViewById(R.id.submit_bar);
        submitBar.setPositiveAction(v -> onNextClicked());
        if (step.isOptional()) {
            submitBar.setNegativeAction(v -> callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, body.getStepResult(true)));
        } else {
            submitBar.getNegativeActionView().setVisibility(View.GONE);
        }
    }

    private void onNextClicked() {
        BodyAnswer answer = body.getBodyAnswerState();
        if (answer.isValid()) {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, body.getStepResult(false));
        } else {
            Toast.makeText(getContext(), answer.getString(getContext()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    /**
     * Saves the current answer with ACTION_PREV, which takes the host back.
     */
    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, body.getStepResult(false));
        return true;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
