// Stand-in for the survey library org.talberia.backbone (not served anywhere): the bar with the step's negative (Skip) and positive (Next) buttons.
package org.talberia.backbone.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.talberia.backbone.R;

public class SubmitBar extends LinearLayout {

    private final Button negative;
    private final Button positive;

    public SubmitBar(Context context) {
        this(context, null);
    }

    public SubmitBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        negative = new Button(context);
        negative.setId(R.id.rsb_submit_bar_negative);
        negative.setText(R.string.rsb_step_skip);
        positive = new Button(context);
        positive.setId(R.id.rsb_submit_bar_positive);
        positive.setText(R.string.rsb_next);
        addView(negative, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(positive, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setPositiveAction(View.OnClickListener action) {
        positive.setOnClickListener(action);
    }

    public void setNegativeAction(View.OnClickListener action) {
        negative.setOnClickListener(action);
    }

    public void setNegativeTitle(int title) {
        negative.setText(title);
    }

    public View getNegativeActionView() {
        return negative;
    }
}
