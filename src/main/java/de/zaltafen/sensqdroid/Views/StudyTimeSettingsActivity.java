/*
 * Lets the user pick the daily from and to times of the study with a time picker, then stores them
 * and moves on. Two flags record which button opened the picker, so onTimeSet writes the picked
 * time into the matching label. The next button parses both labels with Constants.TIME_FORMAT and
 * rejects a from time later than the to time. Otherwise it writes both times to SharedPref and
 * TimerFunctions, then either opens the date settings screen or runs StudyConfiguration and opens
 * NavigationActivity, depending on Configuration.USER_SETS_START_DATE. Pressing back stops the
 * configuration.
 */
package de.zaltafen.sensqdroid.Views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.SharedPref;

public class StudyTimeSettingsActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    public static final String TAG = "StudyTimeSettingsActivity";

    /**
     * After a button press exactly one of the two flags is true. Before any press both are false,
     * and a time set then changes no label.
     */
    private boolean boolFromHour = false;
    private boolean boolToTime = false;
    private TextView textViewFromHour = null;
    private TextView textViewToHour = null;

    /**
     * Saved so the anonymous listeners below can use the activity as a Context.
     */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_time_settings);

        context = this;
        textViewFromHour = findViewById(R.id.text_setTime_1);
        textViewToHour = findViewById(R.id.text_setTime_2);
        Button setFromHourButton = findViewById(R.id.buttonTime1);
        Button setToHourButton = findViewById(R.id.buttonTime2);
        Button nextButton = findViewById(R.id.buttonTimeNext);

        if (Configuration.USER_SETS_START_DATE){
            nextButton.setText(R.string.button_continue);
        }
        else {
            nextButton.setText(R.string.button_start_study);
        }

        setFromHourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment timePickerFromHour = new TimePickerFragment();
                timePickerFromHour.show(getSupportFragmentManager(), "time picker");
                // The flags can be set after show(), because the picked time arrives only later,
                // once the user confirms the dialog.
                boolFromHour = true;
                boolToTime = false;
            }
        });

        setToHourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment timePickerToHour = new TimePickerFragment();
                timePickerToHour.show(getSupportFragmentManager(), "time picker");
                boolFromHour = false;
                boolToTime = true;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either label does not parse, for example before a time was picked, the
                // exception is caught: nothing is stored and the screen stays open. Equal times
                // pass, because after() is strict.
                try{
                    // the from hour must not be after the to hour
                    if (Constants.TIME_FORMAT.parse(textViewFromHour.getText().toString())
                            .after(Constants.TIME_FORMAT.parse(textViewToHour.getText().toString()))){
                        Toast.makeText(context, R.string.toast_toTime_before_fromTime, Toast.LENGTH_LONG).show();
                    }

                    else {
                        // Each time is both persisted and handed to TimerFunctions.
                        SharedPref.writeFromHour(context, textViewFromHour.getText().toString());
                        TimerFunctions.setsFromHour(textViewFromHour.getText().toString());
                        SharedPref.writeToHour(context, textViewToHour.getText().toString());
                        TimerFunctions.setsToHour(textViewToHour.getText().toString());

                        if (Configuration.USER_SETS_START_DATE){
                            Intent dateIntent = new Intent(context, StudyDateSettingsActivity.class);
                            startActivity(dateIntent);
                        }
                        else {
                            StudyConfiguration.run(context);
                            startActivity(new Intent(context, NavigationActivity.class));
                        }

                        // Closing this screen keeps back navigation from returning to it.
                        finish();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Pads hour and minute to two digits, so 7 and 5 become "07:05" and 14 and 30 become "14:30".
     * The text goes into the label chosen by the flags.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String hour;
        String min;
        if (hourOfDay == 0){
            hour= "00";
        }
        else if (hourOfDay > 0 && hourOfDay < 10){
            hour = "0" + hourOfDay;
        }
        else {
            hour = String.valueOf(hourOfDay);
        }

        if (minute == 0) {
            min = "00";
        }
        else if (minute > 0 && minute < 10){

            min = "0" + minute;
        }
        else {
            min = String.valueOf(minute);
        }

        if (boolFromHour){
            textViewFromHour.setText(hour + ":" + min);
        }
        else if (boolToTime){
            textViewToHour.setText(hour + ":" + min);
        }
    }

    // needs to be overwritten so that configuration is stopped when user does a back navigation
    @Override
    public void onBackPressed(){
        // super is not called; finish() closes the screen once the configuration is stopped.
        StudyConfiguration.stop(this);
        finish();
    }

}
