/*
 * Describes a question step rendered by SensQSurveyStepLayout, whose body class comes from the
 * question type of its SensQAnswerFormat.
 */
package de.zaltafen.sensqdroid.TalbeRia.Step;

import de.zaltafen.sensqdroid.TalbeRia.Layout.SensQSurveyStepLayout;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.SensQAnswerFormat;

import org.talberia.backbone.step.Step;

public class SensQQuestionStep extends Step {

    private SensQAnswerFormat answerFormat;
    private String placeholder;

    public SensQQuestionStep(String identifier) {
        super(identifier);
    }

    public SensQQuestionStep(String identifier, String title) {
        super(identifier, title);
    }

    public SensQQuestionStep(String identifier, String title, SensQAnswerFormat answerFormat) {
        super(identifier, title);
        this.answerFormat = answerFormat;
    }

    /**
     * Fixed by override, so calling setStepLayoutClass does not change the layout returned here.
     */
    @Override
    public Class getStepLayoutClass() {
        return SensQSurveyStepLayout.class;
    }

    /**
     * Requires answerFormat to be set, either by the three-argument constructor or by
     * setAnswerFormat; the other constructors leave it null.
     */
    public Class<?> getStepBodyClass() {
        return answerFormat.getQuestionType().getStepBodyClass();
    }

    public SensQAnswerFormat getAnswerFormat() {
        return answerFormat;
    }

    public void setAnswerFormat(SensQAnswerFormat answerFormat) {
        this.answerFormat = answerFormat;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

}
