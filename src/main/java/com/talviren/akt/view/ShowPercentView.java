/*
 * Draws a round dial that shows one of three readings: a step count, a blood oxygen value or a
 * heart rate. The reading is chosen by the integer type, which comes from the XML attributes or
 * from setType. onMeasure makes the view square. onSizeChanged derives the center, radius and tick
 * length from the size and loads the icon for the current type. onDraw then draws the reading for
 * that type, a ring of ticks filled up to percent, and an optional description. Each setter stores
 * its value and asks for a redraw, and startPulse animates percent through its setter.
 */
package com.talviren.akt.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alnevan.aktwear.R;

/**
 * 应用在首页圆盘显示的View，
 * 目前展示 - 走路步数
 * - 血氧
 * - 心率
 */

public class ShowPercentView extends View {

    /**
     * 显示类型
     */
    private int type;
    /**
     * Created on the first startPulse call and reused after that; stopPulse cancels it but keeps
     * the instance.
     */
    private ObjectAnimator animator = null;
    private int bloodOxy = 0;
    /**
     * Half the padded width, set in onSizeChanged; it scales the text width limits and the tick
     * length.
     */
    private int radius;
    private Paint ringPaint;

    private Paint textPaint;
    private int heartRate = 0;
    /**
     * 步数图标
     */
    private Drawable runIcon = null;
    /**
     * Pixel size of the step icon bitmap, or 0 unless the step icon was loaded; dial ticks start
     * this far in from x = 0 of the rotated frame, which leaves room for the icon.
     */
    private int iconWidth = 0;
    private int iconHeight = 0;
    /**
     * Both centers include the padding offset, so they are view coordinates and not content
     * coordinates.
     */
    private int centerX;
    private int centerY;

    /**
     * 画笔颜色
     */
    private int trackColor;
    private int progressColor;
    private int warnColor;

    /**
     * Length of every dial tick, one fifth of radius; it also spaces the title and the description
     * away from the ring.
     */
    private int labelOffset = 0;
    /**
     * Controls how far the dial is filled: drawDial draws percent + 1 progress ticks, and the
     * color switches at 30.
     */
    private int percent = 0;
    /**
     * Field initializers run after the View super constructor, so getResources already works here;
     * this is the starting size for each reading before any fitting.
     */
    private int valueTextSize = dpToPx(48);
    private String title = null;
    private String description = null;
    private int stepCount = 0;
    /**
     * Suffix drawn after the step count, read from string resources once per instance.
     */
    private String stepText = getResources().getString(R.string.main_step);
    private Drawable heartIcon = null;
    private int heartIconWidth = 0;
    private int heartIconHeight = 0;

    public ShowPercentView(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public ShowPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public ShowPercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    /**
     * dp转像素
     *
     * @param dp
     * @return
     */
    private int dpToPx(int dp) {
        // For example, density 2.75 turns 14 dp into 38.5, which the added 0.5 lifts to 39 before
        // the int cast.
        float density = getResources().getDisplayMetrics().density;
        // 0.5 四舍五入
        int px = (int) (dp * density + 0.5f);
        return px;
    }

    /**
     * Draws an optional title, the step count centered on the dial, and the suffix just right of
     * the count on the same baseline; the title baseline sits iconHeight + labelOffset + 40 dp
     * below the top of the view, below the icon and the ticks.
     */
    private void drawRunStep(Canvas canvas) {
        float textHeight;
        float textWidth;

        if (title != null && !"".equals(title) && !TextUtils.isEmpty(title)) {
            textPaint.setTextSize(dpToPx(18));
            textWidth = textPaint.measureText(title);
            textPaint.setColor(Color.parseColor("#ffffff"));
            canvas.drawText(title, centerX - textWidth / 2, iconHeight + labelOffset + dpToPx(40) + textPaint.getTextSize() / 2, textPaint);
        }

        // 正中间显示的步数
        textPaint.setColor(Color.parseColor("#ecee36"));
        textPaint.setTextSize(valueTextSize);
        String stepStr = stepCount + "";
        // Shrinks the count to fit 70% of the radius; with radius 190 the limit is 133 px, and
        // textWidth keeps the fitted width for placing the suffix.
        textWidth = fitTextSize(stepStr, textPaint, radius * 0.7f);
        textHeight = textPaint.getTextSize();
        canvas.drawText(stepStr, centerX - textWidth / 2.0f, centerY + textHeight / 2.0f, textPaint);

        // 步数右下角的"步"
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(dpToPx(14));
        // The suffix gets 70% of the room between the count's right edge and the ticks. With
        // radius 190, count width 133 and labelOffset 38 that is (190 - 66.5 - 38) * 0.7 ≈ 59.9
        // px. The suffix is drawn from its left edge, so its returned width is not needed.
        fitTextSize(stepText, textPaint, ((radius - textWidth / 2 - labelOffset) * 0.7f));
        canvas.drawText(stepText, centerX + textWidth / 2, centerY + textHeight / 2.0f, textPaint);

    }

    /**
     * Every constructor calls this, so both paints exist before any draw; a missing type attribute
     * gives 0, the step type.
     */
    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShowPercentView, defStyleAttr, 0);
        // Indexes into R.styleable.ShowPercentView are 0 type, 2 track color, 3 progress
        // color, 4 warn color, 5 title and 6 description. Index 1 is not read.
        type = a.getInt(0, 0);
        trackColor = a.getColor(2, Color.GRAY);
        title = a.getString(5);
        description = a.getString(6);
        progressColor = a.getColor(3, Color.GREEN);
        warnColor = a.getColor(4, Color.RED);
        // All values have been copied into fields, so the TypedArray is recycled and must not be
        // read after this.
        a.recycle();

