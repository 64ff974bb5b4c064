// Stand-in for the survey library org.talberia.backbone (not served anywhere): the answer part of a question step.
package org.talberia.backbone.ui.step.body;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.talberia.backbone.result.StepResult;

/** Implemented by a class with a public (Step, StepResult) constructor. */
public interface StepBody {

    int VIEW_TYPE_DEFAULT = 0;
    int VIEW_TYPE_COMPACT = 1;

    View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent);

    /** The result holding the current answer; skipped clears the answer. */
    StepResult getStepResult(boolean skipped);

    BodyAnswer getBodyAnswerState();
}
