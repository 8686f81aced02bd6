package com.alnevan.aktwear.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.alnevan.aktwear.R;

/**
 * Draws three centred text lines and a ring of 180 radial ticks. The ticks are painted bottomTint
 * for the track and progressTint for the fraction progress/max, starting at 12 o'clock and running
 * clockwise.
 */
public class TargetProgressView extends View {

    private String firstLineStr;

    private String secondLineStr;

    private String thirdLineStr;


    private float firstLineTextSize = 0;

    private float secondLineTextSize = 0;

    private float thirdLineTextSize = 0;

    private float mTextWidth1;
    private float mTextWidth2;
    private float mTextWidth3;
    private float mTextHeight1;
    private float mTextHeight2;
    private float mTextHeight3;

    private int textColor = Color.RED;

    private TextPaint mTextPaint1;
    private TextPaint mTextPaint2;
    private TextPaint mTextPaint3;

    private Drawable mExampleDrawable;
    private int max = 8000;
    private int progress = 1000;
    private int progressTint = Color.GREEN;
    private int bottomTint = Color.GRAY;
    private final int divisions = 180;
    /**
     * Holds four floats per tick (start x, start y, end x, end y), 720 in all. The progress loop
     * stops at this length.
     */
    private final float linesPoints[] = new float[divisions * 4];

