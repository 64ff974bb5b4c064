/*
 * Shows a summary of the running study: counters from shared preferences, a table of survey
 * results from the result database, a pie chart of result-type counts and a bar chart of survey
 * results per weekday. onCreate builds these in a fixed order, and addTableLayout must run before
 * addBarChart because it fills the weekday counters the bar chart plots. It also fills TableClick,
 * which maps each upper-cased end date to that result's JSON. When a table cell is tapped, onClick
 * looks up the cell's text in that map and opens the step results screen with the matching JSON.
 */
package de.zaltafen.sensqdroid.Views;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Database.ResultDatabaseHandler;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Study.DisplayResults;
import de.zaltafen.sensqdroid.System.SharedPref;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StudyStatisticsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "StudyStatisticsActivity";
    /**
     * Singleton handler whose readData cursor supplies the table rows.
     */
    private ResultDatabaseHandler resultDatabaseHandler;

    /**
     * Number of listed survey results whose end date falls on each weekday; addTableLayout
     * increments them and addBarChart plots them, so they are held as float, the value type
     * BarEntry takes.
     */
    private float Mon = 0, Tue = 0, Wed = 0, Thur = 0, Fri = 0, Sat = 0, Sun = 0;
    /**
     * Keys are end dates upper-cased the same way getTextView upper-cases cell text, so a tapped
     * date cell's text finds its JSON. When two results share a date, the later row's JSON
     * replaces the earlier one.
     */
    private HashMap<String, String> TableClick = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_events);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.running_study);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        resultDatabaseHandler = ResultDatabaseHandler.getInstance(this);
        studyDetails();
        addTableLayout();
        addPieChart();
        addBarChart();

    }

    /**
     * Builds one table cell with the given id; every cell, header cells included, gets this
     * activity as its click listener. The text is upper-cased here, which is why TableClick keys
     * are upper-cased too.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor) {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title.toUpperCase());
        tv.setTextColor(color);
        tv.setPadding(100, 40, 40, 40);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(getLayoutParams());
        tv.setOnClickListener(this);
        return tv;
    }

    @NonNull
    private TableRow.LayoutParams getLayoutParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // The 2-pixel left and bottom margins separate neighbouring cells; rows get these same
        // parameters too.
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    @NonNull
    private TableLayout.LayoutParams getTblLayoutParams() {
        return new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each summary label pair is filled only when its value is neither empty nor the default, so
     * otherwise the layout's own text stays. Returns true when the completed count is non-zero;
     * onCreate ignores the result.
     */
    private boolean studyDetails(){
        boolean studyCompleted = false;
        // The int counter is turned into a String so it can be checked the same way as the missed
        // count, which is already a String.
        String completedQuestionnaire = String.valueOf(SharedPref.readSurveyFinishedCounter(getApplicationContext()));
        String missedQuestionnaire = SharedPref.readMissedQuestionnaireCount(getApplicationContext());
        String studyDays = String.valueOf(Configuration.STUDY_DURATION_DAYS);
        SharedPref.readStartDate(getApplicationContext());
        if (!completedQuestionnaire.equals("") && !completedQuestionnaire.equals("0")) {
            TextView completedQuestionnaires = findViewById(R.id.completedQuestionnaire);
            completedQuestionnaires.setText(completedQuestionnaire);
            TextView completedQuestionnaireText = findViewById(R.id.completedQuestionnaire1);
            completedQuestionnaireText.setText("Completed Questionnaire:");
            studyCompleted = true;
        }

        if(!missedQuestionnaire.equals("") && !missedQuestionnaire.equals("0")){
            TextView missedQuestionnaires = findViewById(R.id.missedQuestionnaire);
            missedQuestionnaires.setText(missedQuestionnaire);
            TextView missedQuestionnaireText= findViewById(R.id.missedQuestionnaire1);
            missedQuestionnaireText.setText("Missed Questionnaire:");
        }
        // With a configured duration of exactly 1 day, the study days labels are left unchanged.
        if(!studyDays.equals("") && !studyDays.equals("1")){
            TextView studyDay = findViewById(R.id.studyDays);
            studyDay.setText(studyDays);
            TextView studyDayText= findViewById(R.id.studyDays1);
            studyDayText.setText("SensQStudySchema Days:");

        }

        return studyCompleted;
    }


    /**
     * With no rows at all, only a one-cell placeholder row is added. Otherwise a header row is
     * followed by one row per survey-type result, and the weekday counters and TableClick are
     * filled along the way.
     */
    private void addTableLayout() {

        boolean dataAvailable = false;
        Cursor res = resultDatabaseHandler.readData();
        if (res.getCount() != 0) {
            dataAvailable = true;
        }
        if (dataAvailable) {
            TableLayout table = findViewById(R.id.table);
            TableRow tr1 = new TableRow(getApplicationContext());

            tr1.setLayoutParams(getLayoutParams());
            tr1.addView(getTextView(0, "SensQDate", Color.WHITE, Typeface.BOLD, Color.DKGRAY));
            tr1.addView(getTextView(0, "Task Name", Color.WHITE, Typeface.BOLD, Color.DKGRAY));
            table.addView(tr1, getTblLayoutParams());

            List<DisplayResults> resultList = new ArrayList<>();
            while (res.moveToNext()) {

                // Fixed cursor column positions, so the column order of the query behind readData
                // must stay as it is.
                String result_id = res.getString(0);
                String taskName = res.getString(2);
                String date = res.getString(6);
                String resultJson = res.getString(9);
                String result_type = res.getString(10);
                String upload_status = res.getString(11);

                // Only rows typed "survey" are listed and counted; every other result type is
                // skipped.
                if (result_type.equals("survey")) {

                    resultList.add(new DisplayResults(result_id,taskName, date, result_type, resultJson));
                    Log.d(TAG, "File  uploaded: " + upload_status);
                }
            }

            // Every result row gets id i + resultListSize, which is never 0, the id of the header
            // cells. With 3 results the rows get ids 3, 4 and 5.
            int resultListSize = resultList.size();

            for (int i = 0; i < resultListSize; i++) {
                TableRow tr = new TableRow(this);
                tr.setLayoutParams(getLayoutParams());
                // Both cells of a row share one id, and onClick finds a cell of the row by that
                // id.
                tr.addView(getTextView(i + resultListSize, resultList.get(i).getEndDate(), Color.BLACK, Typeface.NORMAL , ContextCompat.getColor(this, R.color.rsb_white_60)));
                tr.addView(getTextView(i + resultListSize, resultList.get(i).getTaskName(), Color.BLACK, Typeface.NORMAL ,  ContextCompat.getColor(this, R.color.rsb_white_60)));

                Log.d("onClick", "json: " + resultList.get(i).getResult_Json());
                table.addView(tr, getTblLayoutParams());
                String endDate = resultList.get(i).getEndDate();
                // Upper-casing the key makes it equal the upper-cased text shown in the date cell.
                TableClick.put(endDate.toUpperCase(), resultList.get(i).getResult_Json());

                try {
                    // The end date must start with yyyy-MM-dd; parse(String) need not consume the
                    // whole text, so trailing characters such as a time are ignored. If parsing
                    // fails, the row stays in the table and in TableClick, but no weekday is
                    // counted.
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                    Date dt1 = format1.parse(endDate);
                    // "EEE" in English gives the short weekday names compared below, whatever the
                    // phone's language.
                    String dayName = (new SimpleDateFormat("EEE", Locale.ENGLISH).format(dt1));
                    if (dayName.equals("Mon")) {
                        Mon++;
                    } else if (dayName.equals("Tue")) {
                        Tue++;
                    } else if (dayName.equals("Wed")) {
                        Wed++;
                    } else if (dayName.equals("Thu")) {
                        Thur++;
                    } else if (dayName.equals("Fri")) {
                        Fri++;
                    } else if (dayName.equals("Sat")) {
                        Sat++;
                    } else if (dayName.equals("Sun")) {
                        Sun++;
                    }

                    Log.d(TAG, "addTableLayout: " + "SensQDate is " + dayName);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }
        else if(!dataAvailable){
            TableLayout table = findViewById(R.id.table);
            TableRow tr1 = new TableRow(getApplicationContext());
            tr1.setLayoutParams(getLayoutParams());
            tr1.addView(getTextView(0, "Please complete a study first to view the data!", Color.WHITE, Typeface.BOLD, Color.DKGRAY));
            table.addView(tr1, getTblLayoutParams());
        }
        // The cursor is closed on both branches, after all rows have been read.
        res.close();
        TextView daysAvailable = findViewById(R.id.daysAvailable);
        daysAvailable.setText("Days Available");
        TextView typeOfResult = findViewById(R.id.textPieChart);
        typeOfResult.setText("Type of Results");
    }


    /**
     * Shows a cancellable dialog with the given title and message.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    /**
     * Fires for every cell, including header cells.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The view is looked up again by the id, and its text is then used as the TableClick key.
        TextView tv = findViewById(id);
        if (tv != null) {
            try {
                // Implicit intent by action string, so the target activity must declare this
                // action in an intent filter. If nothing resolves it, the resulting exception is
                // caught below and no screen opens.
                Intent intent = new Intent("de.zaltafen.sensqdroid.Views.StepResultsActivity");
                // A cell whose text is not a key, such as a header or task-name cell, passes a
                // null extra.
                intent.putExtra("json",TableClick.get(tv.getText()));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bar chart of the weekday counters from addTableLayout, so it is only meaningful when called
     * after it.
     */
    private void addBarChart() {

        BarChart chart = findViewById(R.id.barchart);

        // one bar for each weekday...
        ArrayList<BarEntry> NoOfDays = new ArrayList<>();
        // The second argument is the x index: 0 is Monday through 6 for Sunday.
        NoOfDays.add(new BarEntry(Mon, 0));
        NoOfDays.add(new BarEntry(Tue, 1));
        NoOfDays.add(new BarEntry(Wed, 2));
        NoOfDays.add(new BarEntry(Thur, 3));
        NoOfDays.add(new BarEntry(Fri, 4));
        NoOfDays.add(new BarEntry(Sat, 5));
        NoOfDays.add(new BarEntry(Sun, 6));


        // labels for the x-axis...
        ArrayList<String> dayName = new ArrayList<String>();
        // Labels are matched to entries by list position, so this order must equal the x indexes
        // above.
        dayName.add("Mon");
        dayName.add("Tue");
        dayName.add("Wed");
        dayName.add("Thur");
        dayName.add("Fri");
        dayName.add("Sat");
        dayName.add("Sun");

        BarDataSet bardataset = new BarDataSet(NoOfDays, "Days Available");



        chart.animateY(5000);
        // The label list and the data set are paired here: label i belongs to the entry with x
        // index i.
        BarData datas = new BarData(dayName, bardataset);
        bardataset.setColors(ColorTemplate.LIBERTY_COLORS);

        bardataset.setValueTextSize(15);
        chart.setData(datas);


    }

    /**
     * Pie chart showing only the result types with a non-zero count, each labelled in the order it
     * was added.
     */
    private void addPieChart() {
        PieChart pieChart = findViewById(R.id.piechart);

        ArrayList<Entry> resultType = new ArrayList<>();

        HashMap<String, Integer> resultTypeCounts = SharedPref.readResultTypeCounts(this);

        // Each get is unboxed to int, so readResultTypeCounts must return all eight keys, or a
        // NullPointerException is thrown.
        int stringResult = resultTypeCounts.get("StringResult"),
                dateResult = resultTypeCounts.get("DateResult"),
                AudioResult = resultTypeCounts.get("AudioResult"),
                VideoResult = resultTypeCounts.get("VideoResult"),
                ImageResult = resultTypeCounts.get("ImageResult"),
                NominalResult = resultTypeCounts.get("NominalResult"),
                LocationResult = resultTypeCounts.get("LocationResult"),
                ScaleResult = resultTypeCounts.get("ScaleResult");

        // Only non-zero types take an index, so entries get consecutive x indexes that match their
        // label's position. With only DateResult 2 and ScaleResult 5 non-zero, the entries are (2,
        // 0) and (5, 1) with the date and scale labels. If every count is 0, both lists stay
        // empty.
        int index = 0;
        ArrayList<String> resultTypeName = new ArrayList<>();

        Log.d("onClick", "DateResult: " + dateResult);

        if (stringResult != 0){
            resultType.add(new Entry(stringResult, index));
            resultTypeName.add("String SensQTaskResult");
            index++;
        }
        if (dateResult!= 0){
            resultType.add(new Entry(dateResult, index));
            resultTypeName.add("SensQDate SensQTaskResult");
            index++;
        }

        if (AudioResult!= 0){
            resultType.add(new Entry(AudioResult, index));
            resultTypeName.add("Audio SensQTaskResult");
            index++;
        }

        if (VideoResult != 0){
            resultType.add(new Entry(VideoResult, index));
            resultTypeName.add("Video SensQTaskResult");
            index++;
        }
        if (ImageResult != 0){
            resultType.add(new Entry(ImageResult, index));
            resultTypeName.add("Image SensQTaskResult");
            index++;
        }
        if (NominalResult != 0){
            resultType.add(new Entry(NominalResult, index));
            resultTypeName.add("Nominal SensQTaskResult");
            index++;
        }
        if (LocationResult != 0){
            resultType.add(new Entry(LocationResult, index));
            resultTypeName.add("Location SensQTaskResult");
            index++;
        }
        if (ScaleResult != 0) {
            resultType.add(new Entry(ScaleResult, index));
            resultTypeName.add("Scale SensQTaskResult");
            index++;
        }



        PieDataSet dataSet = new PieDataSet(resultType, "Type of Results");
        PieData data = new PieData(resultTypeName, dataSet);
        data.setValueTextSize(10);
        pieChart.setData(data);
        dataSet.setColors(ColorTemplate.VORDIPLOM_COLORS);
        pieChart.animateXY(5000, 5000);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
