/*
 * Builds a gallery of Base64-encoded images for an image-choice step and records the value of the
 * tapped image as the step's string result. getBodyView picks the default or compact layout
 * through getViewForType, and both build on initViewDefault, which decodes each ImageChoice, sizes
 * it to a quarter of the screen height and attaches a click listener. The listener writes each
 * answer, highlighting the tapped image and resetting the others. getBodyAnswerState treats a null
 * or empty result as unanswered, and getStepResult can clear the result for a skipped step.
 */
package de.zaltafen.sensqdroid.TalbeRia.body;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.TalbeRia.Step.SensQQuestionStep;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.ImageChoiceAnswerFormat;
import de.zaltafen.sensqdroid.TalbeRia.model.ImageChoice;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.step.body.BodyAnswer;
import org.talberia.backbone.ui.step.body.StepBody;

/**
 * Creates a gallery view for multiple images to choose from.
 */
public class ImageChoiceAnswerFormatBody implements StepBody {

    /**
     * The listeners and the caller share this object: the instance passed in is kept and mutated,
     * or a fresh one is made when none was captured yet.
     */
    private StepResult<String> result;
    private SensQQuestionStep step;
    ImageView image;
    private LinearLayout imageGallery;
    private ScrollView scrollView;

    /**
     * Constructor method for this class.
     * @param step The step object from which the ImageChoiceAnswerFormat comes from.
     * @param result The already captured result.
     */
    public ImageChoiceAnswerFormatBody(Step step, StepResult result) {
        // The cast requires a SensQQuestionStep whose answer format is an ImageChoiceAnswerFormat,
        // since initViewDefault and getBodyAnswerState cast the format again.
        this.step = (SensQQuestionStep) step;

        this.result = result != null ? result : new StepResult<>(step);
    }

    @SuppressWarnings("unchecked")
    private View initViewDefault(LayoutInflater inflater, ViewGroup parent) {


        View view = inflater.inflate(R.layout.rsb_activity_image, parent, false);
        ImageChoiceAnswerFormat format = (ImageChoiceAnswerFormat) step.getAnswerFormat();

        imageGallery = view.findViewById(R.id.imageGallery);
        scrollView = view.findViewById(R.id.scrollId);

        if (format.getImageChoices().length != 0) {
            for (final ImageChoice image : format.getImageChoices()) {
                // Each choice's file holds Base64 text, which is decoded into the raw image bytes
                // that BitmapFactory reads below.
                final byte[] imageBase64 = Base64.decode(image.getFile(), Base64.DEFAULT);
                final ImageView myImageView = new ImageView(parent.getContext());
                try {
                    // If anything in this block throws, the image is logged and never added to the
                    // gallery, because addView comes later. Examples are bytes that form no
                    // bitmap, which leave bmp null, or a parent whose context is not an Activity.
                    Bitmap bmp = BitmapFactory.decodeByteArray(imageBase64, 0, imageBase64.length);
                    myImageView.setImageBitmap(bmp);
                    myImageView.setFocusable(true);

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((Activity) parent.getContext()).getWindowManager().getDefaultDisplay()
                                                    .getMetrics(displaymetrics);
                    int height = displaymetrics.heightPixels;
                    // Example: a 2000-pixel-tall screen gives a height of 500, and an 800x600
                    // bitmap then gets a width of 500*800/600 = 666 after integer division.
                    height = height/4;
                    // keep the aspect ratio of the bitmap at a quarter of the screen height
                    int width = (height * bmp.getWidth()) / bmp.getHeight();

                    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    myImageView.setLayoutParams(lp);
                    myImageView.setPadding(8,8,8,8);

                    myImageView.setBackgroundResource(R.drawable.imagechoice_background_unselected);

                    imageGallery.addView(myImageView);
                    myImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only one image is selected at a time. The tapped view gets the
                            // selected background, every other child of the gallery goes back to
                            // unselected, and the chosen image's value replaces any earlier
                            // result.
                            myImageView.setBackgroundResource(R.drawable.imagechoice_background_selected);
                            for(int i = 0; i < imageGallery.getChildCount(); i++) {
                                if (imageGallery.getChildAt(i) != myImageView){
                                    imageGallery.getChildAt(i).setBackgroundResource(R.drawable.imagechoice_background_unselected);
                                }
                            }
                            result.setResult(image.getValue());
                            Log.d("Image Body getResult", result.getResult());
                        }
                    });

                } catch(Exception e) {
                    Log.d("ImageChoice", "Bitmap could not be rendered");
                    e.printStackTrace();
                }
            }
        }
        try {
            String old = result.getResult();
            int position = Integer.valueOf(old);
        } catch (Exception e) {
            Log.d("Exception in Image Body", e.getMessage());
        }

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

        // The margins set here replace those initViewDefault already set, and they also reach the
        // compact view, whose root gets the same params.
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
                // Only the default and compact view types are handled; any other value throws.
                throw new IllegalArgumentException("Invalid View Type");
        }
    }

    private View initViewCompact(LayoutInflater inflater, ViewGroup parent) {
        // Builds the full default view first, so its root must be a ViewGroup. The step title is
        // then inserted as the first child, above the gallery.
        ViewGroup view = (ViewGroup) initViewDefault(inflater, parent);
        TextView title = (TextView) inflater.inflate(
                R.layout.rsb_item_text_view_title_compact, view, false);
        title.setText(step.getTitle());
        view.addView(title, 0);
        return view;
    }

    @Override
    public StepResult getStepResult(boolean skipResult) {
        // Skipping clears the answer in the same StepResult that the listeners write to, and that
        // object is returned either way.
        if (skipResult) {

            result.setResult(null);
        }
        return result;
    }

    @Override
    public BodyAnswer getBodyAnswerState() {
        ImageChoiceAnswerFormat answerFormat = (ImageChoiceAnswerFormat) step.getAnswerFormat();
        // A null or empty result makes the step INVALID, as happens before any image is tapped
        // when there is no earlier answer.
        if (!answerFormat.isAnswerValid(result.getResult())) {
            return BodyAnswer.INVALID;
        }
        return BodyAnswer.VALID;
    }
}
