/*
 * Draws a bar chart, fitted to a 3:2 box centred in the view, with a left scale of five evenly
 * spaced values and one rounded bar per value above a row of labels, and lets a tap select a bar.
 * onDraw calls drawYAxis, whose returned width becomes the left offset for drawColumns.
 * drawColumns also rebuilds columnRects, which onTouchEvent hit-tests through columnIndexAt, so a
 * touch only finds bars after at least one draw. setDatas records the largest value, and
 * getMaxValueY turns it into the scale top that both drawing passes share. pressedPosition follows
 * the finger while selectedPosition keeps the bar chosen on release, and either one highlights a
 * bar.
 */
package com.talviren.akt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图
 */
public class ColumnView extends View {
    private String[] xLabels = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * Width taken by the scale and axis on the last draw, used as the left offset of the bar area.
     */
    private float yAxisWidth;
    /**
     * Size of the 3:2 drawing box chosen in onSizeChanged, which can be smaller than the view on
     * one side.
     */
    private float viewWidth;
    private float viewHeight;


    /**
     * Bar under the finger during a gesture, or -1 for none.
     */
    private int pressedPosition = -1;
    /**
     * Bar kept highlighted after release, or -1 for none.
     */
    private int selectedPosition = -1;

    /**
     * 显示刻度 的Y 轴线颜色
     **/
    private int lineColorY = 0xffe1e1e1;
    /**
     * 字体颜色，刻度数字
     **/
    private int textColorY = 0xff5c5c5c;
    /**
     * 点击的在条柱上面的，数字
     **/
    private int dataTextColor = 0xff8890eb;
    /**
     * 条柱
     **/
    private int normalColumnColor = 0xffea9c95;
    /**
     * 点中的条柱
     **/
    private int pressedColumnColor = 0xffe76458;
    /**
     * 未点中的字体
     **/
    private int normalTextColorX = 0xff666666;
    /**
     * 点中的字体
     **/
    private int pressedTextColorX = 0xff8890eb;

    /**
     * Bar values, never negative once setDatas has run; indices match columnRects.
     */
    private float[] datas;
    private Paint paint;
    private Rect textBounds;
    /**
     * 显示的最大值
     **/
    private int maxData = 0;
    /**
     * 格式化小数点的数字
     **/
    private DecimalFormat decimalFormat;
    /**
     * 刻度后的单位文字显示，如分钟，日期等。
     **/
    private String unitTextY = "";


    /**
     * Number of intervals on the scale, so five labels from 0 up to the scale top are drawn.
     */
    private final int tickCount = 4;

    /**
     * Hit areas of the bars from the last draw; a zero value keeps an empty rect so its index
     * still lines up but it can never be hit.
     */
    private List<RectF> columnRects;

    public ColumnView(Context context) {
        this(context, null);
    }

