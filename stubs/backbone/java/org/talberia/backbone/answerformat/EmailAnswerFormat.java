// Stand-in for the survey library org.talberia.backbone (not served anywhere): an e-mail address.
package org.talberia.backbone.answerformat;

public class EmailAnswerFormat extends AnswerFormat {

    @Override
    public QuestionType getQuestionType() {
        return Type.Email;
    }
}
