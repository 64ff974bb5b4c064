/*
 * Describes a study as a tree of mutable beans: study-wide settings, then tasks holding steps,
 * steps holding items, and each item holding a data format with choice lists. Alongside these sit
 * triggers, each with constraints and an optional loop, and informed-consent sections. Every
 * nested class is a non-static inner class, so each instance belongs to an instance of the class
 * around it. The three lookup methods walk tasks by task name and then by item variable name.
 * Getters return the stored lists and Date objects themselves, so changes made through them change
 * the schema.
 */
package de.zaltafen.sensqdroid.Study;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SensQStudySchema {

    private String name;
    private String description;
    private Integer minimumStudyDurationPerPerson;
    private Integer maximumStudyDurationPerPerson;
    private String _id;
    /**
     * Boolean fields have three states: true, false, and null before a setter runs. A caller
     * writing if (getUserSetsStartDate()) unboxes the value and throws NullPointerException while
     * it is null.
     */
    private Boolean userSetsStartDate;
    /**
     * Both dates are stored and returned as the same Date instances callers pass in, so mutating
     * one afterwards changes the schema. No ordering between the two is enforced here.
     */
    private Date earliestBeginOfDataGathering;
    private Date latestBeginOfDataGathering;
    private Boolean userSetsTimeRestriction;
    private Integer defaultFromHour;
    private Integer defaultToHour;
    private Integer notifValidSec;
    /**
     * The prompting and repeat settings are independent fields. The interval and the delay stay
     * null unless set, whatever promptingWithInterval or repeatingAPrompt hold.
     */
    private Boolean promptingWithInterval;
    private Integer promptingIntervalSec;
    private Boolean repeatingAPrompt;
    private Integer repeatDelaySeconds;
    private Boolean enableInformedConsent;
    /**
     * tasks and triggers start as empty lists, so on a fresh schema the lookups loop zero times
     * and return their not-found values. informedConsent has no initializer and stays null until
     * setInformedConsent runs.
     */
    private List<Task> tasks = new ArrayList<>();
    private List<Triggers> triggers = new ArrayList<>();
    private List<ConsentSection> informedConsent;

    /**
     * Returns the name of the study
     */
    public String getName() {
        return name;
    }

    public void setName(String studyName) {
        this.name = studyName;
    }


    /**
     * Returns the description of the study
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public Integer getMinimumStudyDurationPerPerson() {
        return minimumStudyDurationPerPerson;
    }

    /**
     * There are two overloads of this setter. An int argument selects this one, while an Integer
     * variable or null selects the Integer overload further down, and only that overload can reset
     * the value to null.
     */
    public void setMinimumStudyDurationPerPerson(int days) {
        this.minimumStudyDurationPerPerson = days;
    }


    public Integer getMaximumStudyDurationPerPerson() {
        return maximumStudyDurationPerPerson;
    }

    /**
     * Accepts null, which clears a maximum set earlier.
     */
    public void setMaximumStudyDurationPerPerson(Integer maximumStudyDurationPerPerson) {
        this.maximumStudyDurationPerPerson = maximumStudyDurationPerPerson;
    }


    /**
     * Returns the study-id
     */

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


    /**
     * Returns date of the min begin of the data-gathering
     */
    public Date getEarliestBeginOfDataGathering() {
        return earliestBeginOfDataGathering;
    }

    public void setEarliestBeginOfDataGathering(Date earliestBeginOfDataGathering) {
        this.earliestBeginOfDataGathering = earliestBeginOfDataGathering;
    }


    /**
     * Returns date of the max begin of the data-gathering
     */
    public Date getLatestBeginOfDataGathering() {
        return latestBeginOfDataGathering;
    }

    public void setLatestBeginOfDataGathering(Date latestBeginOfDataGathering) {
        this.latestBeginOfDataGathering = latestBeginOfDataGathering;
    }

    /**
     * Integer overload of setMinimumStudyDurationPerPerson; unlike the int version it accepts
     * null.
     */
    public void setMinimumStudyDurationPerPerson(Integer minimumStudyDurationPerPerson) {
        this.minimumStudyDurationPerPerson = minimumStudyDurationPerPerson;
    }

    /**
     * Returns a boolean indicating whether the user sets the study start date
     */
    public Boolean getUserSetsStartDate() {
        return userSetsStartDate;
    }

    public void setUserSetsStartDate(Boolean userSetsStartDate) {
        this.userSetsStartDate = userSetsStartDate;
    }

    /**
     * Returns a boolean indicating whether the user sets the time restrictions
     */
    public Boolean getUserSetsTimeRestriction() {
        return userSetsTimeRestriction;
    }

    public void setUserSetsTimeRestrictions(Boolean userSetsTimeRestriction) {
        this.userSetsTimeRestriction = userSetsTimeRestriction;
    }

    /**
     * Returns default-from-hour of the task(s)
     */
    public Integer getDefaultFromHour() {
        return defaultFromHour;
    }


    /**
     * This setter and setDefaultToHour take int while their getters return Integer. Setting boxes
     * the value, so once set the hour cannot be reset to null through these setters.
     */
    public void setDefaultFromHour(int defaultFromHour) {
        this.defaultFromHour = defaultFromHour;
    }


    /**
     * Returns the default-to-hour of the task(s)
     */
    public Integer getDefaultToHour() {
        return defaultToHour;
    }

    public void setDefaultToHour(int defaultToHour) {
        this.defaultToHour = defaultToHour;
    }


    /**
     * Returns null while notifValidSec has never been set, like the other Integer getters.
     */
    public Integer getNotifValidSec() {
        return notifValidSec;
    }

    /**
     * Takes int, so notifValidSec can be set but not cleared back to null here.
     */
    public void setNotifValidSec(int notifValidSec) {
        this.notifValidSec = notifValidSec;
    }

    /**
     * Returns a boolean indicating if the prompting of a task is following a defined interval
     */
    public Boolean getPromptingWithInterval() {
        return promptingWithInterval;
    }

    public void setPromptingWithInterval(Boolean promptingWithInterval) {
        this.promptingWithInterval = promptingWithInterval;
    }

    /**
     * Returns value of the interval in seconds
     */
    public Integer getPromptingIntervalSec() {
        return promptingIntervalSec;
    }

    /**
     * Accepts null, unlike the int setters above, so the interval can be cleared again.
     */
    public void setPromptingIntervalSec(Integer promptingIntervalSec) {
        this.promptingIntervalSec = promptingIntervalSec;
    }


    public Boolean getRepeatingAPrompt() {
        return repeatingAPrompt;
    }

    public void setRepeatingAPrompt(Boolean repeatingAPrompt) {
        this.repeatingAPrompt = repeatingAPrompt;
    }


    public Integer getRepeatDelaySeconds() {
        return repeatDelaySeconds;
    }

    public void setRepeatDelaySeconds(Integer repeatDelaySeconds) {
        this.repeatDelaySeconds = repeatDelaySeconds;
    }

    /**
     * Returns the value of enableInformedConsent
     */
    public Boolean getEnableInformedConsent() {
        return enableInformedConsent;
    }

    public void setEnableInformedConsent(Boolean enableInformedConsent) {
        this.enableInformedConsent = enableInformedConsent;
    }

    /**
     * Returns a list of tasks for the current study-schema
     */

    public List<Task> getTasks() {
        // Returns the stored list itself, not a copy, so adding or removing tasks through it
        // changes what the lookup methods see.
        return tasks;
    }

    /**
     * The list is stored as given. Passing null makes getTaskByName and the other lookups throw
     * NullPointerException as soon as they start iterating.
     */
    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * Returns a list of triggers for the current study-schema
     */

    public List<Triggers> getTriggers() {
        return triggers;
    }

    /**
     * Stored as given, so null replaces the initial empty list and getTriggers then returns null.
     */
    public void setTriggers(List<Triggers> triggers) {
        this.triggers = triggers;
    }

    /**
     * Returns a list of consentSections
     */
    public List<ConsentSection> getInformedConsent() {
        // Returns null until setInformedConsent has been called, unlike getTasks and getTriggers,
        // which start with empty lists.
        return informedConsent;
    }


    public void setInformedConsent(List<ConsentSection> informedConsent) {
        this.informedConsent = informedConsent;

    }


    /**
     * Scans the tasks in list order and returns the first whose name equals taskName, or null when
     * none matches or the list is empty. Each task name visited must be non-null, since equals is
     * called on it. Example: for tasks named A, B, A, asking for A returns the first of the two.
     */
    public Task getTaskByName(String taskName) {
        for (Task task : this.getTasks()) {
            if (task.getTaskName().equals(taskName)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Unlike getTaskByName, this does not stop at the first task with the name. It searches every
     * task named taskName in order and returns the first step holding an item with that
     * variableName. Example: task A1 has step S1 with item x, and a second task also named A has
     * step S2 with item y; asking for (A, y) passes over A1 and returns S2. Returns null when
     * nothing matches. Task names and item variable names visited must be non-null.
     */
    public Task.Step getStepForStepItem(String taskName, String variableName) {
        for (Task task : this.getTasks()) {
            if (task.getTaskName().equals(taskName)) {
                for (Task.Step step : task.getSteps()) {
                    for (Task.Step.StepItems stepItems : step.getStepItems()) {
                        if (stepItems.getVariableName().equals(variableName)) {
                            return step;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Follows the same traversal as getStepForStepItem, so the format returned belongs to an item
     * of the step that method would return. It returns that item's resultFormat, or an empty
     * string rather than null when nothing matches. The matched item must have a DataFormat, which
     * is dereferenced without a check; a null resultFormat inside it is returned as null.
     */
    public String getTypeForStepItem(String taskName, String variableName) {
        for (Task task : this.getTasks()) {
            if (task.getTaskName().equals(taskName)) {
                for (Task.Step step : task.getSteps()) {
                    for (Task.Step.StepItems stepItems : step.getStepItems()) {
                        if (stepItems.getVariableName().equals(variableName)) {
                            return stepItems.getDataFormat().getResultFormat();
                        }
                    }
                }
            }
        }
        return "";
    }


    /**
     * A task of the study. As a non-static inner class it is created from an existing schema, as
     * in schema.new Task().
     */
    public class Task {
        private String taskName;
        private Boolean personalData;
        /**
         * steps has package access and starts empty, so getSteps returns an empty list rather than
         * null until setSteps replaces it.
         */
        List<Step> steps = new ArrayList<>();

        /**
         * The trigger is held as a plain string; no code in this class matches it against
         * getTriggers().
         */
        private String trigger;
        private String _id;

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public Boolean getPersonalData() {
            return personalData;
        }

        public void setPersonalData(Boolean personalData) {
            this.personalData = personalData;
        }

        public List<Step> getSteps() {
            return steps;
        }

        public void setSteps(List<Step> steps) {
            this.steps = steps;
        }

        public String getTrigger() {
            return trigger;
        }

        public void setTrigger(String trigger) {
            this.trigger = trigger;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        /**
         * One step of a task; its items are what getStepForStepItem and getTypeForStepItem search
         * by variable name.
         */
        public class Step {
            private String stepName;
            private String _id;

            /**
             * Starts empty and is iterated by the lookups without a null check, so
             * setStepItems(null) makes them throw when they reach this step.
             */
            List<StepItems> stepItems = new ArrayList<>();

            public String get_id() {
                return _id;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public String getStepName() {
                return stepName;
            }

            public void setStepName(String stepName) {
                this.stepName = stepName;
            }

            public List<StepItems> getStepItems() {
                return stepItems;
            }

            public void setStepItems(List<StepItems> stepItems) {
                this.stepItems = stepItems;
            }


            /**
             * One item of a step.
             */
            public class StepItems {
                /**
                 * variableName is the key both lookups compare with equals. Nothing here keeps
                 * names unique, so when a name repeats, the first match in traversal order wins.
                 */
                private String variableName;
                private String variableLabel;
                /**
                 * optional and confidential are nullable Booleans, so readers must handle null
                 * besides true and false.
                 */
                private Boolean optional;
                private Boolean confidential;
                private String _id;

                public String getVariableName() {
                    return variableName;
                }

                public String get_id() {
                    return _id;
                }

                public void set_id(String _id) {
                    this._id = _id;
                }

                public void setVariableName(String variableName) {
                    this.variableName = variableName;
                }

                public String getVariableLabel() {
                    return variableLabel;
                }

                public void setVariableLabel(String variableLabel) {
                    this.variableLabel = variableLabel;
                }

                public Boolean getOptional() {
                    return optional;
                }

                public void setOptional(Boolean optional) {
                    this.optional = optional;
                }

                public Boolean getConfidential() {
                    return confidential;
                }

                public void setConfidential(Boolean confidential) {
                    this.confidential = confidential;
                }

                /**
                 * Null until setDataFormat is called; getTypeForStepItem dereferences it without a
                 * check when this item matches.
                 */
                private DataFormat dataFormat;

                public DataFormat getDataFormat() {
                    return dataFormat;
                }

                public void setDataFormat(DataFormat dataFormat) {
                    this.dataFormat = dataFormat;
                }

                /**
                 * Holds every setting of an item's answer format in one flat class. Any field not
                 * set stays null, while the three choice lists start empty.
                 */
                public class DataFormat {
                    String _id;
                    /**
                     * resultFormat is the string getTypeForStepItem returns for the item that owns
                     * this format.
                     */
                    private String resultFormat;
                    private String type;
                    private String origin;
                    private String title;
                    private String style;
                    private Boolean vertical;
                    private Integer step;
                    /**
                     * minimum, maximum, defaultValue and step are independent nullable Integers;
                     * no relation between them, such as minimum not exceeding maximum, is checked
                     * here.
                     */
                    private Integer minimum;
                    private Integer maximum;
                    private Integer defaultValue;
                    private String text;
                    private Integer maximumLength;
                    /**
                     * The dates and defaultTime are returned as the same Date instances that were
                     * set, so changing a returned Date alters this format.
                     */
                    private Date defaultdate;
                    private Date minimumdate;
                    private Date maximumdate;
                    private String templateImage;
                    private Integer scale;
                    private Boolean useCurrentLocation;
                    private Date defaultTime;
                    private String detailText;
                    private String image;
                    /**
                     * The choice lists have package access and start empty, so their getters
                     * return an empty list rather than null until a setter replaces them.
                     */
                    List<TextChoice> textChoices = new ArrayList<>();
                    List<ScaleItem> scaleItems = new ArrayList<>();
                    List<ImageChoice> imageChoices = new ArrayList<>();


                    /**
                     * Has package access, unlike the other getters, so code in this package such
                     * as getTypeForStepItem can call it but outside code cannot.
                     */
                    String getResultFormat() {
                        return resultFormat;
                    }

                    public void setResultFormat(String resultFormat) {
                        this.resultFormat = resultFormat;
                    }

                    public String getType() {
                        return type;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public String getOrigin() {
                        return origin;
                    }

                    public void setOrigin(String origin) {
                        this.origin = origin;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public void setTitle(String title) {
                        this.title = title;
                    }

                    public String getStyle() {
                        return style;
                    }

                    public void setStyle(String style) {
                        this.style = style;
                    }

                    public Boolean getVertical() {
                        return vertical;
                    }

                    public void setVertical(Boolean vertical) {
                        this.vertical = vertical;
                    }

                    public Integer getStep() {
                        return step;
                    }

                    public void setStep(Integer step) {
                        this.step = step;
                    }

                    public Integer getMaximum() {
                        return maximum;
                    }

                    public void setMaximum(Integer maximum) {
                        this.maximum = maximum;
                    }

                    public Integer getDefaultValue() {
                        return defaultValue;
                    }

                    public void setDefaultValue(Integer defaultValue) {
                        this.defaultValue = defaultValue;
                    }

                    public String getText() {
                        return text;
                    }

                    public void setText(String text) {
                        this.text = text;
                    }

                    public Integer getMaximumLength() {
                        return maximumLength;
                    }

                    public void setMaximumLength(Integer maximumLength) {
                        this.maximumLength = maximumLength;
                    }

                    public Date getDefaultdate() {
                        return defaultdate;
                    }

                    public void setDefaultdate(Date defaultdate) {
                        this.defaultdate = defaultdate;
                    }

                    public Date getMinimumdate() {
                        return minimumdate;
                    }

                    public void setMinimumdate(Date minimumdate) {
                        this.minimumdate = minimumdate;
                    }

                    public Date getMaximumdate() {
                        return maximumdate;
                    }

                    public void setMaximumdate(Date maximumdate) {
                        this.maximumdate = maximumdate;
                    }

                    public String getTemplateImage() {
                        return templateImage;
                    }

                    public void setTemplateImage(String templateImage) {
                        this.templateImage = templateImage;
                    }

                    public Integer getScale() {
                        return scale;
                    }

                    public void setScale(Integer scale) {
                        this.scale = scale;
                    }

                    public Boolean getUseCurrentLocation() {
                        return useCurrentLocation;
                    }

                    public void setUseCurrentLocation(Boolean useCurrentLocation) {
                        this.useCurrentLocation = useCurrentLocation;
                    }

                    public Date getDefaultTime() {
                        return defaultTime;
                    }

                    public void setDefaultTime(Date defaultTime) {
                        this.defaultTime = defaultTime;
                    }

                    public List<TextChoice> getTextChoices() {
                        return textChoices;
                    }

                    public void setTextChoices(List<TextChoice> textChoices) {
                        this.textChoices = textChoices;
                    }

                    public List<ImageChoice> getImageChoices() {
                        return imageChoices;
                    }

                    public void setImageChoices(List<ImageChoice> imageChoices) {
                        this.imageChoices = imageChoices;
                    }

                    public List<ScaleItem> getScaleItems() {
                        return scaleItems;
                    }

                    public void setScaleItems(List<ScaleItem> scaleItems) {
                        this.scaleItems = scaleItems;
                    }


                    public String getDetailText() {
                        return detailText;
                    }

                    public void setDetailText(String detailText) {
                        this.detailText = detailText;
                    }

                    public String get_id() {
                        return _id;
                    }

                    public void set_id(String _id) {
                        this._id = _id;
                    }


                    public Integer getMinimum() {
                        return minimum;
                    }

                    public void setMinimum(Integer minimum) {
                        this.minimum = minimum;
                    }

                    public String getImage() {
                        return image;
                    }

                    public void setImage(String image) {
                        this.image = image;
                    }

                    /**
                     * Pairs a label with a value; both are Strings, so anything numeric in the
                     * value has to be parsed by the reader.
                     */
                    public class ScaleItem {
                        private String label;
                        private String value;

                        public String getLabel() {
                            return label;
                        }

                        public void setLabel(String label) {
                            this.label = label;
                        }

                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            this.value = value;
                        }
                    }

                    /**
                     * Holds a file string and a value string, both null until set.
                     */
                    public class ImageChoice {
                        private String file;
                        private String value;

                        public String getFile() {
                            return file;
                        }

                        public void setFile(String file) {
                            this.file = file;
                        }

                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            this.value = value;
                        }
                    }

                    /**
                     * Holds display text and a value string, kept separately so the text can
                     * differ from the value.
                     */
                    public class TextChoice {
                        private String text;
                        private String value;

                        public String getText() {
                            return text;
                        }

                        public void setText(String text) {
                            this.text = text;
                        }

                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            this.value = value;
                        }
                    }
                }
            }
        }
    }

    /**
     * One section of the informed consent, made of a type string and its value.
     */
    public class ConsentSection {
        private String type;
        private String value;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }


    /**
     * A trigger with a name, two nullable Integer limits, a list of constraints, a triggeredBy
     * string and an optional Loop. Like the other inner classes it is created from a schema
     * instance.
     */
    public class Triggers {
        private String triggerName;
        private Integer minTimeBetweenSurveys;
        private Integer maxCountPerDay;
        /**
         * constraints has package access and starts as an empty list, so getConstraints returns an
         * empty list rather than null until setConstraints replaces it.
         */
        List<Constraints> constraints = new ArrayList<>();
        private String triggeredBy;

        public String getTriggerName() {
            return triggerName;
        }

        public void setTriggerName(String triggerName) {
            this.triggerName = triggerName;
        }

        public Integer getMinTimeBetweenSurveys() {
            return minTimeBetweenSurveys;
        }

        public void setMinTimeBetweenSurveys(Integer minTimeBetweenSurveys) {
            this.minTimeBetweenSurveys = minTimeBetweenSurveys;
        }

        public Integer getMaxCountPerDay() {
            return maxCountPerDay;
        }

        public void setMaxCountPerDay(Integer maxCountPerDay) {
            this.maxCountPerDay = maxCountPerDay;
        }

        /**
         * loop has no initializer, so getLoop returns null until setLoop is called and callers
         * must check before using it.
         */
        private Loop loop;

        public Loop getLoop() {
            return loop;
        }

        public void setLoop(Loop loop) {
            this.loop = loop;
        }

        public List<Constraints> getConstraints() {
            return constraints;
        }

        public void setConstraints(List<Constraints> constraints) {
            this.constraints = constraints;
        }

        public String getTriggeredBy() {
            return triggeredBy;
        }

        public void setTriggeredBy(String triggeredBy) {
            this.triggeredBy = triggeredBy;
        }

        /**
         * Times are kept as strings. Nothing here parses them or checks that timeFrom comes before
         * timeTo.
         */
        public class Constraints {
            private String timeFrom;
            private String timeTo;
            private String type;
            private String sensorType;
            private String sensorValue;

            public String getTimeFrom() {
                return timeFrom;
            }

            public void setTimeFrom(String timeFrom) {
                this.timeFrom = timeFrom;
            }

            public String getTimeTo() {
                return timeTo;
            }

            public void setTimeTo(String timeTo) {
                this.timeTo = timeTo;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getSensorType() {
                return sensorType;
            }

            public void setSensorType(String sensorType) {
                this.sensorType = sensorType;
            }

            public String getSensorValue() {
                return sensorValue;
            }

            public void setSensorValue(String sensorValue) {
                this.sensorValue = sensorValue;
            }
        }

        /**
         * Mixes primitive and wrapper fields. The int fields are never null and report a default
         * when unset. intervalMinutes, plusMinusMinutes, required, and the String and Date fields
         * are null until set.
         */
        public class Loop {
            private String type;
            /**
             * The four threshold fields start at -1. sensingIntervalSec, hour and minute start at
             * 0 like any Java int field, so a Loop whose hour was never set returns 0 from
             * getHour, the same as one set to 0.
             */
            private int brightnessThreshold = -1;
            private int thresholdHigh = -1;
            private int thresholdLow = -1;
            private int distanceThreshold = -1;
            private int sensingIntervalSec;
            private String sensorType;
            private String sensorValue;
            private String promptOn;
            private Date date;
            private int hour;
            private int minute;
            /**
             * As an Integer this can be null when unset, unlike the int fields; unboxing it into
             * an int then throws NullPointerException.
             */
            private Integer intervalMinutes;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public Integer getIntervalMinutes() {
                return intervalMinutes;
            }

            public void setIntervalMinutes(Integer intervalMinutes) {
                this.intervalMinutes = intervalMinutes;
            }

            /**
             * Declared among the accessors but an ordinary nullable field like intervalMinutes,
             * null until setPlusMinusMinutes runs.
             */
            private Integer plusMinusMinutes;

            public Integer getPlusMinusMinutes() {
                return plusMinusMinutes;
            }

            public void setPlusMinusMinutes(Integer plusMinusMinutes) {
                this.plusMinusMinutes = plusMinusMinutes;
            }

            public int getBrightnessThreshold() {
                return brightnessThreshold;
            }

            public void setBrightnessThreshold(int brightnessThreshold) {
                this.brightnessThreshold = brightnessThreshold;
            }

            public int getThresholdHigh() {
                return thresholdHigh;
            }

            public void setThresholdHigh(int thresholdHigh) {
                this.thresholdHigh = thresholdHigh;
            }

            public int getThresholdLow() {
                return thresholdLow;
            }

            public void setThresholdLow(int thresholdLow) {
                this.thresholdLow = thresholdLow;
            }

            public String getSensorType() {
                return sensorType;
            }

            public void setSensorType(String sensorType) {
                this.sensorType = sensorType;
            }

            public String getSensorValue() {
                return sensorValue;
            }

            public void setSensorValue(String sensorValue) {
                this.sensorValue = sensorValue;
            }

            public int getSensingIntervalSec() {
                return sensingIntervalSec;
            }

            public void setSensingIntervalSec(int sensingIntervalSec) {
                this.sensingIntervalSec = sensingIntervalSec;
            }

            public void setPromptOn(String promptOn) {
                this.promptOn = promptOn;
            }

            public String getPromptOn() {
                return promptOn;
            }

            public int getMinute() {
                return minute;
            }

            public void setMinute(int minute) {
                this.minute = minute;
            }

            public int getHour() {
                return hour;
            }

            public void setHour(int hour) {
                this.hour = hour;
            }

            public int getDistanceThreshold() {
                return distanceThreshold;
            }

            public void setDistanceThreshold(int distanceThreshold) {
                this.distanceThreshold = distanceThreshold;
            }

            public Date getDate() {
                return date;
            }

            public void setDate(Date date) {
                this.date = date;
            }

            /**
             * A nullable Boolean, so a caller using it directly in a condition must check for null
             * before it is unboxed.
             */
            private Boolean required;

            public Boolean getRequired() {
                return required;
            }

            public void setRequired(Boolean required) {
                this.required = required;
            }
        }
    }


}