    public ColumnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        textBounds = new Rect();
        decimalFormat = new DecimalFormat("#.#");//小数点只显示1位
        columnRects = new ArrayList<RectF>();
        // In the layout editor there is no caller data, so random values up to 75% of the scale
        // top are shown with the first bar pressed.
        if (isInEditMode()) {
            float[] datas = new float[getStringArrayX().length];
            for (int i = 0; i < getStringArrayX().length; i++) {
                datas[i] = (float) (getMaxValueY() * 0.75f * Math.random());
            }
            setPressedPosition(0);
            setDatas(datas);
        }
    }

    /**
     * 画刻度
     */
    private float drawYAxis(Canvas canvas) {
        paint.setTextSize(getTextSizeY());
        paint.setStrokeWidth(getTextSizeY() / 10);
        // Spacing between ticks: the drawable height minus two text heights, split into four
        // intervals.
        float heightY = (getDrawHeight() - paint.getTextSize() - getTextSizeY()) / tickCount;
        int maxY = getMaxValueY();
        // Integer step between labels; with a scale top of 16 the labels read 0, 4, 8, 12 and 16.
        int deltaY = maxY / tickCount;

        // The top label is taken as the widest, and every label is centred on half of that width.
        int maxTextWidth = measureTextWidth(maxY + getUnitTextY(), paint);
        //X轴最底线的Y坐标
        float startY = getPaddingHeight() + getDrawHeight() - getTextSizeX();
        for (int i = 0; i <= tickCount; i++) {
            //居中
            paint.setColor(getTextColorY());
            canvas.drawText(deltaY * i + getUnitTextY(), getPaddingWidth() + maxTextWidth / 2, startY - i * heightY, paint);
            //刻度线
            paint.setColor(getLineColorY());
            // Tick marks run from a third of a text height right of the labels to the axis, and
            // are raised half a text height to sit level with the middle of each label.
            canvas.drawLine(getPaddingWidth() + maxTextWidth + paint
                            .getTextSize() / 3,
                    startY - i * heightY - paint.getTextSize() / 2,
                    getPaddingWidth() + maxTextWidth + paint.getTextSize(),
                    startY - i * heightY - paint.getTextSize() / 2,
                    paint);
        }

        //Y轴线
        paint.setColor(getLineColorY());
        // The axis spans the zero tick to the top tick, extended half a stroke at each end so the
        // line ends cover the ticks.
        canvas.drawLine(getPaddingWidth() + maxTextWidth + paint.getTextSize(),
                startY - 0 * heightY - paint.getTextSize() / 2 + paint.getStrokeWidth() / 2,
                getPaddingWidth() + maxTextWidth + paint.getTextSize(),
                startY - tickCount * heightY - paint.getTextSize() / 2 - paint.getStrokeWidth() / 2,
                paint);

        // Width used by labels, tick gap and axis stroke, which drawColumns takes as the start of
        // the bar area.
        return maxTextWidth + paint.getTextSize() + paint.getStrokeWidth();
    }

    /**
     * Returns the first bar whose rect holds the point, or -1 when there is no data, no rects yet,
     * or the point misses every bar.
     */
    private int columnIndexAt(float x, float y) {
        if (datas != null && datas.length > 0 && !columnRects.isEmpty()) {
            for (int i = 0; i < columnRects.size(); i++) {
                RectF rectF = columnRects.get(i);
                if (rectF != null && rectF.contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * EXACTLY uses the spec size, AT_MOST caps the given size at the spec size, and UNSPECIFIED
     * keeps the given size.
     */
    private int measureSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Respect the limit
            result = Math.min(size, specSize);
        }
        return result;
    }

    /**
     * 量它的文字的宽度,求出左右两边，加起来的总和。
     */
    private int measureTextWidth(String text, Paint paint) {
        // left plus width is the right edge of the text bounds, so any space before the first
        // glyph is counted in the width.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.left + textBounds.width();
    }

    /**
     * 要画的条柱，以及在条柱上面的数字（点击条柱后，显示的数字）
     */
    private void drawColumns(Canvas canvas, float startX) {
        // The scale text height is needed here to line bar bottoms up with the zero tick, which
        // drawYAxis places half a scale text height above its baseline.
        paint.setTextSize(getTextSizeY());
        float dataTextHeight = paint.getTextSize();

        paint.setTextSize(getTextSizeX());
        // Pixels per unit of value: the height between the label rows divided by the scale top, so
        // a value equal to the scale top reaches the top tick.
        float heightY = (getDrawHeight() - paint.getTextSize() - getTextSizeX()) / getMaxValueY();
        // The bar area is cut into 4 units per label plus one spare unit split between the two
        // ends; 7 labels give 29 units.
        float unitWidthX = (getDrawWidth() - startX) / (getStringArrayX().length * 4 + 1);
        float unitWidth = unitWidthX * 4;
        String maxWidthStr = null;
        // This keeps the widest label. The text size is then shrunk until that label fits 80% of a
        // slot, and the shrunken size carries over to all labels and the value text.
        for (String x : getStringArrayX()) {
            if (measureTextWidth(x, paint) > (maxWidthStr == null ? 0 : measureTextWidth(maxWidthStr, paint))) {
                maxWidthStr = x;
            }
        }
        if (null != maxWidthStr)
            shrinkTextToFit(maxWidthStr, paint, 0.8f * unitWidth);

        // Bar bottom, set to match the zero tick line of drawYAxis; the stroke width still holds
        // the axis stroke, since paint is only reset at the start of onDraw.
        float startY = getPaddingHeight() + getDrawHeight() - getTextSizeX() - (dataTextHeight / 2) + paint.getStrokeWidth() / 2;
        //画条柱底下的文字
        for (int i = 0; i < getStringArrayX().length; i++) {
            // A label is highlighted only when its bar has a non-zero value and is pressed or
            // selected.
            if (null != datas && datas.length > i && 0 != datas[i]) { //当该条柱不为0时，且被选中，则颜色为另一种色彩
                if (getPressedPosition() == i || getSelectedPosition() == i) {
                    paint.setColor(getPressedTextColorX());
                } else {
                    paint.setColor(getNormalTextColorX());
                }
            } else {
                paint.setColor(getNormalTextColorX());
            }
            // Each label is centred in its 4-unit slot, after the half unit of margin at the left.
            canvas.drawText(getStringArrayX()[i], getPaddingWidth() + startX + unitWidthX / 2 +
                            i * unitWidth + unitWidth / 2,
                    getPaddingHeight() + getDrawHeight() - getTextSizeX() / 2 + paint.descent(),
                    paint);
        }

        //画条柱
        if (null != datas && datas.length > 0) {
            int size = columnRects.size();
            int length = datas.length;
            // Walks the larger of the rect count and value count so columnRects ends up exactly
            // datas.length long, reusing existing rects rather than allocating new ones.
            for (int i = 0; i < Math.max(size, length); i++) {
                if ((i < size && i < length) || (i >= size && i < length)) {
                    float value = datas[i];
                    if (i >= size && i < length) {
                        if (value == 0) {
                            // A zero value still adds an empty rect so later indices stay aligned,
                            // and no bar is drawn for it.
                            columnRects.add(new RectF());
                            continue;
                        } else {
                            // A bar covers the middle 60% of its slot, from a fifth to four fifths
                            // of the slot width.
                            RectF rectF = new RectF(
                                    getPaddingWidth() + startX + unitWidthX / 2 + i * unitWidth + unitWidth / 5, //left
                                    startY - value * heightY, //top
                                    getPaddingWidth() + startX + unitWidthX / 2 + (i + 1) * unitWidth - unitWidth / 5, //right
                                    startY); // bottom
                            columnRects.add(rectF);
                        }
                    } else if (i < size && i < length) {
                        if (value == 0) {
                            // An empty rect stops a zero bar left over from earlier data being
                            // hit-tested.
                            columnRects.get(i).setEmpty();
                            continue;
                        } else {
                            columnRects.get(i).set(getPaddingWidth() + startX + unitWidthX / 2 +
                                            i * unitWidth + unitWidth / 5, startY - value * heightY,
                                    getPaddingWidth() + startX + unitWidthX / 2 + (i + 1) * unitWidth - unitWidth / 5,
                                    startY);
                        }
                    }
                    if (i < columnRects.size()) {
                        if (getPressedPosition() == i || getSelectedPosition() == i) {
                            paint.setColor(getPressedColumnColor());
                        } else {
                            paint.setColor(getNormalColumnColor());
                        }
                        canvas.drawRoundRect(columnRects.get(i), unitWidth / 20, unitWidth / 20, paint);
                    }
                } else if (i < size && i >= length) {
                    // Surplus rects are always taken from index length; each removal shifts the
                    // rest down, so after size minus length passes the list matches the data.
                    columnRects.remove(length);
                }
            }

            Log.e("TAGTAGTAG", "------------------------- size=" + columnRects.size());

            // Values are drawn in a second pass so the text of a pressed or selected bar lies over
            // every bar.
            for (int i = 0; i < datas.length; i++) {
                float value = datas[i];
                if (value != 0 && (getPressedPosition() == i || getSelectedPosition() == i)) {
                    float textSize = paint.getTextSize();
                    // The value text is 1.5 times the label size, which may already have been
                    // shrunk to fit the slots.
                    paint.setTextSize(1.5f * textSize);
                    paint.setColor(getDataTextColor());
                    float y = startY - value * heightY - paint.getTextSize() / 2;
                    // When the text would rise above the top edge of the canvas, it is moved
                    // inside the top of the bar.
                    if (y < paint.getTextSize()) {//防止显示在画布外面
                        y = startY - value * heightY + paint.getTextSize();
                    }
                    canvas.drawText(decimalFormat.format(value), getPaddingWidth() + startX + unitWidthX / 2 +
                                    i * unitWidth + unitWidth / 2,
                            y,
                            paint);
                    // The label size is put back so the next bar's value is scaled from the same
                    // base.
                    paint.setTextSize(textSize);
                }
            }
        }
    }

    private int getDataTextColor() {
        return dataTextColor;
    }

    private float getDrawHeight() {
        // Height of the drawing box minus the view's top and bottom padding.
        return viewHeight - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Width-to-height ratio used both for measuring and for fitting the drawing box.
     */
    private float getDrawRatio() {
        return 1.5f;
    }

    private float getDrawWidth() {
        return viewWidth - getPaddingLeft() - getPaddingRight();
    }

    private int getLineColorY() {
        return lineColorY;
    }

    /**
     * 这里可修改条柱的最大值
     */
    private int getMaxValueY() {
        // With no data the scale tops out at 4. Otherwise it becomes a multiple of tickCount above
        // the maximum: 10 gives (3 + 1) * 4 = 16, and 9 gives 9 + 3 = 12, so each label step is a
        // whole number.
        int maxValue = 4;
        if (maxData > 0 && maxData % 3 != 0) {
            int result = maxData / 3 + 1;
            maxValue = result * tickCount;
        } else if (maxData > 0) {
            maxValue = maxData + maxData / 3;
        }
        return maxValue;
    }

    private int getNormalColumnColor() {
        return normalColumnColor;
    }

    private int getNormalTextColorX() {
        return normalTextColorX;
    }

    private float getPaddingHeight() {
        // Half the space left over once the drawable height is taken out of the view height, used
        // as an offset that centres the drawing vertically.
        return (getHeight() - getDrawHeight()) / 2;
    }

    private float getPaddingWidth() {
        // With a 600 px wide view, a 450 px box and no padding, the drawing starts 75 px from the
        // left, so it sits centred.
        return (getWidth() - getDrawWidth()) / 2;
    }

    private int getPressedColumnColor() {
        return pressedColumnColor;
    }

    private int getPressedPosition() {
        return pressedPosition;
    }

    private int getPressedTextColorX() {
        return pressedTextColorX;
    }

    private String[] getStringArrayX() {
        return xLabels;
    }

    private int getTextColorY() {
        return textColorY;
    }

    private float getTextSizeX() {
        // Label and scale text sizes follow the box size, so the text scales with the chart.
        return getDrawWidth() / 27;
    }

    private float getTextSizeY() {
        return getDrawHeight() / 18;
    }

    private String getUnitTextY() {
        return unitTextY;
    }


    private void setMaxData(int maxValue) {
        this.maxData = maxValue;
    }

    private void setPressedPosition(int pressedPosition) {
        // Only a real change triggers a redraw, so the repeated calls made during ACTION_MOVE cost
        // nothing while the finger stays on one bar.
        if (this.pressedPosition != pressedPosition) {
            this.pressedPosition = pressedPosition;
            invalidate();
        }
    }

    protected void shrinkTextToFit(String text, Paint paint, float targetWidth) {
        // Steps of 0.2 px stop once the text fits or the size reaches 1 px, so the loop always
        // ends even when the target width is zero or negative.
        while (paint.measureText(text) > targetWidth && paint.getTextSize() > 1) {
            paint.setTextSize(paint.getTextSize() - 0.2f);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips drawing while the box is smaller than its centring offset, as before onSizeChanged
        // has set any size.
        if (getPaddingHeight() > getDrawHeight() || getPaddingWidth() > getDrawWidth())
            return;
        // Every stroke and size setting from the last frame is cleared here; the two draw passes
        // then rely on state left by each other.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        //画Y刻度，和Y轴颜色
        yAxisWidth = drawYAxis(canvas);
        //画，条柱
        drawColumns(canvas, yAxisWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measureSize(widthMeasureSpec, widthMeasureSpec);
        // The height follows the measured width at the 3:2 ratio, bounded by the height spec.
        int heightSize = measureSize((int) (widthSize / getDrawRatio()), heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Fits the largest 3:2 box into the view: 600 x 300 gives 450 x 300, while 300 x 600 gives
        // 300 x 200.
        if (h * getDrawRatio() <= w) {
            viewHeight = h;
            viewWidth = viewHeight * getDrawRatio();
        } else {
            viewHeight = w / getDrawRatio();
            viewWidth = viewHeight * getDrawRatio();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //点击哪条柱子（index）
                setPressedPosition(columnIndexAt(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressedPosition(-1);
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger is tracked only while it started on a bar not already selected;
                // moving off all bars sets -1, and a later release then keeps the old selection.
                if (getPressedPosition() != getSelectedPosition() && getPressedPosition() >= 0) {
                    setPressedPosition(columnIndexAt(event.getX(), event.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (getPressedPosition() != -1) {
                    // Release turns the pressed bar into the selection; releasing off every bar
                    // leaves the selection as it was.
                    setSelectedPosition(getPressedPosition());
                }
                setPressedPosition(-1);
                break;
        }
        // Every event is consumed so that the move, up and cancel events of the gesture reach this
        // view.
        return true;
    }


    /**
     * Color setters do not redraw, so a new color shows on the next redraw.
     */
    public void setDataTextColor(int color) {
        this.dataTextColor = color;
    }

    /**
     * 这里写每根条柱的高度
     */
    public void setDatas(float[] datas) {
        // Null or empty input is ignored and the current data stays.
        if (null != datas && datas.length > 0) {
            this.datas = datas;
            // Old selection indices may not match the new values, so the selection is cleared.
            setSelectedPosition(-1);
            float dataMax = 0;
            for (int i = 0; i < datas.length; i++) {
                if (datas[i] < 0) {
                    // Negative values are written back as 0 into the caller's array, which is the
                    // same array this view keeps.
                    datas[i] = 0;
                }
                if (datas[i] > dataMax) {
                    dataMax = datas[i];
                }
            }
            if (dataMax > 0) {
                // The maximum is cut to an int, so 7.9 gives a scale based on 7; when every value
                // is 0 the previous maximum is kept.
                setMaxData((int) dataMax);
            }
            invalidate();
        }
    }

    public void setLineColorY(int color) {
        this.lineColorY = color;
    }

    public void setNormalColumnColor(int color) {
        this.normalColumnColor = color;
    }

    public void setNormalTextColorX(int color) {
        this.normalTextColorX = color;
    }

    public void setPressedColumnColor(int color) {
        this.pressedColumnColor = color;
    }

    public void setPressedTextColorX(int color) {
        this.pressedTextColorX = color;
    }

    public void setSelectedPosition(int position) {
        if (this.selectedPosition != position) {
            this.selectedPosition = position;
            invalidate();
        }
    }

    public void setStringArrayX(int resId) {
        // Loads the labels from a string array resource and passes them to the varargs overload.
        setStringArrayX(getResources().getStringArray(resId));
    }

    /**
     * 条柱底下的文字
     */
    public void setStringArrayX(String... stringsX) {
        // Null is ignored; label count and value count are independent, and a label with no value
        // gets no bar.
        if (null != stringsX) {
            this.xLabels = stringsX;
            invalidate();
        }
    }


    public void setTextColorY(int color) {
        this.textColorY = color;
    }

    /**
     * 在Y刻度数字后显示的文字单位，比如分钟等
     */
    public void setUnitTextY(String unitText) {
        // Null is ignored, so an empty string removes the unit text.
        if (null != unitText) {
            this.unitTextY = unitText;
            invalidate();
        }
    }

}
