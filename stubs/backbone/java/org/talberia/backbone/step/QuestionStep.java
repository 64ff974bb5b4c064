// Stand-in for the survey library org.talberia.backbone (not served anywhere): a question answered through the body of its answer format.
package org.talberia.backbone.step;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.ui.step.layout.SurveyStepLayout;

public class QuestionStep extends Step {

    private final AnswerFormat answerFormat;
    private String placeholder;

    public QuestionStep(String identifier, String title, AnswerFormat answerFormat) {
        super(identifier, title);
        this.answerFormat = answerFormat;
        setStepLayoutClass(SurveyStepLayout.class);
    }

    public AnswerFormat getAnswerFormat() {
        return answerFormat;
    }

    public Class<?> getStepBodyClass() {
        return answerFormat.getQuestionType().getStepBodyClass();
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
