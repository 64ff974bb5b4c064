/*
 * Opens a date dialog set to today and hands the picked date to the host activity.
 */
package de.zaltafen.sensqdroid.Views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker (starting at today) that reports to its activity, which must implement
 * DatePickerDialog.OnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // The cast throws if the activity does not implement the listener; Calendar's zero-based
        // month is what DatePickerDialog expects.
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }
}
