/*
 * Defines a video step whose layout is VideoStepLayout, set in every constructor.
 */
package de.zaltafen.sensqdroid.TalbeRia.Step;

import de.zaltafen.sensqdroid.TalbeRia.Layout.VideoStepLayout;

import org.talberia.backbone.step.Step;

public class VideoStep extends Step {

    public VideoStep(String identifier) {
        super(identifier);
        setStepLayoutClass(VideoStepLayout.class);
    }

    public VideoStep(String identifier, String title) {
        super(identifier, title);
        setStepLayoutClass(VideoStepLayout.class);
    }

    public VideoStep(String identifier, String title, String text) {
        super(identifier, title);
        // Null or empty text is ignored, leaving the step's text as the base class set it.
        if (text != null && !text.isEmpty())
            setText(text);

        setStepLayoutClass(VideoStepLayout.class);
    }

}
