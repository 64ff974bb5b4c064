// Stand-in for the survey library org.talberia.backbone (not served anywhere): the screen that runs a task.
package org.talberia.backbone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import java.util.Date;
import java.util.List;

/**
 * Shows the task's steps in order, each through its step layout class. Next after the last step
 * returns RESULT_OK with the TaskResult under EXTRA_TASK_RESULT; back on the first step cancels.
 */
public class ViewTaskActivity extends AppCompatActivity {

    public static final String EXTRA_TASK = "ViewTaskActivity.ExtraTask";
    public static final String EXTRA_TASK_RESULT = "ViewTaskActivity.ExtraTaskResult";

    private List<Step> steps;
    private TaskResult taskResult;
    private FrameLayout container;
    private StepLayout current;
    private int index;

    public static Intent newIntent(Context context, Task task) {
        return new Intent(context, ViewTaskActivity.class).putExtra(EXTRA_TASK, task);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Task task = (Task) getIntent().getSerializableExtra(EXTRA_TASK);
        steps = task.getSteps();
        taskResult = new TaskResult(task.getIdentifier());
        container = new FrameLayout(this);
        setContentView(container);
        showStep(0);
    }

    private void showStep(int i) {
        current = null;
        index = i;
        if (i < 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (i >= steps.size()) {
            taskResult.setEndDate(new Date());
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TASK_RESULT, taskResult));
            finish();
            return;
        }
        Step step = steps.get(i);
        final StepLayout layout;
        try {
            layout = (StepLayout) step.getStepLayoutClass().getConstructor(Context.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the layout of step " + step.getIdentifier(), e);
        }
        // Each layout gets its own callbacks, so a save from a layout no longer shown is ignored.
        layout.setCallbacks((action, s, result) -> {
            if (layout == current) {
                onSaveStep(action, s, result);
            }
        });
        current = layout;
        layout.initialize(step, taskResult.getResults().get(step.getIdentifier()));
        container.removeAllViews();
        container.addView(layout.getLayout());
    }

    private void onSaveStep(int action, Step step, StepResult result) {
        if (result != null) {
            result.setEndDate(new Date());
        }
        taskResult.getResults().put(step.getIdentifier(), result);
        showStep(action == StepCallbacks.ACTION_PREV ? index - 1 : index + 1);
    }

    @Override
    public void onBackPressed() {
        StepLayout layout = current;
        // A layout may itself save with ACTION_PREV and still return false; go back only once.
        if (layout != null && !layout.isBackEventConsumed() && layout == current) {
            showStep(index - 1);
        }
    }
}