        // 绘制圆的画笔
        ringPaint = new Paint();
        // 抗锯齿
        ringPaint.setAntiAlias(true);

        // 绘制文本画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);

    }

    /**
     * Draws the heart rate with its right edge at centerX; "BPM" starts at centerX on the same
     * baseline, and the heart icon also starts at centerX, centered vertically on centerY. "BPM"
     * keeps the value's yellow because the color is not changed.
     */
    private void drawHeartRate(Canvas canvas) {
        float textHeight;
        float textWidth;
        textPaint.setColor(Color.parseColor("#ecee36"));
        textPaint.setTextSize(valueTextSize);
        textHeight = textPaint.getTextSize();
        textWidth = textPaint.measureText(heartRate + "");
        canvas.drawText(heartRate + "", centerX - textWidth, centerY + textHeight / 2f, textPaint);

        // BPM
        textPaint.setTextSize(dpToPx(18));
        canvas.drawText("BPM", centerX, centerY + textHeight / 2f, textPaint);

        if (heartIcon != null) {
            heartIcon.setBounds(centerX, centerY - heartIconHeight / 2, centerX + heartIconWidth, centerY + heartIconHeight / 2);
            heartIcon.draw(canvas);
        }
    }

    /**
     * 加载行走步数图标
     */
    private void loadRunIcon() {
        // If the resource is missing, the error is only logged and runIcon keeps its previous
        // value.
        try {
            runIcon = getResources().getDrawable(R.mipmap.small_boy);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // The bitmap is decoded only to read the icon's pixel size. The bounds are centered on y =
        // 0 because drawDial draws the icon in a frame whose origin lies on the dial's horizontal
        // center line.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.small_boy);
        if (bmp != null) {
            iconWidth = bmp.getWidth();
            iconHeight = bmp.getHeight();
            runIcon.setBounds(0, -iconHeight / 2, iconWidth, iconHeight / 2);
        }
    }

    /**
     * Draws the oxygen value centered with "%" just past its right edge, then lower down the label
     * "SPO" with a smaller yellow "2" after it.
     */
    private void drawBloodOxy(Canvas canvas) {
        textPaint.setColor(Color.parseColor("#ecee36"));
        textPaint.setTextSize(valueTextSize);
        float textHeight = textPaint.getTextSize();
        float textWidth = textPaint.measureText(bloodOxy + "");
        canvas.drawText(bloodOxy + "", centerX - textWidth / 2, centerY + textHeight / 2.0f, textPaint);

        // %
        textPaint.setTextSize(dpToPx(18));
        canvas.drawText("%", textWidth / 2 + centerX, centerY + textHeight / 2.0f, textPaint);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(dpToPx(24));
        float spoTextHeight = textPaint.getTextSize();
        float spoTextWidth = textPaint.measureText("SPO");
        // With padded height 380 and top padding 10, centerY is 200, so the label base line is 300
        // - 10 = 290, three quarters of the content plus half the padding; the multiplication
        // comes first, so the halving happens in integer math.
        canvas.drawText("SPO", centerX - spoTextWidth / 2, centerY * 3 / 2 - getPaddingTop() + spoTextHeight / 2, textPaint);
        textPaint.setColor(Color.parseColor("#ecee36"));
        textPaint.setTextSize(dpToPx(16));
        canvas.drawText("2", spoTextWidth / 2 + centerX, centerY * 3 / 2 - getPaddingTop() + spoTextHeight / 2, textPaint);
    }

    /**
     * 加载心率图标
     */
    private void loadHeartIcon() {
        // Only the size is stored here; drawHeartRate sets the bounds on each draw from centerX
        // and centerY, which can change with layout.
        try {
            heartIcon = getResources().getDrawable(R.mipmap.icon_heart_rate);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_heart_rate);

        if (bmp != null) {
            heartIconWidth = bmp.getWidth();
            heartIconHeight = bmp.getHeight();
        }
    }

    /**
     * 画表盘
     *
     * @param canvas
     */
    private void drawDial(Canvas canvas) {
        // The track is 51 ticks 6 degrees apart, spanning 300 degrees. Translating to the center
        // line makes rotating about (centerX, 0) turn around the dial center, and each tick runs
        // from iconWidth to iconWidth + labelOffset.
        ringPaint.setColor(trackColor);
        ringPaint.setStrokeWidth(8.0f);
        // Save and restore keep the translation and the 51 rotations from affecting later drawing.
        canvas.save();
        canvas.translate(0, centerY);
        canvas.rotate(-60, centerX, 0);
        for (int i = 0; i <= 50; i++) {
            canvas.drawLine(iconWidth, 0, iconWidth + labelOffset, 0, ringPaint);
            canvas.rotate(6, centerX, 0);
        }
        canvas.restore();

        /**
         * 默认进度颜色
         */
        if (percent < 30) {
            ringPaint.setColor(progressColor);
        } else {
            // 进度不小于30，使用警告颜色
            ringPaint.setColor(warnColor);
        }

        // Progress ticks are drawn over the track with a wider stroke from the same start angle.
        // Percent 20 fills ticks 0 to 20 in the progress color, and percent 30 fills 31 ticks in
        // the warning color.
        ringPaint.setStrokeWidth(10.0f);
        canvas.save();
        canvas.translate(0, centerY);
        canvas.rotate(-60, centerX, 0);
        for (int i = 0; i <= percent; i++) {
            canvas.drawLine(iconWidth, 0, iconWidth + labelOffset, 0, ringPaint);
            // On the step screen the run icon is drawn at the last filled tick, before that tick's
            // rotation, so it moves along the ring with percent.
            if (type == FunctionType.RUN_STEP.getValue() && i == percent) {
                runIcon.draw(canvas);
            }
            canvas.rotate(6, centerX, 0);
        }
        canvas.restore();
    }

    /**
     * 加载icon图标
     */
    private void loadIcons() {
        // Only the step and heart rate screens load an icon; the blood oxygen screen loads none.
        if (type == FunctionType.RUN_STEP.getValue()) {
            loadRunIcon();
        } else if (type == FunctionType.HEART_RATE.getValue()) {
            loadHeartIcon();
        }
    }

    /**
     * 逐步缩小画笔字号，直到文本宽度不超过给定宽度
     *
     * @param text
     * @param paint
     * @param trySize 允许的最大宽度
     * @return 文本最终宽度
     */
    protected float fitTextSize(String text, Paint paint, float trySize) {
        // Changes the paint's own size in steps of 0.2 px, so the caller then draws with the
        // fitted size; the loop stops at 1 px even if the text is still too wide, and text that
        // already fits leaves the size unchanged.
        while (paint.measureText(text) > trySize
                && paint.getTextSize() > 1) {
            paint.setTextSize(paint.getTextSize() - .2f);
        }

        return paint.measureText(text);
    }

    /**
     * 循环播放进度动画
     */
    public void startPulse() {
        // Cancelling first makes start run again from 0. ObjectAnimator drives "percent" through
        // setPercent, which stores each value and posts a redraw, so the fill sweeps from 0 to 50
        // ticks and back every 3 seconds without end.
        stopPulse();
        if (animator == null) {
            animator = ObjectAnimator.ofInt(this, "percent", 0, 50, 0).setDuration(3000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
        }
        animator.start();
        postInvalidate();
    }

    public void stopPulse() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An unknown type draws no reading but still draws the dial and the description.
        if (this.type == ShowPercentView.FunctionType.RUN_STEP.getValue()) {
            drawRunStep(canvas);
        }
        /**
         * 血氧
         */
        else if (this.type == ShowPercentView.FunctionType.BLOOD_OXY.getValue()) {
            drawBloodOxy(canvas);
        }
        /**
         * 心率
         */
        else if (this.type == ShowPercentView.FunctionType.HEART_RATE.getValue()) {
            drawHeartRate(canvas);
        }
        // The dial is drawn after the reading, so ticks cover text where they overlap.
        drawDial(canvas);

        /**
         * 圆盘底部的描述文字
         */
        if (description != null && !"".equals(description) && !TextUtils.isEmpty(description)) {
            textPaint.setColor(Color.parseColor("#ffffff"));
            textPaint.setTextSize(dpToPx(14));
            // Limits the description to two thirds of the radius, for example 126.7 px with radius
            // 190.
            float desWidth = fitTextSize(description, textPaint, radius / 3f * 2);
            // centerY * 2 - paddingTop is the bottom of the content area, since centerY is half
            // the padded height plus the top padding; the baseline sits iconHeight + labelOffset
            // above it, plus half the text size.
            canvas.drawText(description, centerX - desWidth / 2, centerY * 2 - getPaddingTop() - iconHeight - labelOffset + textPaint.getTextSize() / 2, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With width exactly 400, height unspecified and 10 px padding on each side, both padded
        // sizes are 380, so the view measures 400 by 400.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // A side measured without limit takes the size of the other side.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            desiredHeight = desiredWidth;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            desiredWidth = desiredHeight;
        }
        int width = desiredWidth;
        if (width > desiredHeight) {
            width = desiredHeight;
        }
        // The dial is square: the smaller of the two padded sizes becomes both sides, and the
        // padding is added back around it, as onSizeChanged takes it off again.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), width + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width sets the radius and height only sets centerY, since onMeasure makes them equal;
        // with w = 400 and 10 px padding, centerX = 200, radius = 190 and labelOffset = 38.
        int height = h - getPaddingTop() - getPaddingBottom();
        int width = w - getPaddingLeft() - getPaddingRight();

        centerX = width / 2 + getPaddingLeft();
        centerY = height / 2 + getPaddingTop();
        radius = width / 2;
        labelOffset = radius / 5;
        // Icons load here because the next draw needs their sizes; setType reloads them when the
        // type changes later.
        loadIcons();
    }

    /**
     * postInvalidate lets these setters run off the UI thread; each one only stores its value and
     * asks for a redraw.
     */
    public void setBloodOxy(int bloodOxy) {
        this.bloodOxy = bloodOxy;
        postInvalidate();
    }

    public void setDescribe(String desc) {
        description = desc;
        postInvalidate();
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
        postInvalidate();
    }

    /**
     * This is also the setter the pulse animator calls on every frame; there is no range check,
     * and drawDial fills percent + 1 ticks.
     */
    public void setPercent(int percent) {
        this.percent = percent;
        postInvalidate();
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        postInvalidate();
    }

    /**
     * Stores the enum's int value, the same form the XML attribute gives, and reloads the icons
     * for it.
     */
    public void setType(ShowPercentView.FunctionType type) {
        this.type = type.getValue();
        loadIcons();
        postInvalidate();
    }

    /**
     * Maps each screen to the int read from the type attribute and compared in onDraw, drawDial
     * and loadIcons.
     */
    public enum FunctionType {
        /**
         * 0.步数 1.血氧 2.心率
         */
        RUN_STEP(0), BLOOD_OXY(1), HEART_RATE(2);

        int value;

        FunctionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

}
