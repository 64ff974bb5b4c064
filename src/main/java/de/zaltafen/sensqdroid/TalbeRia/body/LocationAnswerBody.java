/*
 * Lets the participant enter a position as latitude and longitude for a LocationAnswerFormat
 * question. The fields are created in getBodyView, which must run before getStepResult or
 * getBodyAnswerState reads them. Both of those go through readLocation, so an entry counts as
 * valid exactly when it would be stored. A stored answer is put back into the fields; otherwise
 * the last known fix is offered when the format asks for it.
 */
package de.zaltafen.sensqdroid.TalbeRia.body;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.TalbeRia.Step.SensQQuestionStep;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.LocationAnswerFormat;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.ui.step.body.StepBody;

/**
 * Step body for location questions: latitude and longitude fields, filled with the device's last
 * known location when the format asks for the current location and the permission is granted.
 * The result is Double[]{latitude, longitude}.
 */
public class LocationAnswerBody implements StepBody {

    private SensQQuestionStep step;
    private StepResult<Double[]> result;
    private EditText latitude;
    private EditText longitude;

    /**
     * The step must be a SensQQuestionStep or the cast throws; without a previous result, a new
     * empty one is made for the step.
     */
    public LocationAnswerBody(Step step, StepResult result) {
        this.step = (SensQQuestionStep) step;
        this.result = result != null ? result : new StepResult<>(step);
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.location_answer_body, parent, false);
        latitude = view.findViewById(R.id.latitude);
        longitude = view.findViewById(R.id.longitude);

        // A stored answer wins over the current location, so coming back to the step shows what
        // was saved.
        Double[] old = result.getResult();
        if (old != null) {
            latitude.setText(String.valueOf(old[0]));
            longitude.setText(String.valueOf(old[1]));
        } else if (Boolean.TRUE.equals(((LocationAnswerFormat) step.getAnswerFormat()).getUseCurrentLocation())) {
            Location location = getLastKnownLocation(parent.getContext());
            if (location != null) {
                latitude.setText(String.valueOf(location.getLatitude()));
                longitude.setText(String.valueOf(location.getLongitude()));
            }
        }
        return view;
    }

    private Location getLastKnownLocation(Context context) {
        // Only the fine location permission is checked; without it nothing is filled in and the
        // fields stay empty.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Enabled providers are tried in the order the LocationManager lists them, and the first
        // one with a cached fix is used; no new fix is requested.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    /**
     * The typed coordinates, or null when either is not a number or out of range.
     */
    private Double[] readLocation() {
        try {
            double lat = Double.parseDouble(latitude.getText().toString());
            double lon = Double.parseDouble(longitude.getText().toString());
            // For example, 48.1 and 11.6 give {48.1, 11.6}, while a latitude of 91 gives null. NaN
            // also gives null, since every comparison with NaN is false.
            if (Math.abs(lat) <= 90 && Math.abs(lon) <= 180) {
                return new Double[]{lat, lon};
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        return null;
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        // A skip stores null; otherwise an unreadable or out-of-range entry also stores null.
        result.setResult(skipped ? null : readLocation());
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        return readLocation() != null ? BodyAnswer.VALID : BodyAnswer.INVALID;
    }
}
