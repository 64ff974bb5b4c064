/*
 * Lets the user pick when the study starts, or only stores the default daily hours when
 * Configuration.USER_SETS_START_DATE is false. onDateSet and onTimeSet write the picked values as
 * formatted text into two text views, and those views are the only place the choice is kept. The
 * next button parses that text back and compares it with a moment five minutes ago. Depending on
 * the result it starts the study at once, schedules a SchedulerService job through startAlarm, or
 * shows a toast and leaves the screen open. Pressing back calls StudyConfiguration.stop before
 * closing.
 */
package de.zaltafen.sensqdroid.Views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.TalbeRia.Utils.DateUtils;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.SchedulerService;
import de.zaltafen.sensqdroid.System.SharedPref;

import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StudyDateSettingsActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    private TextView textViewStartDate;
    private TextView textViewStartTime;
    private static String TAG = "DateSetting";
    private Context context;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_date_settings);
        context = this;

        // In this branch no listeners are attached and the text views stay null; the default hours
        // go both to SharedPref and to TimerFunctions.
        if (!Configuration.USER_SETS_START_DATE) {
            SharedPref.writeFromHour(getApplicationContext(), Configuration.DEFAULT_FROM_HOUR);
            TimerFunctions.setsFromHour(Configuration.DEFAULT_FROM_HOUR);
            SharedPref.writeToHour(getApplicationContext(), Configuration.DEFAULT_TO_HOUR);
            TimerFunctions.setsToHour(Configuration.DEFAULT_TO_HOUR);
        } else {

            //get text views
            textViewStartDate = findViewById(R.id.text_set_1);
            textViewStartTime = findViewById(R.id.text_set_2);
            //get items on screen to change behaviour
            Button setStartDateButton = findViewById(R.id.buttonDate1);
            Button setStartTimeButton = findViewById(R.id.buttonDate2);
            Button nextButton = findViewById(R.id.buttonDateNext);
            nextButton.setText(R.string.button_continue);

            //get current date
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            // Pre-filled with the current moment, so pressing continue without picking anything
            // means "now". For example, at 10:00 the input is about five minutes after
            // fiveMinutesAgo, which is the case the third branch compares against 6 with
            // getMinBetweenTwoDates.
            textViewStartDate.setText(Constants.READABLE_DATE_FORMAT.format(currentDate));
            textViewStartTime.setText(Constants.TIME_FORMAT.format(currentDate));


            setStartDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment datePickerStartDate = new DatePickerFragment();
                    datePickerStartDate.show(getSupportFragmentManager(), "date picker");
                }
            });

            setStartTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment timePickerStartTime = new TimePickerFragment();
                    timePickerStartTime.show(getSupportFragmentManager(), "time picker");
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //check if input date/time is in the past
                    Calendar calendarUserInput = Calendar.getInstance();
                    Calendar calendarStartDate = Calendar.getInstance();

                    try {
                        // Parsed with the same READABLE_DATE_FORMAT that wrote the text, so the
                        // picked date comes back; a parse failure lands in the catch below.
                        calendarStartDate.setTime(Constants.READABLE_DATE_FORMAT.parse(textViewStartDate.getText().toString()));

                        calendarUserInput.set(Calendar.YEAR, calendarStartDate.get(Calendar.YEAR));
                        calendarUserInput.set(Calendar.MONTH, calendarStartDate.get(Calendar.MONTH));
                        calendarUserInput.set(Calendar.DAY_OF_MONTH, calendarStartDate.get(Calendar.DAY_OF_MONTH));

                        // Expects the hour before the first colon and the minute after it, for
                        // example "14:30" gives 14 and 30.
                        int hour = Integer.valueOf(textViewStartTime.getText().toString().split(":")[0]);
                        int min = Integer.valueOf(textViewStartTime.getText().toString().split(":")[1]);

                        calendarUserInput.set(Calendar.HOUR_OF_DAY, hour);
                        calendarUserInput.set(Calendar.MINUTE, min);

                        // This five-minute margin accepts a start that is up to five minutes in
                        // the past.
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.MINUTE, -5);
                        Date fiveMinutesAgo = c.getTime();

                        // For example, at 10:00 an input of 9:50 lies before 9:55, so the toast is
                        // shown and the screen stays open.
                        if (calendarUserInput.getTime().before(fiveMinutesAgo)) {
                            Toast.makeText(getApplicationContext(), "START DATE IS IN THE PAST", Toast.LENGTH_SHORT).show();
                        } else if (DateUtils.isSameDay(calendarUserInput.getTime(), fiveMinutesAgo) && calendarUserInput.getTime().before(fiveMinutesAgo)) {
                            Toast.makeText(getApplicationContext(), "START TIME IS IN THE PAST", Toast.LENGTH_SHORT).show();
                        } else if (DateUtils.isSameDay(calendarUserInput.getTime(), fiveMinutesAgo) && calendarUserInput.getTime().after(fiveMinutesAgo) && DateUtils.getMinBetweenTwoDates(fiveMinutesAgo, calendarUserInput.getTime()) < 6) {
                            //keep time in shared preferences and use for next configurations
                            startStudy();
                            // startStudy has already saved the current moment as start date, and
                            // this write replaces it with the entered time.
                            SharedPref.writeStartDate(context, Constants.DATE_FORMAT.format(calendarUserInput.getTime()));
                            finish();
                        } else if (DateUtils.isSameDay(calendarUserInput.getTime(), fiveMinutesAgo) && calendarUserInput.getTime().after(fiveMinutesAgo)) {
                            // A later time on the same day, more than the immediate-start range
                            // away, is deferred through a scheduled job.
                            startAlarm(calendarUserInput);
                            SharedPref.writeStartDate(context, Constants.DATE_FORMAT.format(calendarUserInput.getTime()));
                            finish();
                        } else if (calendarUserInput.getTime().after(fiveMinutesAgo)) {
                            startAlarm(calendarUserInput);
                            SharedPref.writeStartDate(context, Constants.DATE_FORMAT.format(calendarUserInput.getTime()));
                            finish();
                        }
                    } catch (Exception e) {
                        // Parse and number errors are only printed, so nothing is saved and the
                        // screen stays open.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private Calendar getCalendarInstance(Date date, LocalTime time) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal;
    }

    private void startAlarm(Calendar c) {

        // Delay in milliseconds from now, for example a start two hours ahead gives 7,200,000; an
        // accepted time slightly in the past gives a negative value.
        long time_to_start = c.getTimeInMillis() - System.currentTimeMillis();

        ComponentName serviceComponent = new ComponentName(context, SchedulerService.class);
        // The fixed id 999 means that scheduling again replaces any pending job that has the same
        // id.
        JobInfo.Builder builder = new JobInfo.Builder(999, serviceComponent);
        builder.setMinimumLatency(time_to_start);
        //one minute after start time
        builder.setOverrideDeadline(60000 + time_to_start);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt(Constants.ALARM_EXTRA, Constants.ALARM_START_DATE);
        builder.setExtras(bundle);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        JobInfo job = builder.build();
        jobScheduler.schedule(job);


        Log.d("", "start Job: study starts later");
        Toast.makeText(getApplicationContext(), R.string.toast_study_starts_later, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onBackPressed() {
        // Stops the study configuration before leaving, so backing out does not keep it running.
        StudyConfiguration.stop(this);
        finish();
    }

    private void startStudy() {
        Calendar calendar_new = Calendar.getInstance();
        //set start date for study
        Date date = calendar_new.getTime();
        // The start date is set to now in TimerFunctions and SharedPref before
        // StudyConfiguration.run is called.
        TimerFunctions.setsStartDate(date);
        SharedPref.writeStartDate(getApplicationContext(), Constants.DATE_FORMAT.format(date));
        StudyConfiguration.run(this);
        //toast to user to provide information
        Toast.makeText(this, R.string.toast_study_started, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        String dayString = "";
        String monthString = "";
        Log.d("", "onDateSet: monthOfYear: " + month);

        // Starts from now, so only the day, month and year are replaced. DatePicker passes a
        // zero-based month, which matches Calendar.MONTH directly.
        Calendar calendarnew = Calendar.getInstance();

        calendarnew.set(Calendar.DAY_OF_MONTH, day);
        calendarnew.set(Calendar.MONTH, month);
        calendarnew.set(Calendar.YEAR, year);

        Log.d("", "onDateSet: SensQDate: " + dayString + "." + monthString + "." + year);

        textViewStartDate.setText(Constants.READABLE_DATE_FORMAT.format(calendarnew.getTime()));

    }


    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int min) {

        // Only hour and minute are set, since just TIME_FORMAT's output is shown and read back
        // later.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, min);

        textViewStartTime.setText(Constants.TIME_FORMAT.format(c.getTime()));
    }
}
