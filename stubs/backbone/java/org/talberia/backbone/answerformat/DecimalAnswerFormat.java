// Stand-in for the survey library org.talberia.backbone (not served anywhere): a decimal number within an inclusive range.
package org.talberia.backbone.answerformat;

public class DecimalAnswerFormat extends AnswerFormat {

    private final double minValue;
    private final double maxValue;

    public DecimalAnswerFormat(double minValue, double maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    @Override
    public QuestionType getQuestionType() {
        return Type.Decimal;
    }
}
