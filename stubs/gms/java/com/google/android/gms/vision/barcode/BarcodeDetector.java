// Stand-in for Google Play services vision (com.google.android.gms.vision): the camera barcode detector needs the Play services app on a device.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

/**
 * Decoding camera frames is the device's part: a test hands the decoded text of a frame to
 * receiveFrame, which passes it on to the processor as a detected Barcode.
 */
public class BarcodeDetector extends Detector<Barcode> {
    private static BarcodeDetector lastBuilt;

    private BarcodeDetector() {
    }

    /** Detects one camera frame whose code decodes to text; null is a frame without a code. */
    public void receiveFrame(String text) {
        SparseArray<Barcode> items = new SparseArray<>();
        if (text != null) {
            Barcode barcode = new Barcode();
            barcode.displayValue = text;
            items.put(0, barcode);
        }
        deliver(items);
    }

    /** The detector built last (test hook: the app keeps it in a local variable). */
    public static BarcodeDetector getLastBuilt() {
        return lastBuilt;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            lastBuilt = new BarcodeDetector();
            return lastBuilt;
        }
    }
}
