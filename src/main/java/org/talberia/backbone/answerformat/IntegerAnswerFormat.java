/*
 * Describes an integer question by an inclusive range given at construction. validateAnswer parses
 * typed text and checks it against that range, returning a BodyAnswer that is either valid or
 * carries the string resource and the bound to show.
 */
package org.talberia.backbone.answerformat;

import org.talberia.backbone.R;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.utils.TextUtils;

public class IntegerAnswerFormat extends AnswerFormat {

    private int maxValue;
    private int minValue;

    public IntegerAnswerFormat(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public QuestionType getQuestionType() {
        return Type.Integer;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public BodyAnswer validateAnswer(String stringAnswer)
    {
        if (TextUtils.isEmpty(stringAnswer))
        {
            return BodyAnswer.INVALID;
        }

        // Text that is no int, such as "12a", "-" or "3000000000", gives the generic invalid answer.
        Integer intAnswer;
        try
        {
            intAnswer = Integer.valueOf(stringAnswer);
        }
        catch (NumberFormatException e)
        {
            return BodyAnswer.INVALID;
        }
        // Both bounds are inclusive: with min 1 and max 10, "0" gives the under message with "1",
        // "10" is valid and "11" gives the over message with "10".
        if (intAnswer < getMinValue())
        {
            return new BodyAnswer(false, R.string.rsb_invalid_answer_integer_under,
                    String.valueOf(getMinValue()));
        }
        else if (intAnswer > getMaxValue())
        {
            return new BodyAnswer(false, R.string.rsb_invalid_answer_integer_over,
                    String.valueOf(getMaxValue()));
        }
        return BodyAnswer.VALID;
    }
}
