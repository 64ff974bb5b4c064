// Stand-in for Google Play services vision (com.google.android.gms.vision): the camera barcode detector needs the Play services app on a device.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;

    public String displayValue;
}
