/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting.charts.CombinedChart), which is not in
 * the registries here. Not the library's code: a plain View written for this app that draws one
 * bar per slot and, over them, a line through one point per slot.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Bars and a line on the same scale. Either may be left out (null).
 */
public class CombinedChart extends BarLineChartBase {

    private float[] bars;
    private float[] line;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CombinedChart(Context context) {
        super(context);
        init();
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.GRAY);
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /** One bar per slot. Redraws. */
    public void setBarData(float[] values, int color) {
        // Takes plain values and a single bar colour, while MPAndroidChart's CombinedChart has no
        // such method and gets its bars and line through setData with a CombinedData object.
        bars = values;
        barPaint.setColor(color);
        postInvalidate();
    }

    /** One line point per slot. Redraws. */
    public void setLineData(float[] values, int color) {
        line = values;
        linePaint.setColor(color);
        postInvalidate();
    }

    /**
     * This and getLineData return the raw arrays last set, or null after clear, while the
     * library's getBarData and getLineData return BarData and LineData objects.
     */
    public float[] getBarData() {
        return bars;
    }

    public float[] getLineData() {
        return line;
    }

    @Override
    protected void clearData() {
        bars = null;
        line = null;
    }

    @Override
    protected int getSlotCount() {
        return Math.max(bars == null ? 0 : bars.length, line == null ? 0 : line.length);
    }

    @Override
    protected float getMaxValue() {
        float max = 0;
        for (float[] values : new float[][]{bars, line}) {
            if (values != null) {
                for (float v : values) {
                    max = Math.max(max, v);
                }
            }
        }
        return max;
    }

    @Override
    protected void drawData(Canvas canvas, RectF plot, float max) {
        int count = getSlotCount();
        float slotWidth = plot.width() / count;
        if (bars != null) {
            for (int i = 0; i < bars.length; i++) {
                float left = slotLeft(plot, i, count) + slotWidth * 0.2f;
                canvas.drawRect(left, plot.bottom - heightOf(plot, bars[i], max),
                        left + slotWidth * 0.6f, plot.bottom, barPaint);
            }
        }
        if (line != null) {
            float px = 0, py = 0;
            for (int i = 0; i < line.length; i++) {
                float x = slotLeft(plot, i, count) + slotWidth / 2;
                float y = plot.bottom - heightOf(plot, line[i], max);
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, linePaint);
                }
                canvas.drawCircle(x, y, linePaint.getStrokeWidth(), linePaint);
                px = x;
                py = y;
            }
        }
    }
}
