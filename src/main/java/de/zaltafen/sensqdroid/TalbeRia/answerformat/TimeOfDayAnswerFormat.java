package de.zaltafen.sensqdroid.TalbeRia.answerformat;

import de.zaltafen.sensqdroid.R;

import java.util.Calendar;
import java.util.Date;

import org.talberia.backbone.ui.step.body.BodyAnswer;

/**
 * Answer format for time of day answers.
 */
public class TimeOfDayAnswerFormat extends SensQAnswerFormat {

    private String ampm;
    private int mHour;
    private int mMinute;
    private DateAnswerStyle style;

    public TimeOfDayAnswerFormat(int mHour, int mMinute, String ampm) {

        this.mHour = mHour;
        this.mMinute = mMinute;
        this.ampm = ampm;
    }

    public TimeOfDayAnswerFormat(int mHour, int mMinute) {

        this.mHour = mHour;
        this.mMinute = mMinute;
        this.ampm = "";
    }

    /**
     * Getter method to get the hour.
     * @return The defined hour.
     */
    public int getmHour() {
        return mHour;
    }

    /**
     * Getter method to get the minute.
     * @return The defined minute.
     */
    public int getmMinute() {
        return mMinute;
    }

    /**
     * Getter method to get am/pm.
     * @return The provided am/pm. Empty string if it is a 24-hour input.
     */
    public String getAmpm() {
        return ampm;
    }

    /**
     * Getter method to get the DateAnswerStyle.
     * @return The DateAnswerStyle.
     */
    public DateAnswerStyle getStyle() {
        return style;
    }

    @Override
    public QuestionType getQuestionType() {
        return Type.TimeOfDay;
    }

    /**
     * Validates the given time against the defined hour and minute.
     * @param answer The given answer.
     * @return The validated answer.
     */
    public BodyAnswer Validate(Date answer) {
        // Calendar.getInstance() uses the default time zone, so hour and minute are read as local
        // time. answer must not be null.
        Calendar given = Calendar.getInstance();
        given.setTime(answer);
        // A zero hour or minute turns that check off. The hour is read with HOUR_OF_DAY (0 to 23),
        // so ampm is not consulted.
        if (mHour != 0 && given.get(Calendar.HOUR_OF_DAY) < mHour) {
            return new BodyAnswer(false, R.string.rsb_hours);
        }
        // The hour check runs first, so a time failing both checks reports only the hour message.
        // Within the defined hour the minute must not be earlier than the defined minute.
        if (mMinute != 0 && given.get(Calendar.HOUR_OF_DAY) == mHour && given.get(Calendar.MINUTE) < mMinute) {
            return new BodyAnswer(false, R.string.rsb_minutes);
        }
        return BodyAnswer.VALID;
    }
}
