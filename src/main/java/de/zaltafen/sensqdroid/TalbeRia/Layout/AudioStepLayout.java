package de.zaltafen.sensqdroid.TalbeRia.Layout;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.TalbeRia.Step.AudioStep;
import de.zaltafen.sensqdroid.TalbeRia.Utils.AudioRecorder;
import de.zaltafen.sensqdroid.System.SharedPref;

import java.io.File;
import java.util.Calendar;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.SubmitBar;
import org.talberia.backbone.utils.FileUtils;

/**
 * Records audio for the step's duration and stores the file Base64-encoded in shared preferences.
 * The step result holds only the preference key.
 */
public class AudioStepLayout extends RelativeLayout implements StepLayout {


    private AudioStep audioStep;
    private StepResult<String> result;
    private StepCallbacks stepCallback;
    private String filename; //abs path of the audio file
    private boolean isRecordingComplete = false;
    private AudioRecorder audioRecorder;
    private CountDownTimer countDownTimer;

    public AudioStepLayout(Context context) {
        super(context);
    }

    public AudioStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialize(Step step, StepResult result) {
        this.audioStep = (AudioStep) step;
        // A missing result is replaced by a fresh one, so setDataToResult always has a result to
        // write into.
        this.result = (result != null) ? result : new StepResult<>(step);
        initializeStep();
    }

    public View getLayout() {
        return this;
    }

    /**
     * Returns true if the layout consumed the back event, false otherwise
     * @return false
     */
    public boolean isBackEventConsumed() {

        // Stops a running recording, saves the current state and then returns false, so the host
        // still performs the back navigation. Each call writes another preference entry.
        stopRecording();
        this.setDataToResult(); //result might have changed
        stepCallback.onSaveStep(StepCallbacks.ACTION_PREV, audioStep, result);

        return false;
    }

    public void setCallbacks(StepCallbacks callbacks) {
        this.stepCallback = callbacks;
    }

    private void setDataToResult() {
        result.setResult(saveFile());
    }

    private String saveFile() {
        // The key ends with Date.toString() of the current time, which has one-second resolution.
        // Saves within the same second share a key, and the later one overwrites the earlier.
        String identifier = "audiostep_audiorecord" + Calendar.getInstance().getTime().toString();
        SharedPref.writeString(getContext(), identifier, getBase64EncodedAudio());
        return identifier;
    }

    private String getBase64EncodedAudio() {

        // Returns null until the countdown has finished, and also when reading or encoding the
        // file throws.
        if(isRecordingComplete){ //encode the file with base64
            File audioFile = new File(filename);
            try {
                return Base64.encodeToString(FileUtils.readAll(audioFile), Base64.DEFAULT);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private void initializeStep() {
        LayoutInflater.from(getContext()).inflate(R.layout.audio_record_layout, this, true);

        // Set the title and text
        TextView title = findViewById(R.id.title);
        title.setText(audioStep.getTitle());
        TextView text = findViewById(R.id.summary);
        text.setText(audioStep.getText());

        final TextView countdown = findViewById(R.id.countdown);
        countdown.setText("Seconds remaining: " + audioStep.getDuration());
        final TextView countdown_title = findViewById(R.id.countdown_title);

        final Button beginButton = findViewById(R.id.begin_recording);
        beginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every recording uses the same path in the app files directory, so a new
                // recording replaces the previous file.
                filename = getContext().getFilesDir().getAbsolutePath(); //location of the audio file
                filename += "/audiorecord" + ".3gp";
                audioRecorder = new AudioRecorder();
                audioRecorder.startRecording(filename);
                beginButton.setVisibility(View.GONE);

                countdown_title.setVisibility(View.VISIBLE);

                //Countdown timer to display the remaining seconds and to stop the recording when the time elapses.
                countDownTimer = new CountDownTimer(audioStep.getDuration() * 1000, 1000) {

                    // Ticks every 1000 ms. Integer division truncates, so 4500 ms remaining shows
                    // as 4.
                    public void onTick(long millisUntilFinished) {
                        countdown.setText("Seconds remaining: " + millisUntilFinished / 1000);
                    }

                    public void onFinish() {
                        // The flag must be set before setDataToResult, otherwise no audio is
                        // encoded. The recorder is stopped before the file is read. The step then
                        // advances without user input.
                        isRecordingComplete = true;
                        audioRecorder.stopRecording();
                        setDataToResult();
                        stepCallback.onSaveStep(StepCallbacks.ACTION_NEXT, audioStep, result);
                    }
                }.start();

            }
        });

        // Set the bottom bar action buttons
        SubmitBar submitBar = findViewById(R.id.submit_bar);
        submitBar.setPositiveAction(v -> onNextClicked());
        if (audioStep.isOptional()) {
            submitBar.setNegativeTitle(R.string.rsb_step_skip);
            submitBar.setNegativeAction(v -> onSkipClicked());
        } else {
            submitBar.getNegativeActionView().setVisibility(View.GONE);
        }

    }

    private void onNextClicked() {
        // Saves whatever result currently holds. Before the countdown finishes, that is the
        // initial result, and the recording is stopped.
        stopRecording();
        stepCallback.onSaveStep(StepCallbacks.ACTION_NEXT, audioStep, result);
    }

    private void onSkipClicked() {
        // Skipping stops a running recording and passes a null result instead of the recorded one.
        stopRecording();
        if(stepCallback != null)
            stepCallback.onSaveStep(StepCallbacks.ACTION_NEXT, audioStep, null);
    }

    /** Leaving the step before the countdown ends cancels the countdown and stops the recorder. */
    private void stopRecording() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            audioRecorder.stopRecording();
        }
    }

}
