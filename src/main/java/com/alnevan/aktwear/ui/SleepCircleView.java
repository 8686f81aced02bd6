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
 * Draws three horizontally centred text lines over a 1px white circle outline. Attributes come
 * from the TargetProgressView styleable, so both views accept the same XML attributes.
 */
public class SleepCircleView extends View {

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
    private final float linesPoints[] = new float[divisions * 4];

    public SleepCircleView(Context context) {
        super(context);
        init(null, 0);
    }

    public SleepCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SleepCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Loads attributes, then builds the paints. The measurement call must come last because it
     * needs both the paints and the loaded sizes and strings.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.TargetProgressView, defStyle, 0);

        // An absent string attribute yields null here, which Paint.measureText and drawText
        // reject, so such a line starts empty.
        firstLineStr = a.getString(
                R.styleable.TargetProgressView_FirstLineStr);
        secondLineStr = a.getString(
                R.styleable.TargetProgressView_SecondLineStr);
        thirdLineStr = a.getString(
                R.styleable.TargetProgressView_ThirdLineStr);
        if (firstLineStr == null) firstLineStr = "";
        if (secondLineStr == null) secondLineStr = "";
        if (thirdLineStr == null) thirdLineStr = "";
        // Each default is the field's initial value, so omitted attributes keep the values
        // declared above: red text, max 8000, progress 1000.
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
            // Registers this view as the callback so the drawable can request redraws of it.
            mExampleDrawable.setCallback(this);
        }

        // This returns the TypedArray for reuse, so every read must happen before this line.
        a.recycle();

        // Set up a default TextPaint object
        mTextPaint1 = new TextPaint();
        mTextPaint1.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Centre alignment makes the x passed to drawText the midpoint of the text, which onDraw
        // relies on.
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
     * Reapplies size and colour to all three paints and re-measures all three lines. Each string
     * must be non-null because Paint.measureText rejects null. It ends with invalidate(), so a
     * setter's change shows at once.
     */
    private void invalidateTextPaintAndMeasurements() {
        mTextPaint1.setTextSize(firstLineTextSize);
        mTextPaint1.setColor(textColor);
        mTextWidth1 = mTextPaint1.measureText(firstLineStr);
        // The font's bottom metric is the positive distance below the baseline. onDraw uses it as
        // a vertical offset.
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
        // Content size excludes padding, but only the radius uses it. The text and circle centres
        // use the full view size.
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        // Baselines sit at 5/16, 1/2 and 11/16 of the height, each nudged by its line's bottom
        // metric. With a height of 320 they are 100 + h1, 160 + h2/2 and 220 − h3. The fractions
        // use integer division, so a height of 330 gives 103 for the first line.
        canvas.drawText(firstLineStr, getWidth() / 2, getHeight() * 5 / 16 + mTextHeight1, mTextPaint1);
        canvas.drawText(secondLineStr, getWidth() / 2, (getHeight() + mTextHeight2) / 2, mTextPaint2);
        canvas.drawText(thirdLineStr, getWidth() / 2, getHeight() * 11 / 16 - mTextHeight3, mTextPaint3);

        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3f);

        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(1f);

        float radius = 0;

        // The radius is half the smaller content side, so the circle fits within the padding. The
        // division is integer before widening to float: 201 gives 100.
        if (contentWidth < contentHeight) {
            radius = contentWidth / 2;
        } else {
            radius = contentHeight / 2;
        }

        paint.setColor(Color.WHITE);
        // STROKE draws only the outline, and the 1px stroke straddles the radius.
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        // Outer circle outline
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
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
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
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

    /**
     * Always 180, because the field is final.
     */
    public int getDivisions() {
        return divisions;
    }
}
