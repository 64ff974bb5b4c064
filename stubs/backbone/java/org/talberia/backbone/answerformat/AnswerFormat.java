// Stand-in for the survey library org.talberia.backbone (not served anywhere): the kind of answer a question step takes.
package org.talberia.backbone.answerformat;

import org.talberia.backbone.ui.step.body.ChoiceBody;
import org.talberia.backbone.ui.step.body.DateBody;
import org.talberia.backbone.ui.step.body.EditTextBody;

import java.io.Serializable;

public abstract class AnswerFormat implements Serializable {

    /** Names the StepBody class that shows and checks the answer. */
    public interface QuestionType {
        Class<?> getStepBodyClass();
    }

    public enum Type implements QuestionType {
        Text(EditTextBody.class),
        Email(EditTextBody.class),
        Integer(EditTextBody.class),
        Decimal(EditTextBody.class),
        Date(DateBody.class),
        SingleChoice(ChoiceBody.class);

        private final Class<?> stepBodyClass;

        Type(Class<?> stepBodyClass) {
            this.stepBodyClass = stepBodyClass;
        }

        @Override
        public Class<?> getStepBodyClass() {
            return stepBodyClass;
        }
    }

    public enum DateAnswerStyle { DateAndTime }

    public enum ChoiceAnswerStyle { SingleChoice }

    public abstract QuestionType getQuestionType();
}
