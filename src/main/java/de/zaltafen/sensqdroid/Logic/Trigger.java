/*
 * Connects one Loop to one survey of one study. The constructor registers the trigger with its
 * loop, and when that loop calls back into startSurvey the request becomes a survey notification
 * through StudyConfiguration.
 */
package de.zaltafen.sensqdroid.Logic;

import android.content.Context;
import android.util.Log;

import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;

public class Trigger {

    private static final String TAG = "Trigger";

    private String studyId = null;
    private String survey = null;
    private Context context;

    private Loop loop = null;

    /**
     * Private empty constructor.
     */
    private Trigger(){
    }

    /**
     * The loop must be non-null, since the trigger registers itself with it here.
     */
    public Trigger(Context context,Loop loop, String target, String studyId) {

        this.loop = loop;
        this.survey = target;
        this.studyId = studyId;
        this.context = context;

        loop.setTrigger(this);
    }

    /**
     * This method is used to call the method to start a survey.
     * It is called within the loops with a callback.
     *
     * @param sender Loop object
     */
    public void startSurvey(Loop sender,String controllerIdentifier, String timestamp) {

        Log.d(TAG, "startSurvey:  --timestamp: "+timestamp);
        // The sender is compared by reference, so only the loop held by this trigger can start its
        // survey. A missing survey or study id drops the call with just a log line.
        if (loop == sender && survey != null && studyId != null) {
            Log.d(TAG, "startSurvey: in IF loop");
            StudyConfiguration.newSurveyNotification(context ,studyId, survey,controllerIdentifier,timestamp);
        }
        else{
            Log.d(TAG, "startSurvey: IF loop false");
        }
    }

    public void setLoop(Loop loop) {
        this.loop = loop;
    }

    public Loop getLoop() {
        return loop;
    }

    public void setSurvey(String survey) {
        this.survey = survey;
    }

    public String getSurvey() {
        return survey;
    }

}
