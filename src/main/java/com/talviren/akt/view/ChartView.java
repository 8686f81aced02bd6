/*
 * Draws a Y axis with five value labels and hosts one inner LineChartView that draws a
 * horizontally scrollable line chart of LineData points. onMeasure makes the height two thirds of
 * the width, and onSizeChanged fits the largest 3:2 drawing box into the view. The text sizes, the
 * child's base line and the child's chart height all derive from that box. onLayout places the
 * child just right of the axis. setMaxValue feeds both the axis labels and the child's value
 * scaling. The child spaces points a seventh of its width apart, scrolls to show the newest point
 * and highlights the last label.
 */
package com.talviren.akt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.talviren.akt.dto.LineData;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends ViewGroup {

    /**
     * The only child, created in the constructor; every chart setter forwards to it.
     */
    private LineChartView contentView = null;

    /**
     * Four gaps give five labels, from 0 up to maxValue.
     */
    private final int divisions = 4;

    /**
     * Starts at 100, the same as the child's dataMax, so axis labels and point heights agree until
     * setMaxValue changes both.
     */
    private int maxValue = 100;
    private String unitText = "";

    private Paint paint = new Paint();
    /**
     * Size of the 3:2 drawing box set in onSizeChanged; the box is centered in the view by
     * getPaddingWidth and getPaddingHeight.
     */
    private float drawWidth;
    private float drawHeight;
    private int lineColor = 0xFFE1E1E1;
    private int textColor = 0xFF5C5C5C;
    private Rect textBounds;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A ViewGroup skips onDraw by default, and the axis is painted there.
        setWillNotDraw(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && !isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        contentView = new LineChartView(context);
        addView(contentView);

    }

    /**
     * EXACTLY takes the spec size, AT_MOST caps the default at the spec size, and UNSPECIFIED
     * keeps the default: default 400 with AT_MOST 300 gives 300.
     */
    private int measureSize(int defaultSize, int measureSpec) {

        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    /**
     * Returns the right edge of the text bounds and reuses one Rect across calls.
     */
    private int measureTextWidth(String text, Paint paint) {
        if (textBounds == null) {
            textBounds = new Rect();
        }
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.left + textBounds.width();
    }

    private void drawAxis(Canvas canvas) {
        paint.setTextSize(getTextSizeY());
        paint.setStrokeWidth(getStrokeWidth());
        // Width of the widest label (the max plus unit), which sets the width of the label column;
        // labels are centered at half of it.
        int startX = measureTextWidth(getMaxValue() + getUnitText(), paint);
        // Baseline of the bottom label, one Y text size above the bottom of the drawing box.
        float startY = getPaddingHeight() + getDrawHeight() - getTextSizeY();
        // Drawing height minus one Y and one X text size, split into four gaps: a 540x360 box
        // gives sizes 20 and 20, so the gap is (360-20-20)/4 = 80.
        float spaceY = (getDrawHeight() - paint.getTextSize() - getTextSizeX()) / divisions;
        // Each label is rounded to a whole value, so a max not divisible by 4 still ends at the max:
        // 10 gives labels 0, 3, 5, 8, 10.
        float spaceYText = getMaxValue() / (float) divisions;
        for (int i = 0; i <= divisions; i++) {
            paint.setColor(getTextColorY());
            canvas.drawText(Math.round(spaceYText * i) + getUnitText(), startX / 2 + getPaddingWidth(), startY - i * spaceY, paint);

            paint.setColor(getLineColorY());
            // Short tick to the right of the label column, raised half a text size from the
            // baseline so it meets the middle of the label.
            canvas.drawLine(startX + getPaddingWidth() + paint.getTextSize() / 3,
                    startY - i * spaceY - paint.getTextSize() / 2,
                    startX + getPaddingWidth() + paint.getTextSize(),
                    startY - i * spaceY - paint.getTextSize() / 2,
                    paint);
        }

        paint.setColor(getLineColorY());
        // Vertical axis from the bottom tick to the top tick, stretched half a stroke at each end
        // so the ticks' ends are covered.
        canvas.drawLine(startX + getPaddingWidth() + paint.getTextSize(),
                startY - paint.getTextSize() / 2 + paint.getStrokeWidth() / 2,
                startX + getPaddingWidth() + paint.getTextSize(),
                startY - spaceY * divisions - paint.getTextSize() / 2 - paint.getStrokeWidth() / 2,
                paint);
    }

    private float getDrawHeight() {
        return drawHeight - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Width to height ratio of the drawing box, 3:2.
     */
    private float getDrawRatio() {
        return 1.5f;
    }

    private float getDrawWidth() {
        return drawWidth - getPaddingLeft() - getPaddingRight();
    }

    private int getLineColorY() {
        return lineColor;
    }

    private int getMaxValue() {
        return maxValue;
    }

    /**
     * Half of the space left above and below the drawing box, which centers the box vertically.
     */
    private float getPaddingHeight() {
        return (getHeight() - getDrawHeight()) / 2;
    }

    private float getPaddingWidth() {
        return (getWidth() - getDrawWidth()) / 2;
    }

    private float getStrokeWidth() {
        return getTextSizeY() / 10;
    }

    private int getTextColorY() {
        return textColor;
    }

    /**
     * X labels use a 27th of the drawing width and Y labels an 18th of the drawing height. With no
     * padding in a 3:2 box these match: 540/27 = 360/18 = 20.
     */
    private float getTextSizeX() {
        return getDrawWidth() / 27;
    }

    private float getTextSizeY() {
        return getDrawHeight() / 18;
    }

    private String getUnitText() {
        return unitText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing when the centering margin is larger than the box itself. Example: a
        // 300x1000 view gets a 300x200 box and a margin of (1000-200)/2 = 400 > 200, so the axis
        // is not drawn and the child is told not to draw either.
        if (getPaddingHeight() > getDrawHeight() || getPaddingWidth() > getDrawWidth()) {
            if (contentView != null) {
                contentView.setWillNotDraw(true);
            }
            return;
        }
        if (contentView != null) {
            contentView.setWillNotDraw(false);
        }

        // The paint is shared with onLayout, which changes its size and stroke, so it is reset
        // before each draw.
        paint.reset();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        drawAxis(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child starts right of the label column plus one Y text size and one stroke, which is
        // where the vertical axis line is drawn; its right edge leaves the horizontal centering
        // margin free.
        paint.setTextSize(getTextSizeY());
        paint.setStrokeWidth(getStrokeWidth());
        float xPadding = measureTextWidth(getMaxValue() + getUnitText(), paint)
                + paint.getTextSize() + paint.getStrokeWidth();

        xPadding += getPaddingWidth();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            childView.layout((int) xPadding, -getPaddingTop(), (int) (right - left - getPaddingWidth()), bottom - top - getPaddingBottom());

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, widthMeasureSpec);
        // Height defaults to two thirds of the width, so a width of 600 with an AT_MOST height of
        // 1000 measures 600x400.
        int height = measureSize((int) (width / getDrawRatio()), heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Fits the largest 3:2 box: 600x300 gives 450x300 (450 <= 600), while 300x300 gives
        // 300x200 because 450 exceeds the width.
        if ((h * getDrawRatio()) <= w) {
            drawWidth = h * getDrawRatio();
            drawHeight = h;
        } else {
            drawHeight = w / getDrawRatio();
            drawWidth = drawHeight * getDrawRatio();
        }

        if (contentView != null) {
            // baseY is where value 0 is drawn in the child and chartHeight is the span up to the
            // max. With no padding and equal text sizes, baseY lands on the 0 tick and baseY minus
            // chartHeight lands on the top tick.
            contentView.setChartBounds(getPaddingHeight() + getDrawHeight() - getTextSizeX() - getTextSizeY() / 2 + getPaddingBottom(),
                    getDrawHeight() - getTextSizeX() - getTextSizeY());

            contentView.setTextSize(getTextSizeX());
        }
    }

    public void setDataList(List<LineData> dataList) {
        // The child keeps this list object itself; an empty list is ignored and null clears the
        // chart.
        contentView.setData(dataList);
    }

    public void setLineColor(int color) {
        if (contentView != null) {
            contentView.setLineColor(color);
        }
    }

    /**
     * Returns early on an unchanged value; otherwise the axis labels and the child's point scaling
     * change together.
     */
    public void setMaxValue(int maxValue) {
        if (this.maxValue == maxValue) {
            return;
        }

        this.maxValue = maxValue;
        contentView.setDataMax(getMaxValue());
        invalidate();
    }

    public void setTextColorNormalX(int color) {

        if (contentView != null) {
            contentView.setNormalColor(color);
        }
    }

    /**
     * Sets the color of the last X label; setTextColorNormalX sets the color of all the others.
     */
    public void setTextColorSeletorX(int color) {

        if (contentView != null) {
            contentView.setHighlightColor(color);
        }
    }

    public void setUnitText(String unitText) {
        // A null unit is ignored, so the old unit stays.
        if (unitText == null || unitText.equals(this.unitText)) {
            return;
        }
        this.unitText = unitText;
        invalidate();
    }

    /**
     * Plots one point per stepWidth, with its label under baseY. It scrolls horizontally between 0
     * and scrollLimit by drag or fling.
     */
    private class LineChartView extends View {
        /**
         * Makes VelocityTracker report pixels per second.
         */
        private final int velocityUnits = 1000;
        private List<LineData> dataList = new ArrayList<LineData>();
        private float textSize = 48;
        private float baseY;
        private float touchDownX;
        private VelocityTracker velocityTracker;
        private final Scroller scroller;
        /**
         * Largest allowed scrollX, the full data width minus the visible width. It is negative
         * when all points fit, and touch scrolling is then off.
         */
        private int scrollLimit;
        private int dataMax = 100;
        private int normalColor = 0xFF666666;
        private int highlightColor = 0xFFFB5191;
        private float chartHeight;
        private int lineColor = 0xFFFB5191;

        /**
         * Fill gradient stops built from lineColor, running from the middle of the view to the
         * bottom; setLineColor rebuilds them.
         */
        private int[] gradientColors = {(0x33 << 24) + lineColor,
                (0x1a << 24) + lineColor, (0x05 << 24) + lineColor};

        private Paint paint = new Paint();
        private Path path = new Path();
        private LinearGradient gradient;
        /**
         * Lets onDraw jump to the newest points once, the first time the data overflows, because
         * setData may run before the view has a width.
         */
        private boolean firstDraw = true;

        public LineChartView(Context context) {
            this(context, null);
        }

        public LineChartView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            scroller = new Scroller(context);

            // In the layout preview, shows ten points labeled 00:00 to 00:09 with random values
            // between 5 and 90.
            if (isInEditMode()) {
                List<LineData> dataList = new ArrayList<LineData>();
                for (int i = 0; i < 10; i++) {
                    LineData item = new LineData();
                    if (i < 10) {
                        item.setDate("00:0" + i);
                    } else {
                        item.setDate("00:" + i);
                    }

                    item.setData((float) (Math.random() * 85) + 5);
                    dataList.add(item);

                }
                setData(dataList);
            }
        }

        private int getDataMax() {
            return dataMax;
        }

        private float getLabelSize() {
            return textSize;
        }

        private float getBaseY() {
            return baseY;
        }

        private float getChartHeight() {
            return chartHeight;
        }

        private int getStrokeColor() {
            return lineColor;
        }

        private int getHighlightColor() {
            return highlightColor;
        }

        private int getNormalColor() {
            return normalColor;
        }

        private void scrollByDelta(int dx) {
            // Clamps to 0..scrollLimit: with a limit of 200, a scrollX of 150 and dx 100 end at
            // 200.
            int offsetX = getScrollX() + dx;
            offsetX = offsetX < 0 ? 0 : offsetX;
            offsetX = offsetX > scrollLimit ? scrollLimit : offsetX;
            scrollTo(offsetX, 0);
        }

        private float getContentWidth() {
            return getWidth() - getPaddingLeft() - getPaddingRight();
        }

        private float getContentHeight() {
            return getHeight() - getPaddingTop() - getPaddingBottom();
        }

        private float getStepWidth() {
            // Seven steps fill the visible width, so seven points show at once.
            return getContentWidth() / 7;

        }

        public void setTextSize(float size) {
            if (textSize != size) {
                textSize = size;
                invalidate();
            }
        }

        public void setChartBounds(float baseY, float chartHeight) {
            if (this.baseY != baseY || this.chartHeight != chartHeight) {
                this.baseY = baseY;
                this.chartHeight = chartHeight;
                invalidate();
            }
        }

        public void setDataMax(int dataMax) {
            if (this.dataMax == dataMax) {
                return;
            }
            this.dataMax = dataMax;
            invalidate();
        }

        protected void fitTextSize(String text, Paint paint, float targetWidth) {
            // Shrinks by 0.2 until the text fits, stopping once the size is 1 or below.
            while (paint.measureText(text) > targetWidth && paint.getTextSize() > 1) {
                paint.setTextSize(paint.getTextSize() - 0.2f);
            }
        }

        public boolean setData(List<LineData> dataList) {
            // Null clears the data and scrolls back to 0, since scrollByDelta(0) clamps into 0..0.
            if (dataList == null) {
                this.dataList.clear();
                scrollLimit = 0;
                scrollByDelta(scrollLimit);
                invalidate();
                return false;
            }
            // An empty list leaves the current data and scroll untouched.
            if (dataList.isEmpty()) {
                return false;
            }

            this.dataList = dataList;
            // Content width 700 gives a step of 100, so 10 points give a limit of 1000 - 700 =
            // 300, and the view scrolls there to show the newest point.
            scrollLimit = (int) (getStepWidth() * dataList.size() - getContentWidth());
            if (scrollLimit > 0) {
                scrollByDelta(scrollLimit);
            }

            invalidate();
            return true;
        }

        public boolean setHighlightColor(int textColor) {
            if (highlightColor != textColor) {
                highlightColor = textColor;
                invalidate();
                return true;
            }
            return false;
        }

        public boolean setNormalColor(int textColor) {
            if (normalColor != textColor) {
                normalColor = textColor;
                invalidate();
                return true;
            }
            return false;
        }

        @Override
        public void computeScroll() {
            // Advances a fling started by flingScroll and posts another invalidate while the
            // position keeps changing.
            if (scroller.computeScrollOffset()) {
                int oldX = getScrollX();
                int x = scroller.getCurrX();
                scrollTo(x, 0);
                if (oldX != x) {
                    onScrollChanged(x, 0, oldX, 0);
                    postInvalidate();
                }
            }
        }

        public boolean setLineColor(int color) {
            if (lineColor == color) {
                return false;
            }
            lineColor = color;
            gradientColors = new int[]{(0x33 << 24) + lineColor,
                    (0x1a << 24) + lineColor, (0x05 << 24) + lineColor};
            // Cleared so onDraw builds a new gradient with the new colors.
            gradient = null;
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (dataList.isEmpty()) {
                return;
            }
            path.reset();

            paint.reset();
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);

            paint.setTextSize(getLabelSize());

            final float baseY = getBaseY();
            float stepWidth = getStepWidth();
            // Pixels per data unit: a chart height of 300 with dataMax 100 gives 3, so a value of
            // 50 is drawn 150 px above baseY.
            float scale = getChartHeight() / getDataMax();

            // Point radius is a 15th of the step, and the line is a third of that radius.
            float r = stepWidth / 15;
            paint.setStrokeWidth(r / 3);

            // Only the first label is measured; the reduced size then applies to every label
            // because the paint is shared.
            fitTextSize(dataList.get(0).getDate(), paint,
                    (float) (stepWidth * 0.9));

            // Recomputed on each draw because the width may have changed since setData.
            scrollLimit = (int) (dataList.size() * stepWidth - getContentWidth());
            if (firstDraw && scrollLimit > 0) {
                firstDraw = false;
                scrollByDelta(scrollLimit);
            }
            // A single point gets only its label and a ring, with no line or fill.
            if (dataList.size() == 1) {
                paint.setColor(getNormalColor());
                String mX = dataList.get(0).getDate();
                float mY = dataList.get(0).getData();
                // Values are clamped to 0..dataMax so every point stays inside the chart.
                mY = mY < 0 ? 0 : (mY > getDataMax() ? getDataMax() : mY);
                canvas.drawText((mX == null ? "00:00" : mX), stepWidth / 2,
                        getContentHeight() - paint.getTextSize() / 2, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(getStrokeColor());
                canvas.drawCircle(stepWidth / 2, baseY - mY * scale, r, paint);
                return;
            }

            for (int i = 0; i < dataList.size(); i++) {
                String mX = dataList.get(i).getDate();
                float mY = dataList.get(i).getData();
                paint.setStyle(Paint.Style.FILL);
                // The last, newest label uses the highlight color.
                if (i == dataList.size() - 1) {
                    paint.setColor(getHighlightColor());
                } else {
                    paint.setColor(getNormalColor());
                }
                // Labels are centered in their step, one text size below baseY.
                canvas.drawText((mX == null ? "00:00" : mX), stepWidth / 2 + i
                        * stepWidth, paint.getTextSize() + baseY, paint);

                mY = mY < 0 ? 0 : (mY > getDataMax() ? getDataMax() : mY);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(getStrokeColor());
                if (i == 0) {
                    path.moveTo(stepWidth / 2 + i * stepWidth,
                            baseY - mY * scale);
                } else {
                    path.lineTo(stepWidth / 2 + i * stepWidth,
                            baseY - mY * scale);
                }
            }
            // The line is stroked before the path is closed, so the closing edges along the base
            // are never stroked.
            canvas.drawPath(path, paint);

            // Closes the path down to baseY under the last and first points, forming the area that
            // the gradient fills.
            path.lineTo(stepWidth / 2 + (dataList.size() - 1) * stepWidth, baseY);
            path.lineTo(stepWidth / 2, baseY);
            path.close();

            paint.setStyle(Paint.Style.FILL);
            // Built at the first draw, and again after a line color change, from the content height.
            if (gradient == null) {
                gradient = new LinearGradient(0, getContentHeight() / 2, 0,
                        getContentHeight(), gradientColors, null,
                        Shader.TileMode.CLAMP);
            }
            paint.setShader(gradient);
            canvas.drawPath(path, paint);

            paint.setShader(null);
            // Points are drawn last, as a white disc with a ring, so they cover the line joints
            // and the fill.
            for (int i = 0; i < dataList.size(); i++) {
                float mY = dataList.get(i).getData();
                mY = mY < 0 ? 0 : (mY > getDataMax() ? getDataMax() : mY);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFFFFFFF);
                canvas.drawCircle(stepWidth / 2 + i * stepWidth, baseY - mY
                        * scale, r, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(getStrokeColor());
                canvas.drawCircle(stepWidth / 2 + i * stepWidth, baseY - mY
                        * scale, r, paint);
            }

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // When all points fit there is nothing to scroll, so touches go to the default
            // handler.
            if (scrollLimit < 0) {
                return super.onTouchEvent(event);
            }
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            final float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }
                    touchDownX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // deltaX is positive when the finger moves left, which scrolls toward newer
                    // points; each move is clamped to 0..scrollLimit.
                    final float deltaX = touchDownX - x;
                    touchDownX = x;
                    if ((int) deltaX < 0) {
                        if (getScrollX() > 0) {
                            scrollByDelta((int) deltaX);
                        }
                    } else if ((int) deltaX > 0) {
                        int maxDelta = scrollLimit - getScrollX();

                        if (maxDelta > 0) {
                            scrollByDelta(Math.min(maxDelta, (int) deltaX));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The fling goes against the finger's velocity and starts only above the
                    // platform's minimum fling velocity.
                    velocityTracker.computeCurrentVelocity(velocityUnits);
                    int initVelocity = (int) velocityTracker.getXVelocity();

                    if ((Math.abs(initVelocity)) > ViewConfiguration.getMinimumFlingVelocity()) {
                        flingScroll(-initVelocity);
                    }
                    // The tracker is released after each gesture and obtained again on the next
                    // touch.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

        private void flingScroll(int velocityX) {
            // Flings within 0..scrollLimit; invalidate leads to computeScroll, which moves the
            // view frame by frame.
            scroller.fling(getScrollX(), 0, velocityX, 0, 0, scrollLimit, 0, 0);

            invalidate();
        }

    }
}
