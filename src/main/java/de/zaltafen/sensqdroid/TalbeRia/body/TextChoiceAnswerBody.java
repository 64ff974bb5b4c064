/*
 * Shows a single-choice question as a radio group built in code from the format's text choices. A
 * click on a button stores that choice's value in the result at once, so the result always holds
 * the last choice clicked. getStepResult and getBodyAnswerState only read it back.
 */
package de.zaltafen.sensqdroid.TalbeRia.body;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.zaltafen.sensqdroid.TalbeRia.Step.SensQQuestionStep;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.SensQTextChoiceAnswerFormat;

import org.talberia.backbone.model.Choice;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.ui.step.body.StepBody;

/**
 * Step body for single text choice questions: one radio button per choice, the chosen choice's
 * value is the result.
 */
public class TextChoiceAnswerBody implements StepBody {

    private SensQQuestionStep step;
    private StepResult<String> result;

    public TextChoiceAnswerBody(Step step, StepResult result) {
        // The step must be a SensQQuestionStep whose format is a SensQTextChoiceAnswerFormat, or
        // the casts throw.
        this.step = (SensQQuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        SensQTextChoiceAnswerFormat format = (SensQTextChoiceAnswerFormat) step.getAnswerFormat();
        RadioGroup group = new RadioGroup(parent.getContext());
        for (Choice choice : format.getTextChoices()) {
            // Choice values must be Strings, since they are compared with and stored as the String
            // result.
            final String value = (String) choice.getValue();
            RadioButton button = new RadioButton(parent.getContext());
            // Each button needs its own id because the group checks a button by id.
            button.setId(View.generateViewId());
            button.setText(choice.getText());
            group.addView(button);
            // A previous answer is shown as checked again.
            if (value != null && value.equals(result.getResult())) {
                group.check(button.getId());
            }
            button.setOnClickListener(v -> result.setResult(value));
        }
        return group;
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        // Skipping clears any earlier pick; otherwise the result is returned as the clicks left
        // it.
        if (skipped) {
            result.setResult(null);
        }
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        SensQTextChoiceAnswerFormat format = (SensQTextChoiceAnswerFormat) step.getAnswerFormat();
        // Validity is decided by the format's isAnswerValid for the stored value, which stays null
        // until a button is clicked.
        return format.isAnswerValid(result.getResult()) ? BodyAnswer.VALID : BodyAnswer.INVALID;
    }
}
