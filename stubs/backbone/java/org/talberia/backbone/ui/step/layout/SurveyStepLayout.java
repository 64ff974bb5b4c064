// Stand-in for the survey library org.talberia.backbone (not served anywhere): shows a question step: title, text, the body of its answer format and the submit bar.
package org.talberia.backbone.ui.step.layout;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.talberia.backbone.R;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.ui.step.body.StepBody;
import org.talberia.backbone.ui.views.SubmitBar;

/** Shows a step with a body (QuestionStep and the app's own). Next saves only a valid answer (else shows the body's message); Skip only for optional steps. */
public class SurveyStepLayout extends LinearLayout implements StepLayout {

    private Step step;
    private StepBody body;
    private StepCallbacks callbacks;

    public SurveyStepLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        try {
            body = (StepBody) step.getStepBodyClass()
                    .getConstructor(Step.class, StepResult.class).newInstance(step, result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the body of step " + step.getIdentifier(), e);
        }
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        addTitleAndText(content, step);
        content.addView(body.getBodyView(StepBody.VIEW_TYPE_DEFAULT, LayoutInflater.from(getContext()), content));
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(content);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        SubmitBar submitBar = new SubmitBar(getContext());
        submitBar.setPositiveAction(v -> onNext());
        if (step.isOptional()) {
            submitBar.setNegativeAction(v -> callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, body.getStepResult(true)));
        } else {
            submitBar.getNegativeActionView().setVisibility(View.GONE);
        }
        addView(submitBar);
    }

    private void onNext() {
        BodyAnswer answer = body.getBodyAnswerState();
        if (answer.isValid()) {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, body.getStepResult(false));
        } else {
            Toast.makeText(getContext(), answer.getString(getContext()), Toast.LENGTH_SHORT).show();
        }
    }

    /** Pads the layout by the library's margin and adds the step's title and (if any) text. */
    static void addTitleAndText(ViewGroup parent, Step step) {
        int margin = parent.getResources().getDimensionPixelSize(R.dimen.rsb_margin_left);
        parent.setPadding(margin, margin, margin, margin);
        TextView title = new TextView(parent.getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setText(step.getTitle());
        parent.addView(title);
        if (step.getText() != null) {
            TextView text = new TextView(parent.getContext());
            text.setText(step.getText());
            parent.addView(text);
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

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
