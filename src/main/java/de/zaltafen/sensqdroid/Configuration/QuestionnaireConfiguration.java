/*
 * Builds a fixed demo questionnaire as an ordered task through a lazily created single instance.
 * Every call to survey3 returns a new task with four steps in order: an instruction screen, a
 * required free-text question, a required single-choice mood question and a closing thank-you
 * screen.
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

public class QuestionnaireConfiguration {


    private static QuestionnaireConfiguration instance = null;

    private QuestionnaireConfiguration() {
        super();
    }

    public static QuestionnaireConfiguration getInstance() {
        if (instance == null) {
            instance = new QuestionnaireConfiguration();
        }
        return instance;
    }

    public OrderedTask survey3() {
        // This line is printed to standard output on every call, not only the first one.
        System.out.println("MyNotification Survey is started!");

        List<Step> steps = new ArrayList<>();

        InstructionStep instructionStep = new InstructionStep("instruction_step", "Survey 3", "Triggered when Notification pops up!");

        steps.add(instructionStep);

        AnswerFormat textFormat = new TextAnswerFormat(20);
        QuestionStep nameStep = new QuestionStep("name", "What was the notification?", textFormat);
        nameStep.setPlaceholder("Name");
        nameStep.setOptional(false);
        steps.add(nameStep);

        // The mood answers map to the values 0 to 4, from the happiest answer (0) to the
        // unhappiest (4).
        AnswerFormat questionFormat = new ChoiceAnswerFormat(
                AnswerFormat.ChoiceAnswerStyle.SingleChoice,
                new Choice<>("Yes, couldn't be better", 0),
                new Choice<>("Well, I'm fine", 1),
                new Choice<>("I'm ok", 2),
                new Choice<>("No, had better days", 3),
                new Choice<>("No, not at all ", 4));

        QuestionStep questionStep = new QuestionStep("quest_step_mood", "Are you happy?", questionFormat);
        questionStep.setPlaceholder("Quest");
        // Neither question can be skipped, so the summary step is reached only after both have
        // been answered.
        questionStep.setOptional(false);
        steps.add(questionStep);

        InstructionStep summaryStep = new InstructionStep("survey_summary_step", "Thank you for paricipating!", "Have a nice day! See you next time!");
        steps.add(summaryStep);

        // The step order of the task is the order in which the steps were added to the list.
        OrderedTask task = new OrderedTask("survey1_task", steps);
        return task;
    }

}
