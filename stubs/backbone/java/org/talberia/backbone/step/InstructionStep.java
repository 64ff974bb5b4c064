// Stand-in for the survey library org.talberia.backbone (not served anywhere): a step showing a title and a text.
package org.talberia.backbone.step;

import org.talberia.backbone.ui.step.layout.InstructionStepLayout;

public class InstructionStep extends Step {

    public InstructionStep(String identifier, String title, String text) {
        super(identifier, title);
        setText(text);
        setStepLayoutClass(InstructionStepLayout.class);
    }
}
