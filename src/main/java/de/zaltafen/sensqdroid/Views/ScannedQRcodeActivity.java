/*
 * Scans codes from the camera and sends the first decoded value to a RegisterStudyTask as a URL,
 * closing the screen once registration succeeds. onCreate checks the camera permission and either
 * builds the scanner through initViews and initialiseDetectorsAndSources or asks for the
 * permission, whose result handler recreates the activity so onCreate runs again. Detections
 * arrive off the UI thread and are posted to the text view's thread before a task starts. The task
 * field is shared state that lets only one registration run at a time, and callback clears it
 * after a failure so the next detection can retry.
 */
package de.zaltafen.sensqdroid.Views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Study.RegisterStudyTask;

import java.io.IOException;

public class ScannedQRcodeActivity extends AppCompatActivity implements AsyncCallback {
    Button btnAction;
    /**
     * Stays null until initialiseDetectorsAndSources runs; onPause and onResume test it to learn
     * whether the scanner was ever set up.
     */
    private CameraSource cameraSource;
    private SurfaceView surfaceView;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this activity's camera
     * request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    private TextView txtBarcodeValue;
    private String scannedValue = "";
    private boolean isEmail = false;
    private Context context;
    /**
     * Points at this activity, so the Runnable posted from the detector can hand it to
     * RegisterStudyTask.
     */
    private AsyncCallback callback;
    /**
     * While this is non-null, further detections start no new task; callback sets it back to null
     * only when registration fails.
     */
    private RegisterStudyTask task = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_study_launch);
        context = this;
        callback = this;

        //ask for permission to acces camera
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the views are not set up here; onRequestPermissionsResult
            // recreates the activity once it is granted.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            initViews();
        }
    }

    private void initViews() {
        txtBarcodeValue = findViewById(R.id.txtBarcodeValue);
        txtBarcodeValue.setText("");
        surfaceView = findViewById(R.id.surfaceView);
        initialiseDetectorsAndSources();
    }

    private void initialiseDetectorsAndSources() {

        Toast.makeText(getApplicationContext(), "Barcode scanner started", Toast.LENGTH_SHORT).show();

        // ALL_FORMATS means any barcode type is decoded, not only QR codes, and its display value
        // is sent on.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // The camera source feeds its frames to barcodeDetector, so starting the source is what
        // starts detection.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // CameraSource.start requires the camera permission, so it is checked again
                    // right before starting the preview.
                    if (ActivityCompat.checkSelfPermission(ScannedQRcodeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(ScannedQRcodeActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    // A failed start is only printed, and the preview stays empty.
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Only stops the preview here; the source itself is freed in onPause.
                cameraSource.stop();
            }
        });


        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Called on the detector's thread for each processed frame, often many times a
                // second while a code is in view.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {

                    // Posting to the text view runs the block on the UI thread, where views may be
                    // changed.
                    txtBarcodeValue.post(new Runnable() {
                        @Override
                        public void run() {

                            isEmail = false;

                            // When several codes are in view, only the first entry of the array is
                            // used.
                            scannedValue = barcodes.valueAt(0).displayValue;
                            txtBarcodeValue.setText("");
                            // Frames keep arriving while the code is held in front of the camera,
                            // so this check stops each one from starting another registration.
                            if (task == null) {
                                task = new RegisterStudyTask(callback, context);
                                task.execute(RegisterStudyTask.TYPE_URL, scannedValue);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The field keeps its released instance, so onResume can tell that a scanner existed and
        // must be rebuilt.
        if (cameraSource != null) cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A released source cannot be started again, so a new detector and source are built; this
        // is skipped while the permission request from onCreate is still pending.
        if (cameraSource != null) initialiseDetectorsAndSources();
    }

    @Override
    public void callback(Boolean success) {
        if (success) {
            Toast.makeText(context, "Registered successfully", Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            task = null;
            Toast.makeText(context, "QR-Code not valid", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only the camera permission is requested, so its result is the first entry. A request
            // that was interrupted gives no entry and counts as denied.
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast toast = Toast.makeText(context, "Sorry!!!, you can't use this app without granting permission", Toast.LENGTH_LONG);
                toast.show();
                ((Activity) context).finish();
            } else {
                // recreate runs onCreate again, and with the permission now granted it takes the
                // initViews path.
                recreate();
            }
        }
    }

}
