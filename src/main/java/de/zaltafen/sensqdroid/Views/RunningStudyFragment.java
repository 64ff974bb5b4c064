/*
 * Shows whether a study is running, the name of the first stored study, and a leave button that
 * ends participation after a confirmation dialog. Leaving clears the study data in StudyPrefs,
 * sets the configured study duration to zero and stops ForegroundService. It also clears the
 * model's fulfilled time loops, resets the study configuration and switches the view to the
 * no-study state in place. The running check happens only in onCreateView, so the screen reflects
 * the state at the time it was built.
 */
package de.zaltafen.sensqdroid.Views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Logic.Model;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.ForegroundService;

import java.util.List;

public class RunningStudyFragment extends Fragment {

    private Button leaveButton;
    private TextView statusText;
    private TextView studyName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.running_study_fragment, container, false);
        statusText = view.findViewById(R.id.txtStatus);
        Button statisticButton = view.findViewById(R.id.buttonStatistics);
        leaveButton = view.findViewById(R.id.buttonStop);
        studyName = view.findViewById(R.id.txtStudyName);

        // The statistics button is hidden whether or not a study is running.
        statisticButton.setVisibility(View.GONE);

        getActivity().setTitle(R.string.running_study);

        // When no study is running, the leave button gets no listener and is hidden.
        if (!StudyPrefs.studyRunning(getContext())) {
            statusText.setText(R.string.text_no_study_running);
            leaveButton.setVisibility(View.GONE);
            studyName.setVisibility(View.GONE);

        }
        else {
            statusText.setText(R.string.text_study_running);

            leaveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showLeaveDialog();
                }
            });

            List<String> ids = StudyPrefs.readStudyIds(getContext());
            // Only the first stored id is shown. With an empty list, the name view keeps the text
            // from its layout.
            if(ids.size()>0) {
                studyName.setText(StudyPrefs.readStudyById(getContext(), ids.get(0)).getName());
            }
        }

        return view;
    }

    private void stopForegroundService () {
        // Stops the service by its class. stopService has no effect if the service is not running.
        Intent serviceIntent = new Intent(getContext(), ForegroundService.class);
        getContext().stopService(serviceIntent);
    }

    private void showLeaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Confirm");
        builder.setMessage("Do you really want to stop participating in the study?");
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // delete all study-related data in shared preferences
                StudyPrefs.removeAll(getContext());

                // STUDY_DURATION_DAYS is a shared static, so any code that reads it afterwards
                // sees this zero until something sets it again.
                Configuration.STUDY_DURATION_DAYS = 0;
                stopForegroundService();

                // close dialog
                dialog.cancel();

                // clear the model and reset the study configuration
                Model.getInstance().clearListOfFullfilledTimeLoops();
                StudyConfiguration.resetStudy();

                // reset view
                statusText.setText(R.string.text_no_study_running);
                // The views are changed directly instead of re-checking StudyPrefs, so the screen
                // shows the no-study state without the fragment being rebuilt.
                studyName.setVisibility(View.GONE);
                leaveButton.setVisibility(View.GONE);


            }

        });

        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining only closes the dialog and changes nothing.
                dialog.cancel();
            }
        });

        builder.show();
    }

}
