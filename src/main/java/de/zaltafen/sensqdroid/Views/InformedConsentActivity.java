/*
 * Builds the consent screen from the study's informed consent settings and records one consent
 * entry for each section shown. Agree posts those entries together with the user id, the time the
 * screen opened, the time of agreeing and the study id. It then moves to the first onboarding
 * screen the configuration flags ask for. Decline wipes the stored study state, and both buttons
 * close this screen.
 */
package de.zaltafen.sensqdroid.Views;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Configuration.InformedConsentConfiguration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Logic.Model;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Study.ConsentResult;
import de.zaltafen.sensqdroid.Study.HTTPPostTask;
import de.zaltafen.sensqdroid.Study.RegisterStudyTask;
import de.zaltafen.sensqdroid.Study.StoreResultTask;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.SharedPref;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the consent sections of the registered study. Agree uploads the consent and opens the next
 * onboarding screen; decline removes the study.
 */
public class InformedConsentActivity extends AppCompatActivity {

    private String studyId;
    private String startDate;
    private List<ConsentResult> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informed_consent);
        // The time the screen opened, which is sent later as the start of the consent.
        startDate = Constants.DATE_FORMAT.format(new Date());

        // MainActivity starts this screen without the study id
        studyId = getIntent().getStringExtra(RegisterStudyTask.TYPE_STUDY_ID);
        List<String> ids = StudyPrefs.readStudyIds(this);
        // With no stored ids, studyId stays null and is sent that way.
        if (studyId == null && !ids.isEmpty()) {
            studyId = ids.get(0);
        }

        LinearLayout sections = findViewById(R.id.consent_sections);
        // Sections appear in this order, and each type string is the name sent with its consent
        // entry.
        addSection(sections, "overview", R.string.consent_overview, InformedConsentConfiguration.getOverview());
        addSection(sections, "dataGathering", R.string.consent_data_gathering, InformedConsentConfiguration.getDataGathering());
        addSection(sections, "privacy", R.string.consent_privacy, InformedConsentConfiguration.getPrivacy());
        addSection(sections, "dataUse", R.string.consent_data_use, InformedConsentConfiguration.getDataUse());
        addSection(sections, "timeCommitment", R.string.consent_time_commitment, InformedConsentConfiguration.getTimeCommitment());
        addSection(sections, "studySurvey", R.string.consent_study_survey, InformedConsentConfiguration.getStudySurvey());
        addSection(sections, "studyTasks", R.string.consent_study_tasks, InformedConsentConfiguration.getStudyTasks());
        addSection(sections, "withdrawing", R.string.consent_withdrawing, InformedConsentConfiguration.getWithdrawing());

        findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });
        findViewById(R.id.btnDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decline();
            }
        });
    }

    /**
     * A section the study does not define (null) is not shown.
     */
    private void addSection(LinearLayout sections, String type, int title, String text) {
        // Only sections that are shown get a ConsentResult, so results matches what the
        // participant saw.
        if (text == null) {
            return;
        }
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTypeface(null, Typeface.BOLD);
        TextView textView = new TextView(this);
        textView.setText(text);
        sections.addView(titleView);
        sections.addView(textView);
        // Every entry is marked as consented because agreeing covers all sections shown; decline
        // sends nothing.
        results.add(new ConsentResult(type, true));
    }

    private void agree() {
        // Here StoreResultTask only builds the JSON, using the start time from onCreate and the
        // current time as the end.
        String json = new StoreResultTask(null).createJson(SharedPref.readUserId(this), startDate,
                Constants.DATE_FORMAT.format(new Date()), results, studyId);
        // The post is started without waiting for it, so the next screen opens whatever the
        // upload's outcome.
        new HTTPPostTask(null).execute(Constants.CONSENT_URL, json);

        // same order as RegisterStudyTask without consent
        if (Configuration.USER_SETS_GEOFENCE) {
            startActivity(new Intent(this, LocationSettingsGeofence.class));
        } else if (Configuration.USER_SETS_TIME_RESTRICTIONS) {
            startActivity(new Intent(this, StudyTimeSettingsActivity.class));
        } else if (Configuration.USER_SETS_START_DATE) {
            startActivity(new Intent(this, StudyDateSettingsActivity.class));
        } else {
            // Only when the participant sets nothing is the study started here before the main
            // screen opens. Otherwise the first flag that is set picks the screen: with geofence
            // off and time restrictions on, StudyTimeSettingsActivity opens even if the start date
            // is also user-set.
            StudyConfiguration.run(this);
            startActivity(new Intent(this, NavigationActivity.class));
        }
        // Finishing keeps back navigation from returning to the consent screen.
        finish();
    }

    private void decline() {
        // same clean-up as leaving the study in RunningStudyFragment
        StudyPrefs.removeAll(this);
        // The duration and the time-loop list are reset too, so no study state outlives the
        // removed prefs.
        Configuration.STUDY_DURATION_DAYS = 0;
        Model.getInstance().clearListOfFullfilledTimeLoops();
        StudyConfiguration.resetStudy();
        finish();
    }
}
