/*
 * Supplies the image capture action to CaptureStepLayout and turns the returned bitmap into the
 * Base64 text that the base class stores in shared preferences.
 */
package de.zaltafen.sensqdroid.TalbeRia.Layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Takes a photo; the camera app returns it as the bitmap extra "data", stored as JPEG.
 */
public class PhotoStepLayout extends CaptureStepLayout {

    public PhotoStepLayout(Context context) {
        super(context);
    }

    @Override
    protected String getCaptureAction() {
        return MediaStore.ACTION_IMAGE_CAPTURE;
    }

    @Override
    protected String encode(Intent data) {
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is compressed in memory to JPEG at quality 90, and the bytes are
        // Base64-encoded with default flags, which insert line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
