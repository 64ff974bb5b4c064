package de.zaltafen.sensqdroid.Configuration;

import android.util.Log;

import de.zaltafen.sensqdroid.TalbeRia.Step.AudioStep;
import de.zaltafen.sensqdroid.TalbeRia.Step.PhotoStep;
import de.zaltafen.sensqdroid.TalbeRia.Step.SensQQuestionStep;
import de.zaltafen.sensqdroid.TalbeRia.Step.VideoStep;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.ImageChoiceAnswerFormat;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.LocationAnswerFormat;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.ScaleAnswerFormat;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.SensQAnswerFormat;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.SensQTextChoiceAnswerFormat;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.TimeOfDayAnswerFormat;
import de.zaltafen.sensqdroid.TalbeRia.model.ImageChoice;
import de.zaltafen.sensqdroid.Study.SensQStudySchema;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.answerformat.DateAnswerFormat;
import org.talberia.backbone.answerformat.DecimalAnswerFormat;
import org.talberia.backbone.answerformat.EmailAnswerFormat;
import org.talberia.backbone.answerformat.IntegerAnswerFormat;
import org.talberia.backbone.answerformat.TextAnswerFormat;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.step.InstructionStep;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.task.Task;

/**
 * Transforms the given studyfile into usable tasks and steps.
 */

public class StepsConfiguration {

    /**
     * Used as the log tag by the scale-label lookup and the top-level failure log; the other log
     * calls use their own literal tags.
     */
    private static String TAG = StepsConfiguration.class.getName();
    private static StepsConfiguration instance = null;

    private StepsConfiguration() {

    }

