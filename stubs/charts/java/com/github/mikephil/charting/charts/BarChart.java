// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), which no registry here serves: a bar chart view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** One bar per entry at its x index, its height scaled to the largest value, its value on top. */
public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the bars, their values and the x labels are drawn, unlike MPAndroidChart, whose bar
     * chart also draws axes, grid lines and a legend by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        BarDataSet set = data.getDataSet();
        List<String> labels = data.getXVals();
        List<BarEntry> entries = set.getYVals();
        float max = 0;
        for (BarEntry e : entries) max = Math.max(max, e.getVal());
        int slots = Math.max(labels.size(), entries.size());
        if (slots == 0) return;

        textPaint(set.getValueTextSize());
        float valueText = paint.getTextSize();
        textPaint(10);
        float labelText = paint.getTextSize();
        float top = valueText * 1.2f;
        float bottom = getHeight() - labelText * 1.5f;
        float slot = (float) getWidth() / slots;

        for (int i = 0; i < labels.size(); i++) {
            canvas.drawText(labels.get(i), slot * (i + 0.5f), getHeight() - labelText * 0.3f, paint);
        }
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float left = slot * (e.getXIndex() + 0.1f);
            float barTop = max > 0 ? bottom - (bottom - top) * e.getVal() / max : bottom;
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, barTop, left + slot * 0.8f, bottom, paint);
            textPaint(set.getValueTextSize());
            canvas.drawText(format(e.getVal()), slot * (e.getXIndex() + 0.5f), barTop - valueText * 0.2f, paint);
        }
    }
}
