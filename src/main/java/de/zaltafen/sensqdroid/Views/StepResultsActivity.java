/*
 * Shows a task result, passed as JSON in the "json" intent extra, as an expandable list with one
 * group per step and one child per variable that has a value. onCreate reads the extra.
 * stepItemsListView parses it with Gson into a SensQTaskResult and turns each step into a
 * SensQStepResult holding SensQStepItemResult children. MyExpandableAdapter then displays those
 * groups, and a listener collapses the previously open group when another one opens.
 */
package de.zaltafen.sensqdroid.Views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ExpandableListView;

import com.google.gson.Gson;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Study.MyExpandableAdapter;
import de.zaltafen.sensqdroid.Study.SensQStepItemResult;
import de.zaltafen.sensqdroid.Study.SensQStepResult;
import de.zaltafen.sensqdroid.Study.SensQTaskResult;

import java.util.ArrayList;
import java.util.List;

public class StepResultsActivity extends AppCompatActivity {


    private ExpandableListView elv;
    private static final String TAG = "StepResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_results);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        actionBar.setTitle("Step Results");

        Intent intent = getIntent();
        // Null when the extra is absent; stepItemsListView then returns an empty list.
        String result_json = intent.getStringExtra("json");

        elv = findViewById(R.id.elv);
        elv.setOnGroupExpandListener(onGroupExpandListener);

        MyExpandableAdapter mea = new MyExpandableAdapter(this, stepItemsListView(result_json));
        elv.setAdapter(mea);

    }

    // keeps only one group expanded at a time
    private ExpandableListView.OnGroupExpandListener onGroupExpandListener
            = new ExpandableListView.OnGroupExpandListener() {
        // -1 means that no group has been expanded yet.
        int previousGroup = -1;

        @Override
        public void onGroupExpand(int groupPosition) {
            // Expanding the group that is already recorded collapses nothing.
            if (groupPosition != previousGroup)
                elv.collapseGroup(previousGroup);
            previousGroup = groupPosition;
        }
    };

    private List<SensQStepResult> stepItemsListView(String results) {

        //create List object for items

        Gson gson = new Gson();
        // Parsing runs outside the try block, so malformed text throws out of onCreate, while a
        // null string yields null and fails inside the try below.
        SensQTaskResult taskResults = gson.fromJson(results, SensQTaskResult.class);

        List<SensQStepResult> parentObjects = new ArrayList<>();
        try {
            // A result without a step list produces an empty list and therefore no groups.
            if (taskResults.getStepResults() != null) {

                //create for each step in taskresult

                int amount_of_steps = taskResults.getStepResults().size();
                List<SensQStepItemResult> childObjects;

                for (int j = 0; j < amount_of_steps; j++) {

                    childObjects = new ArrayList<>();
                    String stepname = taskResults.getStepResults().get(j).getStepName();
                    List<SensQStepItemResult> stepItemResults = taskResults.getStepResults().get(j).getStepItemResults();

                    for (int i = 0; i < stepItemResults.size(); i++) {
                        Log.d(TAG, "stepname: " + stepname);
                        String vn = stepItemResults.get(i).getVariableName();
                        // String.valueOf turns any value into text, for example 3 becomes "3"; a
                        // value whose text is literally null is dropped as well.
                        String value = String.valueOf(stepItemResults.get(i).getValue());
                        Log.d(TAG, "value: " + value + " variable: " + vn);

                        // a missing value turns into "null" and is skipped
                        if (!value.equals("null")) {
                            SensQStepItemResult mi = new SensQStepItemResult(vn, value);
                            childObjects.add(mi);
                        }
                    }

                    // Footer that puts the two column headings apart with a run of tabs.
                    String footerText = String.format("%s\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t%s",
                            "Variable Name",
                            "value");
                    // The group is added even when every child was skipped, so steps without
                    // values still appear, just empty.
                    parentObjects.add(new SensQStepResult("Stepname: " + stepname, childObjects, footerText));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentObjects;
    }


}
