package de.zaltafen.sensqdroid.TalbeRia.answerformat;

/**
 * Scale question.
 * <p>
 * ScaleAnswerFormat can be used for continuous numeric values and numeric rating scales.
 */
public class ScaleAnswerFormat extends SensQAnswerFormat {

    /**
     * The scale body compares style with equals against STYLE_CONTINUOUS; any other value,
     * including STYLE_DISCRETE, gives a whole-number scale.
     */
    public static String STYLE_DISCRETE = "discrete";
    public static String STYLE_CONTINUOUS = "continuous";

    /**
     * Fields a constructor does not take stay null. The body sizes the bar only when both minimum
     * and maximum are set, shows the number when a description is null and uses a step of 1 when
     * step is null or zero.
     */
    private Integer maximumValue;
    private Integer minimumValue;
    private Integer defaultValue;
    private Integer step;
    private String maximumValueDescription;
    private String minimumValueDescription;
    private Boolean vertical;
    private String style;


    /**
     * Example: min 1, max 7, default 4 and STYLE_DISCRETE give a bar with 7 positions showing 1 to
     * 7, starting at 4.
     */
    public ScaleAnswerFormat(Integer minimumValue, Integer maximumValue, Integer defaultValue, String style) {
        this.maximumValue = maximumValue;
        this.minimumValue = minimumValue;
        this.defaultValue = defaultValue;
        this.style = style;
    }

    public ScaleAnswerFormat(Integer minimumValue, Integer maximumValue, Integer defaultValue, Boolean vertical, String style) {
        this.maximumValue = maximumValue;
        this.minimumValue = minimumValue;
        this.defaultValue = defaultValue;
        this.vertical = vertical;
        this.style = style;
    }

    public ScaleAnswerFormat(Integer minimumValue, Integer maximumValue, Integer defaultValue, Boolean vertical, Integer step, String style) {
        this.maximumValue = maximumValue;
        this.minimumValue = minimumValue;
        this.defaultValue = defaultValue;
        this.vertical = vertical;
        this.step = step;
        this.style = style;
    }

    public ScaleAnswerFormat(Integer minimumValue, Integer maximumValue, Integer defaultValue, String minimumValueDescription, String maximumValueDescription, String style) {
        this.maximumValue = maximumValue;
        this.minimumValue = minimumValue;
        this.defaultValue = defaultValue;
        this.maximumValueDescription = maximumValueDescription;
        this.minimumValueDescription = minimumValueDescription;
        this.style = style;
    }

    /**
     * Takes vertical and step after the two descriptions, while the next constructor takes step
     * before them; mind the order when calling.
     */
    public ScaleAnswerFormat(Integer minimumValue, Integer maximumValue, Integer defaultValue, String minimumValueDescription, String maximumValueDescription, Boolean vertical, Integer step, String style) {
        this.maximumValue = maximumValue;
        this.minimumValue = minimumValue;
        this.defaultValue = defaultValue;
        this.maximumValueDescription = maximumValueDescription;
        this.minimumValueDescription = minimumValueDescription;
        this.vertical = vertical;
        this.step = step;
        this.style = style;
    }

    /**
     * There is no vertical argument here, so vertical stays null unless setVertical() is called.
     */
    public ScaleAnswerFormat(Integer minimumValue, Integer maximumValue, Integer defaultValue, Integer step, String minimumValueDescription, String maximumValueDescription, String style) {
        this.maximumValue = maximumValue;
        this.minimumValue = minimumValue;
        this.defaultValue = defaultValue;
        this.step = step;
        this.maximumValueDescription = maximumValueDescription;
        this.minimumValueDescription = minimumValueDescription;
        this.style = style;
    }

    /**
     * The only setter for vertical. The body reads it when it builds the view, so set it before
     * the view is created.
     */
    public void setVertical(Boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Getter method to get the maximum value of the answer
     * @return The maximum value of the scale.
     */

    public Integer getMaximumValue() {
        return maximumValue;
    }

    /**
     * Setter method to set the maximal value of the scale.
     * @param maximumValue The maximum value.
     */
    public void setMaximumValue(Integer maximumValue) {
        this.maximumValue = maximumValue;
    }

    /**
     * Getter method to get the minimum value of the answer
     * @return The minimum value of the scale.
     */
    public Integer getMinimumValue() {
        return minimumValue;
    }

    /**
     * Setter method to set the minimum value of the scale.
     * @param minimumValue The minimum value.
     */
    public void setMinimumValue(Integer minimumValue) {
        this.minimumValue = minimumValue;
    }

    /**
     *
     * Getter method to get the default Value of the scale.
     * @return The default Value.
     */
    public Integer getDefaultValue() {
        return defaultValue;
    }

    /**
     * Setter method to set the defaultValue of the scale.
     * @param defaultValue The default Value.
     */
    public void setDefaultValue(Integer defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Getter method to get the step value of the scale, if provided.
     * @return The step value of the scale.
     */
    public Integer getStep() {
        return step;
    }

    /**
     * Setter method to set a step value on the scale.
     * @param step The step value. A value which determines in which interval it can be changed.
     */
    public void setStep(Integer step) {
        this.step = step;
    }

    /**
     * Getter method to get the description for the maximum value of the scale, if provided.
     * @return The description of maximum value.
     */
    public String getMaximumValueDescription() {
        return maximumValueDescription;
    }

    /**
     * Setter method to set a description on the maximum value shown in the UI.
     * @param maximumValueDescription The description for the maximum value.
     */
    public void setMaximumValueDescription(String maximumValueDescription) {
        this.maximumValueDescription = maximumValueDescription;
    }

    /**
     * Getter method to get the description for the minmum value of the scale, if provided.
     * @return The description of minimal value.
     */
    public String getMinimumValueDescription() {
        return minimumValueDescription;
    }

    /**
     * Setter method to set a description on the minimum value shown in the UI.
     * @param minimumValueDescription The description for the minimal value.
     */
    public void setMinimumValueDescription(String minimumValueDescription) {
        this.minimumValueDescription = minimumValueDescription;
    }

    /**
     * Getter method which specifies if the scale is vertical defined.
     * @return TRUE if the scale is vertical, FALSE if not
     */
    public Boolean getVertical() {
        return vertical;
    }

    /**
     * Getter method which returns the style of the scale.
     * @return The style of the scale (CONTINUOUS / DISCRETE)
     */
    public String getStyle() {
        return style;
    }

    /**
     * The answer must not be null, as isEmpty() is called on it directly. The scale body passes
     * the seek bar progress as text, which is never empty.
     */
    public boolean isAnswerValid(String answer) {
        return !answer.isEmpty();
    }

    @Override
    public QuestionType getQuestionType() {
        return Type.Scale;
    }
}
