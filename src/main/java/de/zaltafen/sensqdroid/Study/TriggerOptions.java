/*
 * Holds two fixed settings for a survey trigger, a daily maximum count and a minimum time between
 * surveys, which are set in the constructor and only read back.
 */
package de.zaltafen.sensqdroid.Study;

/**
 * Class to hold the trigger options of a survey
 */

public class TriggerOptions {
    private int maxCountPerDay;
    private int minTimeBetweenSurveys;

    public TriggerOptions(int maxCountPerDay, int minTimeBetweenSurveys) {
        this.maxCountPerDay = maxCountPerDay;
        this.minTimeBetweenSurveys = minTimeBetweenSurveys;
    }

    public int getMaxCountPerDay() {
        return maxCountPerDay;
    }

    public int getMinTimeBetweenSurveys() {
        return minTimeBetweenSurveys;
    }
}
