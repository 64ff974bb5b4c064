// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), which no registry here serves: the x labels and the data set of a chart.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<D extends DataSet<?>> {
    private final List<String> xVals;
    private final D dataSet;

    protected ChartData(List<String> xVals, D dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public D getDataSet() {
        return dataSet;
    }

    public void setValueTextSize(float size) {
        dataSet.setValueTextSize(size);
    }
}
