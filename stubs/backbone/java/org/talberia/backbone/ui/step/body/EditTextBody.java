// Stand-in for the survey library org.talberia.backbone (not served anywhere): the body for text, e-mail, integer and decimal answers.
package org.talberia.backbone.ui.step.body;

import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.answerformat.DecimalAnswerFormat;
import org.talberia.backbone.answerformat.EmailAnswerFormat;
import org.talberia.backbone.answerformat.IntegerAnswerFormat;
import org.talberia.backbone.answerformat.TextAnswerFormat;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.utils.TextUtils;

/** Stores a String (text, e-mail), an Integer or a Double; an empty answer is invalid. */
public class EditTextBody implements StepBody {

    private final QuestionStep step;
    private final AnswerFormat format;
    private final StepResult result;
    private EditText editText;

    public EditTextBody(Step step, StepResult result) {
        this.step = (QuestionStep) step;
        this.format = this.step.getAnswerFormat();
        this.result = result != null ? result : new StepResult<>(step);
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        editText = new EditText(parent.getContext());
        editText.setHint(step.getPlaceholder());
        if (format instanceof TextAnswerFormat) {
            int max = ((TextAnswerFormat) format).getMaximumLength();
            if (max > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
            }
        } else if (format instanceof EmailAnswerFormat) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (format instanceof IntegerAnswerFormat) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        if (result.getResult() != null) {
            editText.setText(String.valueOf(result.getResult()));
        }
        return editText;
    }

    private String text() {
        return editText != null ? editText.getText().toString().trim()
                : result.getResult() != null ? String.valueOf(result.getResult()) : null;
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        String text = text();
        Object value = null;
        if (!skipped && !TextUtils.isEmpty(text)) {
            try {
                value = format instanceof IntegerAnswerFormat ? Integer.valueOf(text)
                        : format instanceof DecimalAnswerFormat ? Double.valueOf(text) : text;
            } catch (NumberFormatException e) {
                value = null;
            }
        }
        result.setResult(value);
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        String text = text();
        if (TextUtils.isEmpty(text)) {
            return BodyAnswer.INVALID;
        }
        try {
            if (format instanceof IntegerAnswerFormat) {
                return ((IntegerAnswerFormat) format).validateAnswer(text);
            }
            if (format instanceof DecimalAnswerFormat) {
                DecimalAnswerFormat decimal = (DecimalAnswerFormat) format;
                double value = Double.parseDouble(text);
                if (value < decimal.getMinValue()) {
                    return new BodyAnswer(false, R.string.rsb_invalid_answer_decimal_under, number(decimal.getMinValue()));
                }
                if (value > decimal.getMaxValue()) {
                    return new BodyAnswer(false, R.string.rsb_invalid_answer_decimal_over, number(decimal.getMaxValue()));
                }
            }
        } catch (NumberFormatException e) {
            return BodyAnswer.INVALID;
        }
        if (format instanceof EmailAnswerFormat && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            return new BodyAnswer(false, R.string.rsb_invalid_answer_email);
        }
        return BodyAnswer.VALID;
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
