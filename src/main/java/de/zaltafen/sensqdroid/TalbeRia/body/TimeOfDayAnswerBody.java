/*
 * A step body for a time-of-day question: it shows a 24-hour TimePicker and stores the chosen time
 * in the step's StepResult. The picker starts at the answer format's hour and minute, and then at
 * any stored answer. getStepResult writes the picker's time into the text field through onTimeSet
 * and reads the field back as the result. getBodyAnswerState checks the format's own hour and
 * minute with its Validate method.
 */
package de.zaltafen.sensqdroid.TalbeRia.body;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.TalbeRia.Step.SensQQuestionStep;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.TimeOfDayAnswerFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.ui.step.body.StepBody;

public class TimeOfDayAnswerBody implements StepBody {
    private SensQQuestionStep step;
    private TimePicker btnTimePicker;
    private EditText txtTime;
    private TimeOfDayAnswerFormat format;
    private int tHour;
    private int tMinute;
    private StepResult<String> result;
    private String ampm;
    /**
     * The step must be a SensQQuestionStep whose answer format is a TimeOfDayAnswerFormat, or the
     * casts here and in initViewDefault throw. A null result is replaced by a new StepResult for
     * the step.
     */
    public TimeOfDayAnswerBody(Step step, StepResult result) {


        this.step = (SensQQuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
    }

    private View initViewDefault(LayoutInflater inflater, ViewGroup parent) {

        View body = inflater.inflate(R.layout.rsb_time_of_day_activity,parent,false);
        btnTimePicker=body.findViewById(R.id.btn_time);
        txtTime=body.findViewById(R.id.in_time);
        format=(TimeOfDayAnswerFormat)step.getAnswerFormat();
        // Both branches give the same setting, so the format's values are used directly; for
        // example, 7 and 30 start the picker at 07:30.
        if(format.getmHour()!=0){
            btnTimePicker.setHour(format.getmHour());
        }else{
            btnTimePicker.setHour(0);
        }
        if(format.getmMinute()!=0){
            btnTimePicker.setMinute(format.getmMinute());
        }else{
            btnTimePicker.setMinute(0);
        }

        btnTimePicker.setIs24HourView(true);
        // An answer given earlier (HH:mm, as getStepResult stores it) is shown again in the picker.
        if (result.getResult() != null) {
            // A stored "08:05" splits into "08" and "05", which are parsed as 8 and 5. A value
            // without a colon or with non-digits would throw here.
            String[] time = result.getResult().split(":");
            btnTimePicker.setHour(Integer.parseInt(time[0]));
            btnTimePicker.setMinute(Integer.parseInt(time[1]));
        }

        // A click writes the current clock time into the text field but leaves the picker
        // unchanged.
        btnTimePicker.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                    final Calendar c = Calendar.getInstance();
                    tHour = c.get(Calendar.HOUR_OF_DAY);
                    tMinute = c.get(Calendar.MINUTE);
                    // write the current time into the text field

                    onTimeSet(btnTimePicker,tHour,tMinute);

            }
        });


        Resources res = parent.getResources();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_left);
        layoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_right);
        body.setLayoutParams(layoutParams);
        return body;
    }

    private View getViewForType(int viewType, LayoutInflater inflater, ViewGroup parent) {
        if (viewType == StepBody.VIEW_TYPE_DEFAULT) {
            return initViewDefault(inflater, parent);
        } else if (viewType == StepBody.VIEW_TYPE_COMPACT) {
            return initViewCompact(inflater, parent);
        } else {
            throw new IllegalArgumentException("Invalid View Type");
        }
    }

    private View initViewCompact(LayoutInflater inflater, ViewGroup parent)
    {
        // The compact view is the default view with the step title inserted at index 0, above the
        // picker. The cast requires the layout root to be a ViewGroup.
        ViewGroup compactView = (ViewGroup) initViewDefault(inflater, parent);

        TextView label = (TextView) inflater
                .inflate(R.layout.rsb_item_text_view_title_compact, compactView, false);
        label.setText(step.getTitle());
        compactView.addView(label, 0);
        return compactView;
    }

    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View view = getViewForType(viewType, inflater, parent);

        Resources res = parent.getResources();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_left);
        layoutParams.rightMargin = res.getDimensionPixelSize(R.dimen.rsb_margin_right);
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        // Skipping clears any stored answer. Otherwise the picker's time is stored as HH:mm.
        if (skipped) {
            result.setResult(null);
        } else {
            // The field is refreshed from the picker just before it is read, so the stored value
            // is the picker's time; for example, 9:05 is stored as "09:05".
            onTimeSet(btnTimePicker, btnTimePicker.getHour(), btnTimePicker.getMinute());
            result.setResult(txtTime.getText().toString());
        }
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        // The string is not padded: hour 7 and minute 5 give "7:5", which SimpleDateFormat still
        // parses as 07:05. If parsing fails, d stays null and is passed to Validate as null.
        String s1=String.valueOf(format.getmHour())+":"+String.valueOf(format.getmMinute());
        DateFormat sdf = new SimpleDateFormat("HH:mm");
        Date d = null;
        try {
            d = sdf.parse(s1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TimeOfDayAnswerFormat answerFormat = (TimeOfDayAnswerFormat)step.getAnswerFormat();
        // Any non-null return from Validate counts as valid.
        if(answerFormat.Validate(d)!=null)
            return BodyAnswer.VALID;
        else

            return  BodyAnswer.INVALID;
    }

    private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String h, m;
        // Each part is padded to two digits, so 0 becomes "00", 7 becomes "07" and 14 stays "14".
        // Thus 7:05 becomes "07:05", the form the stored-answer split expects.
        if (hourOfDay == 0) {
            h = "00";


        } else if (hourOfDay > 0 && hourOfDay < 10) {
            h = "0" + hourOfDay;

        } else {
            h = String.valueOf(hourOfDay);

        }

        if (minute == 0) {
            m = "00";


        } else if (minute > 0 && minute < 10) {
            m = "0" + minute;

        } else {
            m = String.valueOf(minute);

        }

        // set time into output text field
        txtTime.setText(h + ":" + m);
    }
}
