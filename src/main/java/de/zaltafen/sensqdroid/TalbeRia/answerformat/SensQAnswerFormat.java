/*
 * Ties each answer format to the step body that renders it: a subclass returns a QuestionType, and
 * its getStepBodyClass names the body class. For example, LocationAnswerFormat returns
 * Type.Location, which maps to LocationAnswerBody.
 */
package de.zaltafen.sensqdroid.TalbeRia.answerformat;

import de.zaltafen.sensqdroid.TalbeRia.body.ImageChoiceAnswerFormatBody;
import de.zaltafen.sensqdroid.TalbeRia.body.LocationAnswerBody;
import de.zaltafen.sensqdroid.TalbeRia.body.ScaleAnswerFormatBody;
import de.zaltafen.sensqdroid.TalbeRia.body.TextChoiceAnswerBody;
import de.zaltafen.sensqdroid.TalbeRia.body.TimeOfDayAnswerBody;

import java.io.Serializable;

/**
 * Base of the app's own answer formats. The question type names the body class that
 * SensQSurveyStepLayout shows for the step.
 */
public abstract class SensQAnswerFormat implements Serializable {

    /**
     * As an interface, it can be implemented outside Type, so question types are not limited to
     * these constants.
     */
    public interface QuestionType {
        Class<?> getStepBodyClass();
    }

    /**
     * Each constant is built with its body class, so a new question type is added as a constant
     * naming the body to show.
     */
    public enum Type implements QuestionType {
        SingleChoice(TextChoiceAnswerBody.class),
        Scale(ScaleAnswerFormatBody.class),
        Image(ImageChoiceAnswerFormatBody.class),
        TimeOfDay(TimeOfDayAnswerBody.class),
        Location(LocationAnswerBody.class);

        private Class<?> stepBodyClass;

        Type(Class<?> stepBodyClass) {
            this.stepBodyClass = stepBodyClass;
        }

        @Override
        public Class<?> getStepBodyClass() {
            return stepBodyClass;
        }
    }

    public enum DateAnswerStyle {
        DateAndTime,
        Date,
        TimeOfDay
    }

    public abstract QuestionType getQuestionType();
}
