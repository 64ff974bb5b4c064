/*
 * Supplies the video capture action to CaptureStepLayout and turns the recorded video into Base64
 * text for the base class to store; a read failure is thrown on to onCaptured, which logs it.
 */
package de.zaltafen.sensqdroid.TalbeRia.Layout;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Records a video; the camera app returns its Uri as the result data.
 */
public class VideoStepLayout extends CaptureStepLayout {

    public VideoStepLayout(Context context) {
        super(context);
    }

    @Override
    protected String getCaptureAction() {
        return MediaStore.ACTION_VIDEO_CAPTURE;
    }

    @Override
    protected String encode(Intent data) throws Exception {
        // The whole file is copied into memory in 8192-byte chunks through the content resolver,
        // and try-with-resources closes the stream even when reading fails.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = getContext().getContentResolver().openInputStream(data.getData())) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
