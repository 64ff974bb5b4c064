/*
 * Shows a SeekBar for a scale question and keeps the step's string result in step with the bar
 * position. initViewDefault maps the scale onto the bar's 0-based progress by subtracting the
 * minimum; for the continuous style it also multiplies by 100, so the bar moves in hundredths. It
 * seeds the result with the default value, restores the bar from the result, and installs a
 * listener that writes each move back as an integer or decimal string. getBodyAnswerState reads
 * the bar, so the view must be built before it runs.
 */
package de.zaltafen.sensqdroid.TalbeRia.body;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.TalbeRia.Step.SensQQuestionStep;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.ScaleAnswerFormat;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.ui.step.body.StepBody;

/**
 * Step body for scale questions.
 *
 * There are two options: a vertical and a horizontal scale.
 */


public class ScaleAnswerFormatBody implements StepBody {

    /**
     * Either the StepResult passed in or a new one. The default-value seeding, the listener and
     * getStepResult all write into this same object.
     */
    private StepResult<String> result;
    private SensQQuestionStep step;
    private SeekBar seekbar;
    private TextView selectedValue;
    /**
     * Offset between bar progress, which starts at 0, and scale values; it stays 0 when either
     * bound is missing.
     */
    private int minimumValue;
    private ScaleAnswerFormat format;

    public ScaleAnswerFormatBody(Step step, StepResult result) {
        this.step = (SensQQuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
    }

    @SuppressWarnings("unchecked")
    private View initViewDefault(LayoutInflater inflater, ViewGroup parent) {
        View view;
        format = (ScaleAnswerFormat) step.getAnswerFormat();

        if(format.getVertical() == false) {
            view = inflater.inflate(R.layout.rsb_layout_scale_answer_format_horizontal, parent, false);
        } else {
            view = inflater.inflate(R.layout.rsb_layout_scale_answer_format_vertical, parent, false);
        }

        TextView min = view.findViewById(R.id.min);
        TextView max = view.findViewById(R.id.max);
        selectedValue = view.findViewById(R.id.selectvalue);

        // Each end label shows its description when one is set, and otherwise the bare bound.
        if(format.getMinimumValueDescription()!=null) {
            min.setText(format.getMinimumValueDescription());
        } else {
            min.setText(String.valueOf(format.getMinimumValue()));
        }

        if(format.getMaximumValueDescription()!=null) {
            max.setText(format.getMaximumValueDescription());
        } else {
            max.setText(String.valueOf(format.getMaximumValue()));
        }

        seekbar = view.findViewById(R.id.discreteBar);
        minimumValue = 0;
        if(format.getMinimumValue() != null && format.getMaximumValue() != null) {
            // The style must be non-null, because equals is called on it. Continuous bars count
            // hundredths: bounds 1 and 5 give a maximum of (5-1)*100 = 400, while discrete bounds
            // 1 and 5 give 4.
            if (format.getStyle().equals(ScaleAnswerFormat.STYLE_CONTINUOUS)) {
                seekbar.setMax((format.getMaximumValue() - format.getMinimumValue())*100);
            } else {
                seekbar.setMax(format.getMaximumValue() - format.getMinimumValue());
            }
            minimumValue = format.getMinimumValue();
        }


        // The default value is written into the result when it holds no answer yet, before the
        // restore below reads it, so an answer given earlier is kept.
        if(format.getDefaultValue()!=null && result.getResult()==null) {
            result.setResult(String.valueOf(format.getDefaultValue()));
        }

        // A step of null or 0 falls back to 1. The step is in progress units, so in the continuous
        // style a key increment of 5 moves the value by 0.05. The setProgress calls below then
        // replace the position reached by incrementProgressBy.
        if (format.getStep() != null && format.getStep() != 0) {
            seekbar.incrementProgressBy(format.getStep());
            seekbar.setKeyProgressIncrement(format.getStep());
        } else {
            seekbar.incrementProgressBy(1);
            seekbar.setKeyProgressIncrement(1);
        }

        // The result may be a whole number or a continuous "2.5". With no result, Double.valueOf
        // throws and the bar starts at the minimum.
        try {
            double old = Double.valueOf(result.getResult());
            seekbar.setProgress((int) (minimumValue+old));
            // Continuous example: minimum 1 and result "2.5" give progress round(1.5*100) = 150.
            // Discrete example: minimum 1 and result "3" give progress 3 - 1 = 2.
            if (format.getStyle().equals(ScaleAnswerFormat.STYLE_CONTINUOUS)) {
                seekbar.setProgress((int) Math.round((old-minimumValue)*100));
            } else {
                seekbar.setProgress((int) old-minimumValue);
            }
        } catch (Exception e) {
            // no numeric result yet, start at the minimum
            seekbar.setProgress(0);
        }

        // The label is built from progress the same way the listener builds it. With minimum 1,
        // progress 150 shows (150 + 100) / 100.0 = 2.5 in the continuous style, and progress 2
        // shows 3 otherwise.
        int select =  seekbar.getProgress()+minimumValue;
        if (format.getStyle().equals(ScaleAnswerFormat.STYLE_CONTINUOUS)) {
            selectedValue.setText("" + ((seekbar.getProgress() + minimumValue * 100) / 100.0));
        } else {
            selectedValue.setText("" + select);
        }

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The listener is attached after the initial setProgress, so restoring the bar
                // does not rewrite the result. Later changes from touch or keys do: the continuous
                // style stores a decimal string such as "2.5" and the discrete style a whole
                // number such as "3".
                int current = progress+minimumValue;
                if (format.getStyle().equals(ScaleAnswerFormat.STYLE_CONTINUOUS)) {
                    //there should be a double
                    result.setResult(String.valueOf((progress + minimumValue * 100) / 100.0));
                    selectedValue.setText("" + ((progress + minimumValue * 100) / 100.0));
                } else {
                    //there should be an integer
                    result.setResult(String.valueOf(current));
                    selectedValue.setText("" + (current));
                }

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Apply horizontal margins
        Resources res = parent.getResources();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_left);
        params.rightMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_right);
        view.setLayoutParams(params);

