/*
 * Builds two fixed survey tasks that frame a study: a prologue asked before it and a feedback part
 * asked after it. A single shared instance is reached through getInstance. Each task call builds a
 * new step list, so the two tasks share no state and can be requested in any order. Both tasks end
 * with the same five-level mood question, keyed differently for before and after the survey.
 */
package de.zaltafen.sensqdroid.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.answerformat.ChoiceAnswerFormat;
import org.talberia.backbone.answerformat.TextAnswerFormat;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.step.InstructionStep;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;

public class SurveyFrameConfiguration {

    /**
     * Stays null until the first getInstance call creates the object; every later call returns
     * that same object.
     */
    private static SurveyFrameConfiguration instance = null;

    private SurveyFrameConfiguration() {
    }

    public static SurveyFrameConfiguration getInstance() {
        if (instance == null) {
            instance = new SurveyFrameConfiguration();
        }
        return instance;
    }

    /**
     * Steps run in list order: an introduction, then a required free-text activity answer, then a
     * required single-choice mood rating.
     */
    public OrderedTask prologue() {
        List<Step> steps = new ArrayList<>();

        InstructionStep prologue_info = new InstructionStep("info_prologue", "Prologue", "A few questions before the survey starts");
        steps.add(prologue_info);

        // Uses the same one-argument TextAnswerFormat that StepsConfiguration fills with a study's
        // maximum text length, here fixed at 20.
        AnswerFormat formatActivity = new TextAnswerFormat(20);
        QuestionStep questionStepActivity = new QuestionStep("activity", "What are you doing right now?", formatActivity);
        questionStepActivity.setPlaceholder("Activity");
        questionStepActivity.setOptional(false);
        steps.add(questionStepActivity);

        // Answer values rise with the wording, from 0 for "Yes, couldn't be better" to 4 for "No,
        // not at all". A lower stored value therefore means a more relaxed answer.
        AnswerFormat question_format =
                new ChoiceAnswerFormat(
                        AnswerFormat.ChoiceAnswerStyle.SingleChoice,
                        new Choice<>("Yes, couldn't be better", 0),
                        new Choice<>("Well, I'm fine", 1),
                        new Choice<>("I'm ok", 2),
                        new Choice<>("No, had better days", 3),
                        new Choice<>("No, not at all ", 4)
                );

        QuestionStep questionStep_prologue = new QuestionStep("mood_before_survey", "How relaxed do you feel?", question_format);
        questionStep_prologue.setPlaceholder("Mood");
        questionStep_prologue.setOptional(false);
        steps.add(questionStep_prologue);

        return new OrderedTask("prologue_task", steps);

    }

    /**
     * Mirrors prologue: an introduction, a required free-text question about problems, then the
     * mood rating again.
     */
    public OrderedTask feedback() {
        List<Step> steps = new ArrayList<>();

        InstructionStep feedback_info = new InstructionStep("info_feedback", "Feedback", "Here are some questions about the survey");
        steps.add(feedback_info);

        AnswerFormat formatProblems = new TextAnswerFormat(20);
        QuestionStep questionStepProblems = new QuestionStep("problems", "Do you have any problems during the survey?", formatProblems);
        questionStepProblems.setPlaceholder("Problems");
        questionStepProblems.setOptional(false);
        steps.add(questionStepProblems);

        // Uses the same five labels and values 0 to 4 as the prologue. A "mood_before_survey" of 3
        // and a "mood_after_survey" of 1 thus shows a change of two levels toward relaxed.
        AnswerFormat question_format =
                new ChoiceAnswerFormat(
                        AnswerFormat.ChoiceAnswerStyle.SingleChoice,
                        new Choice<>("Yes, couldn't be better", 0),
                        new Choice<>("Well, I'm fine", 1),
                        new Choice<>("I'm ok", 2),
                        new Choice<>("No, had better days", 3),
                        new Choice<>("No, not at all ", 4)
                );

        QuestionStep questionStep_feedback = new QuestionStep("mood_after_survey", "How relaxed do you feel now?", question_format);
        questionStep_feedback.setPlaceholder("Mood");
        questionStep_feedback.setOptional(false);
        steps.add(questionStep_feedback);

        return new OrderedTask("prologue_task", steps);
    }
}
