package de.zaltafen.sensqdroid.TalbeRia.answerformat;

import de.zaltafen.sensqdroid.TalbeRia.model.ImageChoice;

/**
 * Multiple-image-choice question type.
 *
 * ImageChoiceAnswerFormat activates an photo gallery view element on the client to display the image options.
 *
 */
@SuppressWarnings("unused")
public class ImageChoiceAnswerFormat extends SensQAnswerFormat {

    private ImageChoice imageChoices[];

    /**
     * Constructor for an ImageChoiceAnswerFormat.
     * @param image Images to be displayed
     */
    public ImageChoiceAnswerFormat(ImageChoice... image) {
        // Stores the varargs array itself; getImageChoices() hands out this same array, so changes
        // to it change the options.
        this.imageChoices = image;
    }

    /**
     * Returns if the provided answer is valid
     * @param answer The answer
     * @return True if the answer is valid, False otherwise
     */
    public boolean isAnswerValid(String answer) {
        // Null and empty answers are invalid; any other string, including whitespace, is valid.
        return !(answer == null || answer.isEmpty());
    }

    /**
     * Getter method which returns the question type
     * @return The question type
     */
    @Override
    public QuestionType getQuestionType() {
        return Type.Image;
    }

    /**
     * Getter method which returns the provided images for the answerformat
     * @return Images, which will be the options which provided for the user to select.
     */
    public ImageChoice[] getImageChoices() {
        return imageChoices;
    }
}
