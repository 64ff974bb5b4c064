/*
 * Holds the text options of a single-choice question and reports its type as SingleChoice; an
 * answer counts as valid only when it is neither null nor empty.
 */
package de.zaltafen.sensqdroid.TalbeRia.answerformat;

import org.talberia.backbone.model.Choice;

/**
 * Single-choice question type.
 *
 */
@SuppressWarnings("unused")
public class SensQTextChoiceAnswerFormat extends SensQAnswerFormat {

    private Choice<String> textChoices[];

    /**
     * Constructor for a SensQTextChoiceAnswerFormat.
     * @param text Text values to be displayed
     */
    public SensQTextChoiceAnswerFormat(Choice... text) {
        // The varargs array is stored as passed, and getTextChoices returns that same array.
        this.textChoices = text;
    }


    public boolean isAnswerValid(String answer) {
        return !(answer == null || answer.isEmpty());
    }

    @Override
    public QuestionType getQuestionType() {
        return Type.SingleChoice;
    }

    public Choice[] getTextChoices() {
        return textChoices;
    }
}
