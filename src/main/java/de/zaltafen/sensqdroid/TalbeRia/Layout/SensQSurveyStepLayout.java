package de.zaltafen.sensqdroid.TalbeRia.Layout;

import android.content.Context;

import org.talberia.backbone.ui.step.layout.SurveyStepLayout;

/**
 * Shows a SensQQuestionStep: title, text and the body its answer format names. Next saves only a
 * valid answer, otherwise the body's message is shown; Skip exists only for optional steps.
 */
public class SensQSurveyStepLayout extends SurveyStepLayout {

    public SensQSurveyStepLayout(Context context) {
        super(context);
    }
}