    public TargetProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public TargetProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TargetProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.TargetProgressView, defStyle, 0);

        // An absent string attribute yields null, which Paint.measureText and drawText reject, so
        // such a line starts empty.
        firstLineStr = a.getString(
                R.styleable.TargetProgressView_FirstLineStr);
        secondLineStr = a.getString(
                R.styleable.TargetProgressView_SecondLineStr);
        thirdLineStr = a.getString(
                R.styleable.TargetProgressView_ThirdLineStr);
        if (firstLineStr == null) firstLineStr = "";
        if (secondLineStr == null) secondLineStr = "";
        if (thirdLineStr == null) thirdLineStr = "";
        textColor = a.getColor(
                R.styleable.TargetProgressView_TextColor,
                textColor);
        progress = a.getInt(
                R.styleable.TargetProgressView_Progress,
                progress);
        max = a.getInt(
                R.styleable.TargetProgressView_Max,
                max);
        progressTint = a.getColor(
                R.styleable.TargetProgressView_ProgressTint,
                progressTint);
        bottomTint = a.getColor(
                R.styleable.TargetProgressView_BottomTint,
                bottomTint);
        // Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
        // values that should fall on pixel boundaries.
        firstLineTextSize = a.getDimension(
                R.styleable.TargetProgressView_FirstLineTextSize,
                firstLineTextSize);
        secondLineTextSize = a.getDimension(
                R.styleable.TargetProgressView_SecondLineTextSize,
                secondLineTextSize);
        thirdLineTextSize = a.getDimension(
                R.styleable.TargetProgressView_ThirdLineTextSize,
                thirdLineTextSize);

        if (a.hasValue(R.styleable.TargetProgressView_exampleDrawable)) {
            mExampleDrawable = a.getDrawable(
                    R.styleable.TargetProgressView_exampleDrawable);
            mExampleDrawable.setCallback(this);
        }

        // This returns the TypedArray for reuse, so all reads must precede it.
        a.recycle();

        // Set up a default TextPaint object
        mTextPaint1 = new TextPaint();
        mTextPaint1.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint1.setTextAlign(Paint.Align.CENTER);
        mTextPaint2 = new TextPaint();
        mTextPaint2.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint2.setTextAlign(Paint.Align.CENTER);
        mTextPaint3 = new TextPaint();
        mTextPaint3.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint3.setTextAlign(Paint.Align.CENTER);

        // Update TextPaint and text measurements from attributes
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Each string must be non-null because Paint.measureText rejects null. It ends with
     * invalidate(), so a setter's change shows at once.
     */
    private void invalidateTextPaintAndMeasurements() {
        mTextPaint1.setTextSize(firstLineTextSize);
        mTextPaint1.setColor(textColor);
        mTextWidth1 = mTextPaint1.measureText(firstLineStr);
        mTextHeight1 = mTextPaint1.getFontMetrics().bottom;
        mTextPaint2.setTextSize(secondLineTextSize);
        mTextPaint2.setColor(textColor);
        mTextWidth2 = mTextPaint2.measureText(secondLineStr);
        mTextHeight2 = mTextPaint2.getFontMetrics().bottom;
        mTextPaint3.setTextSize(thirdLineTextSize);
        mTextPaint3.setColor(textColor);
        mTextWidth3 = mTextPaint3.measureText(thirdLineStr);
        mTextHeight3 = mTextPaint3.getFontMetrics().bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // TODO: consider storing these as member variables to reduce
        // allocations per draw cycle.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        // Baselines sit at 5/16, 1/2 and 11/16 of the height, offset by each bottom metric. With a
        // height of 320 they are 100 + h1, 160 + h2/2 and 220 − h3.
        canvas.drawText(firstLineStr, getWidth() / 2, getHeight() * 5 / 16 + mTextHeight1, mTextPaint1);
        canvas.drawText(secondLineStr, getWidth() / 2, (getHeight() + mTextHeight2) / 2, mTextPaint2);
        canvas.drawText(thirdLineStr, getWidth() / 2, getHeight() * 11 / 16 - mTextHeight3, mTextPaint3);

        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3f);

        // Ticks are 30 px long, measured inward from the outer radius.
        int length = 30;
        double radiusOut = 0;
        // Half the smaller content side, using integer division: a content width of 201 gives 100.
        if (contentWidth < contentHeight) {
            radiusOut = contentWidth / 2;
        } else {
            radiusOut = contentHeight / 2;
        }
        double radiusIn = (radiusOut - length);

        // Track ticks are drawn first so the progress ticks paint over them.
        paint.setColor(bottomTint);

        // Two degrees per division, so the ticks cover the full circle
        double plusRate = 0.03490658503988659;
        // Angle π puts toPolar at the top of the circle (sin π = 0, cos π = −1, and y grows
        // downward). Subtracting the step each time moves clockwise, and after 180 steps the angle
        // has dropped by 2π.
        double currRate = Math.PI;
        for (int index = 0; index < divisions; index++) {
            float[] pStart = toPolar(currRate, radiusOut);
            linesPoints[index * 4] = pStart[0];
            linesPoints[index * 4 + 1] = pStart[1];
            float[] pEnd = toPolar(currRate, radiusIn);
            linesPoints[index * 4 + 2] = pEnd[0];
            linesPoints[index * 4 + 3] = pStart[1];
            currRate -= plusRate;

            //绘制刻度
            canvas.drawLine(pStart[0], pStart[1], pEnd[0], pEnd[1], paint);

        }

        paint.setColor(progressTint);
        // Guards the division below. With max 0 only the track is drawn.
        if (max != 0) {
            // Restarts at the top so the progress ticks land exactly on the first track ticks.
            currRate = Math.PI;
            // Integer arithmetic truncates: progress 1000 of max 8000 gives 1000 * 180 / 8000 = 22
            // ticks. Progress at or above max gives 180 or more, and negative progress gives none.
            // The product exceeds int range once progress passes 11,930,464.
            int dataIndex = progress * divisions / max;
            for (int index = 0; index < dataIndex; index++) {
                float[] pStart = toPolar(currRate, radiusOut);
                int pointIndex = index * 4;
                // Caps the lit ticks at 180 when progress exceeds max, keeping the index inside
                // linesPoints.
                if (pointIndex >= linesPoints.length) {
                    break;
                }
                linesPoints[pointIndex] = pStart[0];
                linesPoints[pointIndex + 1] = pStart[1];
                float[] pEnd = toPolar(currRate, radiusIn);
                linesPoints[pointIndex + 2] = pEnd[0];
                linesPoints[pointIndex + 3] = pStart[1];
                currRate -= plusRate;

                //绘制刻度
                canvas.drawLine(pStart[0], pStart[1], pEnd[0], pEnd[1], paint);

            }
        }
    }

    /**
     * Converts an angle and a length into view coordinates around the centre of the full view,
     * ignoring padding. Because x uses sin and y uses cos, angle 0 points straight down and π
     * straight up. On a 200×200 view, angle π with length 100 gives (100, 0).
     */
    private float[] toPolar(double rate, double length) {
        // Integer division happens before widening to double, so a width of 201 centres at 100.
        double cX = getWidth() / 2;
        double cY = getHeight() / 2;
        float[] out = new float[2];
        out[0] = (float) (cX + length * Math.sin(rate));
        out[1] = (float) (cY + length * Math.cos(rate));
        return out;
    }

    /**
     * Gets the example string attribute value.
     *
     * @return The example string attribute value.
     */
    public String getFirstLineStr() {
        return firstLineStr;
    }

    /**
     * Sets the view's example string attribute value. In the example view, this string
     * is the text to draw.
     *
     * @param firstLineStr The example string attribute value to use.
     */
    public void setFirstLineStr(String firstLineStr) {
        this.firstLineStr = firstLineStr;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example string attribute value.
     *
     * @return The example string attribute value.
     */
    public String getSecondLineStr() {
        return secondLineStr;
    }

    /**
     * Sets the view's example string attribute value. In the example view, this string
     * is the text to draw.
     *
     * @param secondLineStr The example string attribute value to use.
     */
    public void setSecondLineStr(String secondLineStr) {
        this.secondLineStr = secondLineStr;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example string attribute value.
     *
     * @return The example string attribute value.
     */
    public String getThirdLineStr() {
        return thirdLineStr;
    }

    /**
     * Sets the view's example string attribute value. In the example view, this string
     * is the text to draw.
     *
     * @param thirdLineStr The example string attribute value to use.
     */
    public void setThirdLineStr(String thirdLineStr) {
        this.thirdLineStr = thirdLineStr;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example dimension attribute value.
     *
     * @return The example dimension attribute value.
     */
    public float getFirstLineTextSize() {
        return firstLineTextSize;
    }

    /**
     * Sets the view's example dimension attribute value. In the example view, this dimension
     * is the font size.
     *
     * @param firstLineTextSize The example dimension attribute value to use.
     */
    public void setFirstLineTextSize(float firstLineTextSize) {
        this.firstLineTextSize = firstLineTextSize;
        invalidateTextPaintAndMeasurements();
    }

    public float getSecondLineTextSize() {
        return secondLineTextSize;
    }

    public void setSecondLineTextSize(float secondLineTextSize) {
        this.secondLineTextSize = secondLineTextSize;
        invalidateTextPaintAndMeasurements();
    }

    public float getThirdLineTextSize() {
        return thirdLineTextSize;
    }

    public void setThirdLineTextSize(float thirdLineTextSize) {
        this.thirdLineTextSize = thirdLineTextSize;
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Gets the example color attribute value.
     *
     * @return The example color attribute value.
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Sets the view's example color attribute value. In the example view, this color
     * is the font color.
     *
     * @param textColor The example color attribute value to use.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidateTextPaintAndMeasurements();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A max of 0 leaves only the track ticks drawn.
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Not clamped; any value at or above max lights the whole ring.
        this.progress = progress;
        invalidate();
    }

    public int getProgressTint() {
        return progressTint;
    }

    public void setProgressTint(int progressTint) {
        this.progressTint = progressTint;
        invalidate();
    }

    public int getBottomTint() {
        return bottomTint;
    }

    public void setBottomTint(int bottomTint) {
        this.bottomTint = bottomTint;
        invalidate();
    }

    public int getDivisions() {
        return divisions;
    }
}
