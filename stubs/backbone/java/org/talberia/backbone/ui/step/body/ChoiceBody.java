// Stand-in for the survey library org.talberia.backbone (not served anywhere): the body for a single choice answer.
package org.talberia.backbone.ui.step.body;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.talberia.backbone.answerformat.ChoiceAnswerFormat;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;

/** One radio button per choice; stores the chosen choice's value; valid once one is chosen. */
public class ChoiceBody implements StepBody {

    private final Choice[] choices;
    private final StepResult result;
    private RadioGroup group;

    public ChoiceBody(Step step, StepResult result) {
        this.choices = ((ChoiceAnswerFormat) ((QuestionStep) step).getAnswerFormat()).getChoices();
        this.result = result != null ? result : new StepResult<>(step);
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        group = new RadioGroup(parent.getContext());
        for (int i = 0; i < choices.length; i++) {
            RadioButton button = new RadioButton(parent.getContext());
            button.setId(i + 1);
            button.setText(choices[i].getText());
            group.addView(button);
            if (result.getResult() != null && result.getResult().equals(choices[i].getValue())) {
                group.check(i + 1);
            }
        }
        return group;
    }

    private Object value() {
        if (group == null) {
            return result.getResult();
        }
        int id = group.getCheckedRadioButtonId();
        return id > 0 ? choices[id - 1].getValue() : null;
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        result.setResult(skipped ? null : value());
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        return value() != null ? BodyAnswer.VALID : BodyAnswer.INVALID;
    }
}
