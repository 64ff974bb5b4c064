// Stand-in for the survey library org.talberia.backbone (not served anywhere): one choice out of several.
package org.talberia.backbone.answerformat;

import org.talberia.backbone.model.Choice;

public class ChoiceAnswerFormat extends AnswerFormat {

    private final ChoiceAnswerStyle style;
    private final Choice[] choices;

    public ChoiceAnswerFormat(ChoiceAnswerStyle style, Choice... choices) {
        this.style = style;
        this.choices = choices;
    }

    public Choice[] getChoices() {
        return choices;
    }

    @Override
    public QuestionType getQuestionType() {
        return Type.SingleChoice;
    }
}
