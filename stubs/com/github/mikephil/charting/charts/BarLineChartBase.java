/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting.charts.BarLineChartBase), which is
 * not in the registries here. Not the library's code: a plain View written for this app, holding
 * what CombinedChart and BarChart share (labels along the bottom, axes, the "no data" text).
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A chart of equal slots side by side, one per x label, scaled from 0 to the largest value shown.
 * Subclasses draw their data into the plot area; this class draws the frame around it.
 */
public abstract class BarLineChartBase extends View {

    private String[] xLabels = new String[0];
    private String noDataText = "No chart data available.";
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
    }

    /** One label per slot, left to right. Redraws. */
    public void setXLabels(String[] labels) {
        xLabels = labels == null ? new String[0] : labels;
        postInvalidate();
    }

    public String[] getXLabels() {
        return xLabels;
    }

    /** Shown instead of the chart while there is no data. */
    public void setNoDataText(String text) {
        noDataText = text;
        postInvalidate();
    }

    /** Removes the data and the labels. Redraws. */
    public void clear() {
        xLabels = new String[0];
        clearData();
        postInvalidate();
    }

    protected abstract void clearData();

    /** Number of slots the data fills; 0 means no data. */
    protected abstract int getSlotCount();

    /** Largest value to fit in the plot area. */
    protected abstract float getMaxValue();

    /** Draws the data into plot, where a value v is (v / max) of the height up from the bottom. */
    protected abstract void drawData(Canvas canvas, RectF plot, float max);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int slots = getSlotCount();
        if (slots == 0) {
            float w = textPaint.measureText(noDataText);
            canvas.drawText(noDataText, (getWidth() - w) / 2, getHeight() / 2f, textPaint);
            return;
        }
        float max = getMaxValue();
        if (max <= 0) {
            max = 1;
        }
        String maxLabel = formatValue(max);
        float textHeight = textPaint.getTextSize();
        plot.set(getPaddingLeft() + textPaint.measureText(maxLabel) + textHeight / 2,
                getPaddingTop() + textHeight,
                getWidth() - getPaddingRight() - textHeight / 2,
                getHeight() - getPaddingBottom() - textHeight * 1.5f);
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, axisPaint);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, axisPaint);
        canvas.drawText(maxLabel, getPaddingLeft(), plot.top + textHeight / 2, textPaint);
        canvas.drawText("0", getPaddingLeft(), plot.bottom, textPaint);

        // Labels that would run into each other are thinned out to every step-th one.
        int labels = Math.min(xLabels.length, slots);
        float slotWidth = plot.width() / slots;
        float widest = 0;
        for (int i = 0; i < labels; i++) {
            widest = Math.max(widest, textPaint.measureText(xLabels[i]));
        }
        int step = Math.max(1, (int) Math.ceil((widest + textHeight / 2) / slotWidth));
        for (int i = 0; i < labels; i += step) {
            float w = textPaint.measureText(xLabels[i]);
            canvas.drawText(xLabels[i], plot.left + slotWidth * (i + 0.5f) - w / 2,
                    plot.bottom + textHeight * 1.2f, textPaint);
        }
        drawData(canvas, plot, max);
    }

    private static String formatValue(float v) {
        return v >= 10 ? String.valueOf(Math.round(v)) : String.format(java.util.Locale.US, "%.1f", v);
    }

    /** Left edge of slot i of count slots in plot. */
    protected static float slotLeft(RectF plot, int i, int count) {
        return plot.left + plot.width() * i / count;
    }

    /** Height in the plot for value v. */
    protected static float heightOf(RectF plot, float v, float max) {
        return plot.height() * Math.max(0, Math.min(v, max)) / max;
    }
}
