/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting.charts.BarChart), which is not in the
 * registries here. Not the library's code: a plain View written for this app that draws stacked
 * bars, one per slot.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Stacked bars: slot i is values[i][0] at the bottom, values[i][1] on top of it, and so on, each
 * part in its own colour.
 */
public class BarChart extends BarLineChartBase {

    private float[][] stacks;
    private int[] colors;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** values[slot][part]; colors[part]. Redraws. */
    public void setStackedData(float[][] values, int[] colors) {
        this.stacks = values;
        this.colors = colors;
        postInvalidate();
    }

    public float[][] getStackedData() {
        return stacks;
    }

    @Override
    protected void clearData() {
        stacks = null;
        colors = null;
    }

    @Override
    protected int getSlotCount() {
        return stacks == null ? 0 : stacks.length;
    }

    @Override
    protected float getMaxValue() {
        float max = 0;
        for (float[] stack : stacks) {
            float sum = 0;
            for (float v : stack) {
                sum += v;
            }
            max = Math.max(max, sum);
        }
        return max;
    }

    @Override
    protected void drawData(Canvas canvas, RectF plot, float max) {
        int count = stacks.length;
        float slotWidth = plot.width() / count;
        for (int i = 0; i < count; i++) {
            float left = slotLeft(plot, i, count) + slotWidth * 0.2f;
            float below = 0;
            for (int j = 0; j < stacks[i].length; j++) {
                barPaint.setColor(colors[j % colors.length]);
                float bottom = plot.bottom - heightOf(plot, below, max);
                below += stacks[i][j];
                float top = plot.bottom - heightOf(plot, below, max);
                canvas.drawRect(left, top, left + slotWidth * 0.6f, bottom, barPaint);
            }
        }
    }
}
