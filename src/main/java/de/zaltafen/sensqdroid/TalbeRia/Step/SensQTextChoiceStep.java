/*
 * Describes a text-choice question step. It shares SensQSurveyStepLayout with SensQQuestionStep
 * but takes a SensQTextChoiceAnswerFormat, whose question type supplies the step body class.
 */
package de.zaltafen.sensqdroid.TalbeRia.Step;

import de.zaltafen.sensqdroid.TalbeRia.Layout.SensQSurveyStepLayout;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.SensQTextChoiceAnswerFormat;

import org.talberia.backbone.step.Step;

public class SensQTextChoiceStep extends Step {

    private SensQTextChoiceAnswerFormat answerFormat;
    private String placeholder;

    public SensQTextChoiceStep(String identifier) {
        super(identifier);
    }

    public SensQTextChoiceStep(String identifier, String title) {
        super(identifier, title);
    }

    public SensQTextChoiceStep(String identifier, String title, SensQTextChoiceAnswerFormat answerFormat) {
        super(identifier, title);
        this.answerFormat = answerFormat;
    }

    @Override
    public Class getStepLayoutClass() {
        return SensQSurveyStepLayout.class;
    }

    /**
     * Fails on a null answer format, which is the state the one- and two-argument constructors
     * leave until setAnswerFormat runs.
     */
    public Class<?> getStepBodyClass() {
        return answerFormat.getQuestionType().getStepBodyClass();
    }

    public SensQTextChoiceAnswerFormat getAnswerFormat() {
        return answerFormat;
    }

    public void setAnswerFormat(SensQTextChoiceAnswerFormat answerFormat) {
        this.answerFormat = answerFormat;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * The placeholder is only stored and returned; this class does not use it itself.
     */
    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
