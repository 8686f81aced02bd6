package com.talviren.akt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A horizontal ruler for picking a value: a mark for every step from the minimum to the maximum,
 * a middle-length mark every 5 steps and a long mark with its value every 10, under a fixed
 * indicator line in the centre. Dragging or flinging moves the marks; when they stop, the value
 * snaps to the nearest step. The listener hears each new step value while the ruler moves.
 */
public class DecimalScaleRulerView extends View {

    private static final int MARK_COLOR = 0xFF999999;
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int INDICATOR_COLOR = 0xFF0091D7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker = null;
    private float lastX;

    /**
     * Sizes in px, set by setParam.
     */
    private float itemSpacing;
    private float maxLineHeight;
    private float middleLineHeight;
    private float minLineHeight;
    private float textMarginTop;
    private float textSize;

    private float minValue = 0;
    private float maxValue = 100;
    private int step = 1;
    /**
     * Distance in px from the minimum's mark to the point under the indicator.
     */
    private float offset = 0;
    private float lastValue = 0;
    private ValueChangeListener listener;

    public DecimalScaleRulerView(Context context) {
        this(context, null);
    }

    public DecimalScaleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        paint.setTextAlign(Paint.Align.CENTER);
        setParam(10, 32, 24, 14, 9, 12);
    }

    /**
     * @param itemSpacing      gap between two marks, in dp
     * @param maxLineHeight    height of the mark every 10 steps, in dp
     * @param middleLineHeight height of the mark every 5 steps, in dp
     * @param minLineHeight    height of the other marks, in dp
     * @param textMarginTop    gap between the long marks and their values, in dp
     * @param textSize         size of the values, in sp
     */
    public void setParam(int itemSpacing, int maxLineHeight, int middleLineHeight, int minLineHeight,
                         int textMarginTop, int textSize) {
        float density = getResources().getDisplayMetrics().density;
        this.itemSpacing = itemSpacing * density;
        this.maxLineHeight = maxLineHeight * density;
        this.middleLineHeight = middleLineHeight * density;
        this.minLineHeight = minLineHeight * density;
        this.textMarginTop = textMarginTop * density;
        this.textSize = textSize * getResources().getDisplayMetrics().scaledDensity;
        requestLayout();
        invalidate();
    }

    /**
     * Shows defaultValue under the indicator without telling the listener.
     *
     * @param step value between two marks
     */
    public void initViewParam(float defaultValue, float minValue, float maxValue, int step) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        lastValue = Math.max(minValue, Math.min(maxValue, defaultValue));
        scroller.forceFinished(true);
        offset = (lastValue - minValue) / step * itemSpacing;
        invalidate();
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    private float maxOffset() {
        return (maxValue - minValue) / step * itemSpacing;
    }

    /**
     * Moves the ruler and reports the step now under the indicator if it is a new one.
     */
    private void moveTo(float newOffset) {
        offset = Math.max(0, Math.min(maxOffset(), newOffset));
        float value = Math.min(maxValue, minValue + Math.round(offset / itemSpacing) * step);
        if (value != lastValue) {
            lastValue = value;
            if (listener != null) {
                listener.onValueChange(value);
            }
        }
        invalidate();
    }

    private void snapToStep() {
        moveTo(Math.round(offset / itemSpacing) * itemSpacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (maxLineHeight + textMarginTop + textSize * 1.3f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float top = getPaddingTop();
        int lastMark = (int) ((maxValue - minValue) / step);
        // Only the marks within half a width of the indicator are drawn.
        int first = Math.max(0, (int) Math.floor((offset - centerX) / itemSpacing));
        int last = Math.min(lastMark, (int) Math.ceil((offset + centerX) / itemSpacing));

        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        paint.setTextSize(textSize);
        for (int i = first; i <= last; i++) {
            float x = centerX + i * itemSpacing - offset;
            float lineHeight = i % 10 == 0 ? maxLineHeight : i % 5 == 0 ? middleLineHeight : minLineHeight;
            paint.setColor(MARK_COLOR);
            canvas.drawLine(x, top, x, top + lineHeight, paint);
            if (i % 10 == 0) {
                paint.setColor(TEXT_COLOR);
                canvas.drawText(String.valueOf((int) (minValue + i * step)), x,
                        top + maxLineHeight + textMarginTop + textSize, paint);
            }
        }

        paint.setColor(INDICATOR_COLOR);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        canvas.drawLine(centerX, top, centerX, top + maxLineHeight, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                // Keeps a scrolling parent from taking the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(offset + lastX - event.getX());
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling((int) offset, 0, -velocity, 0, 0, (int) maxOffset(), 0, 0);
                    invalidate();
                } else {
                    snapToStep();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX());
            if (scroller.isFinished()) {
                snapToStep();
            }
        }
    }

    public interface ValueChangeListener {
        /**
         * @param value the step value now under the indicator
         */
        void onValueChange(float value);
    }
}
