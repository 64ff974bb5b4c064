package de.zaltafen.sensqdroid.TalbeRia.Layout;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.System.SharedPref;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.SubmitBar;

/**
 * Captures a photo or video with the device's camera app and stores it Base64-encoded in shared
 * preferences; the step result holds only the preference key. The camera app is started from a
 * headless fragment of the host activity, which receives its result. As the app declares the
 * CAMERA permission, the camera app may only be started once it is granted.
 */
public abstract class CaptureStepLayout extends FrameLayout implements StepLayout {

    private Step step;
    private StepResult<String> result;
    private StepCallbacks callbacks;
    private TextView status;

    public CaptureStepLayout(Context context) {
        super(context);
    }

    /** Action of the capture intent. */
    protected abstract String getCaptureAction();

    /** Base64 of the media in the camera app's result. */
    protected abstract String encode(Intent data) throws Exception;

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.capture_step_layout, this, true);
        ((TextView) findViewById(R.id.title)).setText(step.getTitle());
        ((TextView) findViewById(R.id.summary)).setText(step.getText());
        status = findViewById(R.id.capture_status);
        if (this.result.getResult() != null) {
            status.setText(R.string.survey_captured);
        }
        findViewById(R.id.capture_button).setOnClickListener(v -> capture());

        SubmitBar submitBar = findViewById(R.id.submit_bar);
        submitBar.setPositiveAction(v -> onNextClicked());
        if (step.isOptional()) {
            submitBar.setNegativeAction(v -> callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null));
        } else {
            submitBar.getNegativeActionView().setVisibility(View.GONE);
        }
    }

    private void capture() {
        CaptureFragment fragment = new CaptureFragment();
        fragment.layout = this;
        ((Activity) getContext()).getFragmentManager().beginTransaction().add(fragment, null).commitNow();
        fragment.capture();
    }

    private void onCaptured(Intent data) {
        try {
            String key = "capturestep_" + step.getIdentifier() + System.currentTimeMillis();
            SharedPref.writeString(getContext(), key, encode(data));
            result.setResult(key);
            status.setText(R.string.survey_captured);
        } catch (Exception e) {
            Log.d("CaptureStepLayout", "capture could not be read", e);
        }
    }

    private void onNextClicked() {
        if (result.getResult() != null) {
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        } else {
            Toast.makeText(getContext(), R.string.survey_capture_first, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    /**
     * Saves the current result with ACTION_PREV, which takes the host back.
     */
    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return true;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Asks for the camera permission if needed, starts the camera app and hands its result to the
     * layout that started it, then removes itself.
     */
    public static class CaptureFragment extends Fragment {

        private CaptureStepLayout layout;

        private void capture() {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(layout.getCaptureAction()), 1);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (layout != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                capture();
            } else {
                remove();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (layout != null && resultCode == Activity.RESULT_OK && data != null) {
                layout.onCaptured(data);
            }
            remove();
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
