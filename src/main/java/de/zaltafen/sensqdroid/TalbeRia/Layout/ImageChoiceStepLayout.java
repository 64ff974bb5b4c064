package de.zaltafen.sensqdroid.TalbeRia.Layout;

import android.content.Context;

/**
 * Layout of ImageChoiceStep; it shows the step like SensQSurveyStepLayout.
 */
public class ImageChoiceStepLayout extends SensQSurveyStepLayout {

    public ImageChoiceStepLayout(Context context) {
        super(context);
    }
}
