/*
 * Defines a survey step that records audio and is shown through AudioStepLayout, carrying the
 * recording length in seconds.
 */
package de.zaltafen.sensqdroid.TalbeRia.Step;

import de.zaltafen.sensqdroid.TalbeRia.Layout.AudioStepLayout;

import org.talberia.backbone.step.Step;

public class AudioStep extends Step {

    /**
     * Defaults to 0 until set; the layout counts down this many seconds before it stops recording.
     */
    private int mDuration; //record duration in seconds

    public AudioStep(String identifier) {
        super(identifier);
        setStepLayoutClass(AudioStepLayout.class);
    }

    public AudioStep(String identifier, String title) {
        super(identifier, title);
        setStepLayoutClass(AudioStepLayout.class);
    }

    /**
     * A null or empty text leaves the step's text unset.
     */
    public AudioStep(String identifier, String title, String text) {
        super(identifier, title);
        if (text != null && !text.isEmpty())
            setText(text);

        setStepLayoutClass(AudioStepLayout.class);
    }

    public int getDuration(){
        return mDuration;
    }

    public void setDuration(int duration){
        this.mDuration = duration;
    }

}
