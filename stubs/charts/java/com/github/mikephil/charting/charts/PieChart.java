// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), which no registry here serves: a pie chart view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/** One slice per entry, its angle proportional to its value, with its value and x label. */
public class PieChart extends Chart<PieData> {

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Slices are drawn solid to the centre with no hole and no legend, unlike MPAndroidChart,
     * whose pie chart draws a centre hole and a legend by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        List<String> labels = data.getXVals();
        float total = 0;
        for (Entry e : entries) total += e.getVal();
        if (total <= 0) return;

        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = 360f * e.getVal() / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);

            double mid = Math.toRadians(angle + sweep / 2);
            float x = cx + (float) Math.cos(mid) * radius * 0.6f;
            float y = cy + (float) Math.sin(mid) * radius * 0.6f;
            textPaint(set.getValueTextSize());
            canvas.drawText(format(e.getVal()), x, y, paint);
            if (e.getXIndex() < labels.size()) {
                canvas.drawText(labels.get(e.getXIndex()), x, y + paint.getTextSize(), paint);
            }
            angle += sweep;
        }
    }
}
