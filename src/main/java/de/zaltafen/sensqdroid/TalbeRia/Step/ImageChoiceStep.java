/*
 * Describes an image-choice question step: it names ImageChoiceStepLayout as its layout and takes
 * the step body class from its answer format.
 */
package de.zaltafen.sensqdroid.TalbeRia.Step;

import de.zaltafen.sensqdroid.TalbeRia.Layout.ImageChoiceStepLayout;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.ImageChoiceAnswerFormat;

import org.talberia.backbone.step.Step;

public class ImageChoiceStep extends Step{

    private ImageChoiceAnswerFormat answerFormat;
    private String placeholder;

    public ImageChoiceStep(String identifier) {
        super(identifier);
    }

    public ImageChoiceStep(String identifier, String title) {
        super(identifier, title);
    }

    public ImageChoiceStep(String identifier, String title, ImageChoiceAnswerFormat answerFormat) {
        super(identifier, title);
        this.answerFormat = answerFormat;
    }

    /**
     * Overrides the lookup instead of setting a layout class, so the layout is fixed for this step
     * type.
     */
    @Override
    public Class getStepLayoutClass() {
        return ImageChoiceStepLayout.class;
    }

    /**
     * Needs an answer format first; the one- and two-argument constructors leave it null until
     * setAnswerFormat is called.
     */
    public Class<?> getStepBodyClass() {
        return answerFormat.getQuestionType().getStepBodyClass();
    }

    public ImageChoiceAnswerFormat getAnswerFormat() {
        return answerFormat;
    }

    public void setAnswerFormat(ImageChoiceAnswerFormat answerFormat) {
        this.answerFormat = answerFormat;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