        return view;
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {

        // These are the same margins initViewDefault sets, applied again so the compact view's
        // root gets them too.
        View view = getViewForType(viewType, inflater, parent);

        // Apply horizontal margins
        Resources res = parent.getResources();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_left);
        params.rightMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_right);
        view.setLayoutParams(params);

        return view;
    }

    private View getViewForType(int viewType, LayoutInflater inflater, ViewGroup parent) {
        switch (viewType) {
            case StepBody.VIEW_TYPE_DEFAULT:
                return initViewDefault(inflater, parent);
            case StepBody.VIEW_TYPE_COMPACT:
                return initViewCompact(inflater, parent);
            default:
                throw new IllegalArgumentException("Invalid View Type");
        }
    }

    private View initViewCompact(LayoutInflater inflater, ViewGroup parent) {
        // The root of the default view must be a ViewGroup; the step title is inserted at index 0,
        // above the scale.
        ViewGroup view = (ViewGroup) initViewDefault(inflater, parent);
        TextView title = (TextView) inflater.inflate(
                R.layout.rsb_item_text_view_title_compact, view, false);
        title.setText(step.getTitle());
        view.addView(title, 0);
        return view;
    }

    @Override
    public StepResult getStepResult(boolean skipResult) {
        // A skipped step clears the shared result, so a view built from it later falls back to the
        // default value, or to the minimum when there is none.
        if (skipResult) {

            result.setResult(null);
        }
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        ScaleAnswerFormat answerFormat = (ScaleAnswerFormat) step.getAnswerFormat();
        // The check reads the bar rather than the result, so initViewDefault must have run first.
        // String.valueOf of an int is never empty, so with a built view this returns VALID.
        if (!answerFormat.isAnswerValid(String.valueOf(seekbar.getProgress()))) {

            return BodyAnswer.INVALID;
        }
        return BodyAnswer.VALID;
    }
}
