// Stand-in for the survey library org.talberia.backbone (not served anywhere): free text up to a maximum length.
package org.talberia.backbone.answerformat;

public class TextAnswerFormat extends AnswerFormat {

    private final int maximumLength;

    public TextAnswerFormat(int maximumLength) {
        this.maximumLength = maximumLength;
    }

    public int getMaximumLength() {
        return maximumLength;
    }

    @Override
    public QuestionType getQuestionType() {
        return Type.Text;
    }
}
