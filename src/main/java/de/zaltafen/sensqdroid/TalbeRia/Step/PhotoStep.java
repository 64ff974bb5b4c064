/*
 * Defines a photo step shown through PhotoStepLayout; each of its three constructors marks the
 * step optional.
 */
package de.zaltafen.sensqdroid.TalbeRia.Step;

import de.zaltafen.sensqdroid.TalbeRia.Layout.PhotoStepLayout;

import org.talberia.backbone.step.Step;

public class PhotoStep extends Step {

    public PhotoStep(String identifier) {
        super(identifier);
        setOptional(true);
        setStepLayoutClass(PhotoStepLayout.class);
    }

    public PhotoStep(String identifier, String title) {
        super(identifier, title);
        setOptional(true);
        setStepLayoutClass(PhotoStepLayout.class);
    }

    public PhotoStep(String identifier, String title, String text) {
        super(identifier, title);
        setOptional(true);
        // Text is only set when it is non-null and non-empty.
        if (text != null && !text.isEmpty())
            setText(text);

        setStepLayoutClass(PhotoStepLayout.class);
    }
}
