// Stand-in for MPAndroidChart v2 (com.github.mikephil.charting), which no registry here serves: a view that keeps its data and draws it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

import java.util.Locale;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected T data;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    // The chart is drawn at once in full; the animation duration is not used.
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Sets the paint for text of size dp in black. */
    protected void textPaint(float dp) {
        paint.setColor(0xFF000000);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp * getResources().getDisplayMetrics().density);
    }

    protected static String format(float value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
