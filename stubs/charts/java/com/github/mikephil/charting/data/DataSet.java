// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), which no registry here serves: the entries of one data set with its colours and value text size.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> yVals;
    private int[] colors = {0xFF8CEAFF};
    private float valueTextSize = 17f;

    protected DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** The colour of entry index; the colours repeat when there are more entries. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