    /**
     * Lazily creates the single shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static StepsConfiguration getInstance() {
        if (instance == null) {
            instance = new StepsConfiguration();
        }
        return instance;
    }

    /**
     * Generating a Task with all steps of the given study task.
     *
     * @param studyTask task of the study schema
     * @return the created Task, or null if it could not be created
     */
    public Task dataMapping(SensQStudySchema.Task studyTask) {

        // Any exception thrown while building a step aborts the whole task, and the method returns
        // null through the catch below. A date ParseException is the exception: it is caught per
        // item.
        try {

            Log.d("dataMapping", "inside dataMapping method call");
            //initialize the list for all Steps
            List<Step> steplist = new ArrayList<Step>();

            //CASE task == null
            if (studyTask == null) {
                Log.e(StepsConfiguration.class.toString(), "Task is null, cannot be creted");
                return null;
            }

            // Each step item becomes at most one Step. Items keep their file order, flattened
            // across all schema steps, and that order becomes the order of the OrderedTask.
            for (SensQStudySchema.Task.Step steps : studyTask.getSteps()) {
                // Stays null when an item's type matches none of the branches below, so that item
                // adds nothing.
                Step subStep = null;

                for (SensQStudySchema.Task.Step.StepItems stepItems : steps.getStepItems()) {

                    // Types are matched case-insensitively, so "textchoice" and "TextChoice" both
                    // build a text choice step. An unknown type is skipped silently.
                    if ("TextChoice".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                        subStep = questionFormatTextChoice(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(),
                                stepItems.getDataFormat().getTextChoices(), stepItems.getDataFormat().getStyle(), stepItems.getOptional(), stepItems.getDataFormat().getText());
                    } else if ("Instruction".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                        subStep = instructionStepIns(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(), stepItems.getDataFormat().getText(), stepItems.getOptional());
                    } else if ("Image".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                        subStep = captureStepsImage(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(), stepItems.getDataFormat().getTemplateImage(), stepItems.getOptional(), stepItems.getDataFormat().getText());
                    } else if ("Video".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                        subStep = captureStepsVideo(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(),stepItems.getDataFormat().getMaximumLength(),stepItems.getOptional(), stepItems.getDataFormat().getText());
                    } else if ("Audio".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                        subStep = captureStepsAudio(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(), stepItems.getDataFormat().getMaximumLength(),stepItems.getOptional(), stepItems.getDataFormat().getText());
                    } else if ("SensQDate".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                        // A ParseException only drops this date item, because subStep stays null.
                        // The rest of the task is still built.
                        try {
                            subStep = dateQuestionStep(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(), stepItems.getOptional(), stepItems.getDataFormat().getText(),
                                    stepItems.getDataFormat().getMinimumdate(), stepItems.getDataFormat().getMaximumdate(), stepItems.getDataFormat().getDefaultdate(),
                                    stepItems.getDataFormat().getStyle());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if ("Email".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                        subStep = emailQuestionStep(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(), stepItems.getDataFormat().getText(), stepItems.getOptional());
                    } else if ("Numeric".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                        subStep = questionFormatNumeric(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(),
                                stepItems.getDataFormat().getStyle(), stepItems.getDataFormat().getMinimum(), stepItems.getDataFormat().getMaximum(),
                                stepItems.getDataFormat().getScale(), stepItems.getOptional(), stepItems.getDataFormat().getText());
                    } else if ("Location".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                		subStep = locationQuestionStep(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(), stepItems.getDataFormat().getText(), stepItems.getDataFormat().getUseCurrentLocation(), stepItems.getOptional());

                    } else if ("Text".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                		subStep = questionFormatText(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(), stepItems.getDataFormat().getMaximumLength(), stepItems.getOptional(), stepItems.getDataFormat().getText());
                    } else if ("DiscreteScale".equalsIgnoreCase(stepItems.getDataFormat().getType())
                            || "ContinuousScale".equalsIgnoreCase(stepItems.getDataFormat().getType())) {

                        // A continuous scale keeps step size 0. Only a discrete scale reads its
                        // step from the file.
                        int stepsize = 0;
                        String style;
                        // The default end labels are the bounds as text, for example "1" and "5".
                        // The loop below replaces them with a scale item's label when that item's
                        // value equals the bound.
                        String minimumValueDescription = String.valueOf(stepItems.getDataFormat().getMinimum());
                        String maximumValueDescription = String.valueOf(stepItems.getDataFormat().getMaximum());
                        style = ScaleAnswerFormat.STYLE_CONTINUOUS;
                        if ("DiscreteScale".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                            stepsize = stepItems.getDataFormat().getStep();
                            style = ScaleAnswerFormat.STYLE_DISCRETE;
                        }

                        // If a value cannot be parsed as an integer, the lookup stops. Labels
                        // already found are kept, and the scale step is still built below.
                        try {
                            for (SensQStudySchema.Task.Step.StepItems.DataFormat.ScaleItem item : stepItems.getDataFormat().getScaleItems()) {
                                // Example: with min 1 and max 5, the item {value "5", label
                                // "Very"} sets the maximum label to "Very". Because of the
                                // else-if, when min equals max only the minimum label is set.
                                if (Integer.valueOf(item.getValue()) == stepItems.getDataFormat().getMinimum()) {
                                    minimumValueDescription = item.getLabel();
                                } else if (Integer.valueOf(item.getValue()) == stepItems.getDataFormat().getMaximum()) {
                                    maximumValueDescription = item.getLabel();
                                }
                            }
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                        }

                        subStep = questionFormatScale(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(),
                                stepItems.getDataFormat().getMinimum(), stepItems.getDataFormat().getMaximum(),
                                stepItems.getDataFormat().getDefaultValue(), stepItems.getDataFormat().getVertical(),
                                stepsize, stepItems.getOptional(), stepItems.getDataFormat().getScaleItems(),
                                stepItems.getDataFormat().getText(), minimumValueDescription, maximumValueDescription, style);
                    } else if ("TimeOfDay".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                        subStep = timeOfDayStep(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(), stepItems.getDataFormat().getText(), stepItems.getDataFormat().getDefaultTime(), stepItems.getOptional());
                    } else if ("ImageChoice".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                        subStep = imageChoicesStep(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(), stepItems.getDataFormat().getImageChoices(), stepItems.getOptional(), stepItems.getDataFormat().getText());
                    } else if ("Completion".equalsIgnoreCase(stepItems.getDataFormat().getType())) {
                        subStep = completionInstructionStep(stepItems.getVariableName(), stepItems.getDataFormat().getTitle(), stepItems.getDataFormat().getText(), stepItems.getOptional());
                    }

                    // prohibits duplicate items
                    if (subStep != null) {
                        // The first step with a given identifier wins. Later items with the same
                        // identifier are dropped and only logged, even when their type differs.
                        boolean identifierExists = false;
                        for (Step s : steplist) {
                            if (subStep.getIdentifier().equals(s.getIdentifier())) {
                                identifierExists = true;
                                Log.d("StepsConfiguration", "Identifier already exists.");
                            }
                        }
                        if (!identifierExists) {
                            steplist.add(subStep);
                        }
                    }
                    // Reset so that the next item starts with no step, whatever this item
                    // produced.
                    subStep = null;
                }
            }

            // The task identifier comes from the study task's id. The step order is the insertion
            // order of steplist.
            return new OrderedTask(studyTask.get_id(), steplist);

        } catch (Exception e) {
            Log.e(TAG, "Parsing study was not successful");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * creates a StepTask of a QuestionStep with a TextChoice AnswerFormat
     *
     * @param Identifier     Identifier
     * @param Title          Title
     * @param textOfChoices  Text of Textchoice to display
     * @param Style          style of the choices (not used)
     * @param Optional       if step is optional to pass or skip
     * @param StepExplanaion Explantion of the step as in Study File
     * @return Step of the created stepsTask
     */
    private Step questionFormatTextChoice(String Identifier, String Title,
                                                  List<SensQStudySchema.Task.Step.StepItems.DataFormat.TextChoice> textOfChoices, String Style, Boolean Optional, String StepExplanaion) {

        //converting List into array---------------
        Choice<String>[] choices = new Choice[textOfChoices.size()];
        // The array has exactly one slot per list entry, so an empty list gives a choice format
        // with no choices.
        int count = 0;

        for (SensQStudySchema.Task.Step.StepItems.DataFormat.TextChoice choice : textOfChoices) {
            // The first argument is the text shown to the user, and the second is the value
            // recorded as the answer.
            choices[count++] = new Choice<String>(choice.getText(), choice.getValue());
        }

        //creating AnswerFormat
        SensQAnswerFormat textChoiceAnswerFormat = new SensQTextChoiceAnswerFormat(choices);

        //creating step with given choices
        Step step = new SensQQuestionStep(Identifier, Title, textChoiceAnswerFormat);

        // A null flag leaves the step's own default for optional in place.
        if (Optional != null) {
            step.setOptional(Optional);
        }

        // A null or empty explanation leaves the step text unset, so only the title is shown.
        if (StepExplanaion != null && !StepExplanaion.isEmpty()) {
            step.setText(StepExplanaion);
        }
        Log.d(TAG, "questionFormatTextChoice");
        return step;
    }

    /**
     * Generating a StepTask of a question for a NumericFormat
     *
     * @param Identifier     the identifier like next step
     * @param Title          Title of the step to display
     * @param Style          "integer" for an integer answer, otherwise a decimal answer
     * @param min            minimum value for a numeric answer
     * @param max            maximum value for a numeric answer
     * @param stepConvention scale of the study file (not used)
     * @param Optional       if step is optional to pass or skip
     * @param StepExplanaion Explantion of the step as in Study File
     * @return Step of the created stepsTask
     */
    private Step questionFormatNumeric(String Identifier, String Title,
                                               String Style, Integer min, Integer max, Integer stepConvention, Boolean Optional
            , String StepExplanaion) {

        // The scale argument is not used; only the style and the bounds shape the format.
        AnswerFormat numeric;
        // INTEGER & MINIMUM & MAXIMUM
        if (Style.equals("integer")) {
            // Both bounds are needed. If either is missing, both are replaced by the default
            // range, so a single given bound is discarded.
            if (min == null || max == null) {
                numeric = new IntegerAnswerFormat(-99999999, 99999999);
            } else {
                numeric = new IntegerAnswerFormat(min, max);
            }
        }
        // DECIMAL & MINIMUM & MAXIMUM
        else {
            if (min == null || max == null) {
                numeric = new DecimalAnswerFormat(-100000000, 100000000);
            } else {
                numeric = new DecimalAnswerFormat(min, max);
            }
        }

        Step step = new QuestionStep(Identifier, Title, numeric);
        Log.d("questionFormatNumeric", "questionFormatNumeric");
        if (Optional != null) {
            step.setOptional(Optional);
        }

        if (StepExplanaion != null && !StepExplanaion.isEmpty()) {
            step.setText(StepExplanaion);
        }
        return step;
    }


    /**
     * Generating a StepTask of a question for a ScaleFormat
     *
     * @param Identifier              Identifier
     * @param Title                   Title of the step to display
     * @param min                     Minimum count in integer
     * @param max                     Maximum count in integer
     * @param defaultValue            Pre-selection of values
     * @param Vertical                if there are many values, replace the horizontal ruler with a vertical list
     * @param step                    How the ruler is divided into
     * @param Optional                if step is optional to pass or skip
     * @param scaleItems              labelled values of the scale
     * @param StepExplanaion          Explantion of the step as in Study File
     * @param minimumValueDescription label of the minimum value
     * @param maximumValueDescription label of the maximum value
     * @param Style                   discrete or continuous scale
     * @return Step of the created stepsTask
     */
    private Step questionFormatScale(String Identifier, String Title, Integer min, Integer max, Integer defaultValue,
                                             Boolean Vertical, Integer step, Boolean Optional, List<SensQStudySchema.Task.Step.StepItems.DataFormat.ScaleItem> scaleItems,
                                             String StepExplanaion, String minimumValueDescription, String maximumValueDescription, String Style) {

        // Only logs the items. The end labels were already resolved by the caller from the file's
        // bounds.
        for (SensQStudySchema.Task.Step.StepItems.DataFormat.ScaleItem singleData : scaleItems) {
            Log.d("scaleItems", singleData.getLabel() + " " + singleData.getValue());
        }
        //NO minimum predefined
        if (min == null) {
            // These defaults are applied after the caller built the end labels, so the labels
            // still reflect the file, not 0 and 9.
            min = 0;
        }
        //NO maximum predefined
        if (max == null) {
            max = 9;
        }

        //NO default value set, so take the middle
        if (defaultValue == null) {
            // The middle of min and max, using integer division. For example, 0 to 9 gives 4,
            // and 50 to 60 gives 55.
            defaultValue = (min + max) / 2;
        }

        //vertical list in comparison to the ruler
        if (Vertical == null) {
            Vertical = false;
        }

        // The caller always passes a value here; 0 is what a continuous scale uses.
        if (step == null) {
            step = 0;
        }


        SensQAnswerFormat scaleFormat = new ScaleAnswerFormat(min, max, defaultValue, minimumValueDescription, maximumValueDescription,
                Vertical, step, Style);
        SensQQuestionStep scaleStep = new SensQQuestionStep(Identifier, Title, scaleFormat);
        if (Optional != null) {
            scaleStep.setOptional(Optional);
        }
        if (StepExplanaion != null && !StepExplanaion.isEmpty()) {
            scaleStep.setText(StepExplanaion);
        }
        Log.d("questionFormatScale", "questionFormatScale");
        return scaleStep;
    }

    /**
     * Generating a StepTask of a question for a TextFormat
     *
     * @param Identifier     Identifier
     * @param Title          Title of the step to display
     * @param max            Maximum length of a string
     * @param Optional       if there is an optional
     * @param StepExplanaion Explantion of the step as in Study File
     * @return Step of the created stepsTask
     */
    private Step questionFormatText(String Identifier, String Title, int max,
                                            Boolean Optional, String StepExplanaion) {

        // max bounds the length of the answer string.
        AnswerFormat textFormat = new TextAnswerFormat(max);
        Step step = new QuestionStep(Identifier, Title, textFormat);
        Log.d("questionFormatText", "questionFormatText");
        if (Optional != null) {
            step.setOptional(Optional);
        }

        if (StepExplanaion != null && !StepExplanaion.isEmpty()) {
            step.setText(StepExplanaion);
        }
        return step;
    }

    /**
     * Generating a StepTask for the CaptureImage-Step-Type
     *
     * @param Identifier     Identifier
     * @param Title          Title of the step to display
     * @param Frame          Overlay image of the study file (not used)
     * @param Optional       if there is an optional
     * @param StepExplanaion Explantion of the step as in Study File
     * @return Step of the created stepsTask
     */
    private Step captureStepsImage(String Identifier, String Title, String Frame, Boolean Optional, String StepExplanaion) {
        // The explanation is passed as given, with no null or empty check. The overlay image
        // argument is not used.
        PhotoStep step = new PhotoStep(Identifier, Title, StepExplanaion);
        if (Optional != null) {
            step.setOptional(Optional);
        }

        return step;
    }

    /**
     * Generating a StepTask for the CaptureVideo-Step-Type
     *
     * @param Identifier     Identifier
     * @param Title          Title of the step to display
     * @param Duration       Maximum video duration of the study file (not used)
     * @param Optional       if there is an optional
     * @param StepExplanaion Explantion of the step as in Study File
     * @return Step of the created stepsTask
     */
    private Step captureStepsVideo(String Identifier, String Title, Integer Duration, Boolean Optional, String StepExplanaion) {
        // The duration argument is not used for video.
        Step step = new VideoStep(Identifier, Title, StepExplanaion);
        if (Optional != null) {
            step.setOptional(Optional);
        }
        Log.d("captureStepsVideo", "captureStepsVideo");
        return step;
    }

    /**
     * Generating a StepTask for the AudioCapture-Step-Type
     *
     * @param Identifier     Identifier
     * @param Title          Title of the step to display
     * @param Duration       Duration how long a audio can be recorded at max
     * @param Optional       if there is an optional
     * @param StepExplanaion Explantion of the step as in Study File
     * @return Step of the created stepsTask
     */
    private Step captureStepsAudio(String Identifier, String Title, Integer Duration, Boolean Optional, String StepExplanaion) {

        AudioStep audioStep = new AudioStep(Identifier, Title, StepExplanaion);
        if (Optional != null) {
            audioStep.setOptional(Optional);
        }
        // When the file gives no duration, 10 is used.
        if (Duration == null) {
            Duration = 10;
        }

        audioStep.setDuration(Duration);
        Log.d("captureStepsAudio", "captureStepsAudio");
        return audioStep;
    }

    /**
     * Generating a StepTask for the InstructionStep-Task-Type
     *
     * @param Identifier     Identifier
     * @param Title          Title of the step to display
     * @param StepExplanaion Explantion of the step as in Study File
     * @param Optional       (not needed for InstructionStep)
     * @return Step of the created stepsTask
     */
    private Step instructionStepIns(String Identifier, String Title, String StepExplanaion, Boolean Optional) {

        // A null explanation becomes an empty string. The optional flag is ignored for instruction
        // steps.
        StepExplanaion = StepExplanaion == null ? "" : StepExplanaion;

        InstructionStep step = new InstructionStep(Identifier, Title, StepExplanaion);

        return step;
    }

    /**
     * Generating a StepTask for the CompletionStep-Task-Type
     *
     * @param Identifier     Identifier
     * @param Title          Title of the step to display
     * @param StepExplanaion Explantion of the step as in Study File
     * @param Optional       (not needed for InstructionStep)
     * @return Step of the created stepsTask
     */
    private Step completionInstructionStep(String Identifier, String Title, String StepExplanaion, Boolean Optional) {

        // Completion items build a plain InstructionStep, the same as Instruction items.
        StepExplanaion = StepExplanaion == null ? "" : StepExplanaion;
        InstructionStep step = new InstructionStep(Identifier, Title, StepExplanaion);

        return step;
    }

    /**
     * Generating a StepTask for the DateQuestion-Step-Type
     *
     * @param Identifier     Identifier
     * @param Title          Title of the step to display
     * @param Optional       if there is an optional
     * @param StepExplanaion Explantion of the step as in Study File
     * @param minimumDate    Date minimum Date which is nit allowed to be set as Minimum
     * @param maximumDate    Date maximum Date which is nit allowed to be set as Maximum
     * @param defaultDate    Date default pre-selected date
     * @param Style          style of the study file (not used)
     * @return Step of the created stepsTask
     */
    private Step dateQuestionStep(String Identifier, String Title, Boolean Optional, String StepExplanaion, Date minimumDate, Date maximumDate, Date defaultDate, String Style) throws ParseException {

        //dates must be passed as Date-object
        AnswerFormat dateFormat = new DateAnswerFormat(AnswerFormat.DateAnswerStyle.DateAndTime, defaultDate, minimumDate, maximumDate);

        // The style argument is ignored; the answer style is always date and time. The bounds and
        // the default date are handed to the format unchanged.
        Step date = new QuestionStep(Identifier, Title, dateFormat);

        if (StepExplanaion != null && !StepExplanaion.isEmpty()) {
            date.setText(StepExplanaion);
        }
        if (Optional != null) {
            date.setOptional(Optional);
        }

        return date;
    }

    /**
     * Generating a StepTask for the email only accepting QuestionStep-Step-Type
     *
     * @param Identifier     Identifier
     * @param Title          Title of the step to display
     * @param StepExplanaion Explantion of the step as in Study File
     * @param Optional       if there is an optional
     * @return Step of the created stepsTask
     */
    private Step emailQuestionStep(String Identifier, String Title, String StepExplanaion, Boolean Optional) {

        // The format checks only that the answer is an email address; no other constraint is
        // configured.
        AnswerFormat emailFormat = new EmailAnswerFormat();
        Step email = new QuestionStep(Identifier, Title, emailFormat);

        if (StepExplanaion != null && !StepExplanaion.isEmpty()) {
            email.setText(StepExplanaion);
        }
        if (Optional != null) {
            email.setOptional(Optional);
        }

        return email;
    }

    /**
     * Generating a StepTask for the LocationPosition-Step-Type
     *
     * @param Identifier         Identifier
     * @param Title              Title of the step to display
     * @param StepExplanaion     Explantion of the step as in Study File
     * @param UseCurrentLocation if the current location is used
     * @param Optional           if there is an optional
     * @return Step of the created stepsTask
     */
    private Step locationQuestionStep(String Identifier, String Title, String StepExplanaion, Boolean UseCurrentLocation, Boolean Optional) {

        // The flag from the file is passed through as is, including null.
        SensQAnswerFormat locationAnswerFormat = new LocationAnswerFormat(UseCurrentLocation);

        Step locStep = new SensQQuestionStep(Identifier, Title, locationAnswerFormat);

        if (StepExplanaion != null && !StepExplanaion.isEmpty()) {
            locStep.setText(StepExplanaion);
        }
        if (Optional != null) {
            locStep.setOptional(Optional);
        }

        return locStep;
    }

    /**
     * Generating a StepTask for the timeOfDayPicker-Step-Type
     *
     * @param Identifier     Identifier
     * @param title          Title of the step to display
     * @param StepExplanaion Explantion of the step as in Study File
     * @param StartTime      Starting Time
     * @param Optional       optional flag of the study file (the step is always optional)
     * @return Step of the created stepsTask
     */

    private Step timeOfDayStep(String Identifier, String title, String StepExplanaion, Date StartTime, Boolean Optional) {
        // StartTime must be non-null; Calendar.setTime reads it directly.
        Calendar cal = Calendar.getInstance();
        cal.setTime(StartTime);
        // The hour of day, 0 to 23, goes to the 24-hour picker with no period. For example, 14:30
        // gives hour 14 and minute 30.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        SensQAnswerFormat timepicker = new TimeOfDayAnswerFormat(hour, min);
        SensQQuestionStep timepickerstep = new SensQQuestionStep(Identifier, title, timepicker);
        if (StepExplanaion != null && !StepExplanaion.isEmpty()) {
            timepickerstep.setText(StepExplanaion);
        }
        // The optional flag from the file is ignored, so this step can always be skipped.
        timepickerstep.setOptional(true);
        return timepickerstep;
    }


    /**
     * Generating a StepTask for the imageChoicesStep-Step-Type
     *
     * @param Identifier     Identifier
     * @param Title          Title of the step to display
     * @param imageChoices   List containing multiple objects of imageChoice which are prepared for a PickerTask
     * @param Optional       if there is an optional
     * @param StepExplanaion Explantion of the step as in Study File
     * @return Step of the created stepsTask
     */

    private Step imageChoicesStep(String Identifier, String Title, List<SensQStudySchema.Task.Step.StepItems.DataFormat.ImageChoice> imageChoices, Boolean Optional, String StepExplanaion) {
        Log.d("imageChoicesStep", "imageChoicesStep");

        //converting List into array---------------
        ImageChoice[] choices = new ImageChoice[imageChoices.size()];
        // The array has one slot per list entry, and order is preserved. The file reference is
        // passed through unchanged, and the value is what is recorded as the answer.
        int count = 0;

        for (SensQStudySchema.Task.Step.StepItems.DataFormat.ImageChoice choice : imageChoices) {
            choices[count++] = new ImageChoice(choice.getFile(), choice.getValue());
        }

        //creating AnswerFormat
        ImageChoiceAnswerFormat imageAnswerFormat = new ImageChoiceAnswerFormat(choices);
        //creating step with given choices
        Step imageStep = new SensQQuestionStep(Identifier, Title, imageAnswerFormat);
        // A null flag leaves the step's own default for optional in place.
        if (Optional != null) {
            imageStep.setOptional(Optional);
        }
        if (StepExplanaion != null && !StepExplanaion.isEmpty()) {
            imageStep.setText(StepExplanaion);
        }
        return imageStep;
    }

}
