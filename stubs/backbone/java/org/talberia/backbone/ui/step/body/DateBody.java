// Stand-in for the survey library org.talberia.backbone (not served anywhere): the body for a date and time answer.
package org.talberia.backbone.ui.step.body;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import org.talberia.backbone.R;
import org.talberia.backbone.answerformat.DateAnswerFormat;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;

import java.util.Calendar;
import java.util.Date;

/** Date and time pickers preset to the previous answer, else the default date, else now; stores epoch millis (Long). */
public class DateBody implements StepBody {

    private final DateAnswerFormat format;
    private final StepResult<Long> result;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Context context;

    public DateBody(Step step, StepResult result) {
        this.format = (DateAnswerFormat) ((QuestionStep) step).getAnswerFormat();
        this.result = result != null ? result : new StepResult<>(step);
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        context = parent.getContext();
        Calendar c = Calendar.getInstance();
        if (result.getResult() != null) {
            c.setTimeInMillis(result.getResult());
        } else if (format.getDefaultDate() != null) {
            c.setTime(format.getDefaultDate());
        }
        datePicker = new DatePicker(context);
        if (format.getMinimumDate() != null) {
            datePicker.setMinDate(format.getMinimumDate().getTime());
        }
        if (format.getMaximumDate() != null) {
            datePicker.setMaxDate(format.getMaximumDate().getTime());
        }
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.addView(datePicker);
        view.addView(timePicker);
        return view;
    }

    private Long value() {
        if (datePicker == null) {
            return result.getResult();
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute());
        return c.getTimeInMillis();
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        result.setResult(skipped ? null : value());
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        Long value = value();
        if (value == null) {
            return BodyAnswer.INVALID;
        }
        Date min = format.getMinimumDate();
        Date max = format.getMaximumDate();
        // The pickers have whole minutes, so the minimum counts from the start of its minute.
        if (min != null && value < min.getTime() / 60000 * 60000) {
            return new BodyAnswer(false, R.string.rsb_invalid_answer_date_under, format(min));
        }
        if (max != null && value > max.getTime()) {
            return new BodyAnswer(false, R.string.rsb_invalid_answer_date_over, format(max));
        }
        return BodyAnswer.VALID;
    }

    private String format(Date date) {
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
