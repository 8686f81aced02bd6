/*
 * A vertical wheel picker that draws a list of strings around a selected index and scales each
 * item's text size and alpha by its distance from the centre. Touch drags build up scrollOffset.
 * Each time the offset passes half an item height, the selection moves by one: selectedIndex
 * changes, or in loop mode the list rotates while selectedIndex stays put. On release a Timer task
 * posts to the handler every 10 ms; the handler eases the offset back to zero and then reports the
 * selected string to the listener. Drawing waits until onMeasure has set the view size and text
 * sizes.
 */
package com.talviren.akt.datepick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {

    /**
     * Created in initPaints, cancelled and nulled when the view leaves its window, and recreated
     * by onTouchUp when null.
     */
    private Timer timer;
    /**
     * The running snap-back task, or null; it is cleared when the offset comes to rest or a new
     * touch begins.
     */
    private ScrollTask scrollTask;
 
    private List<String> items;
 
    private int viewHeight;
    private int viewWidth;

    /**
     * Defaults only; onMeasure replaces both from the view height.
     */
    private float maxTextSize = 80;
    private float minTextSize = 40;

    /**
     * Alpha range mapped by the same scale as the text size: 255 at the centre, down to 120
     * further out.
     */
    private float maxAlpha = 255;
    private float minAlpha = 120;

    private int otherColor = 0x333333;
 
    /**
     * Pixel displacement of the list from rest, positive when dragged down; a drag shifts the
     * selection whenever it passes half an item height.
     */
    private float scrollOffset = 0;
    private float lastTouchY;
 
    private Paint centerPaint;
    private Paint otherPaint;

    /**
     * When true the list is rotated instead of selectedIndex moving, so scrolling wraps around.
     */
    private boolean loopEnabled = true;
 
    private OnSelectListener listener;
    private boolean measured = false;

    private int selectedIndex;

    /**
     * Runs each snap-back step posted by ScrollTask, so the offset changes and invalidate happen
     * on the handler's looper thread, not the Timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Within 10 px of rest the offset snaps to zero, the task stops and the listener is
            // told; the null check keeps an already queued message from notifying a second time.
            if (Math.abs(scrollOffset) < 10) {
                scrollOffset = 0.0f;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                // Dividing by the absolute value gives the sign, so each tick moves 10 px toward
                // zero: 35 becomes 25, then 15, then 5, then snaps to 0.
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * 10;
            }
            invalidate();
        }
    };

    public PickerView(Context context) {
        super(context);
        initPaints();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Returns 1 - (d/r)², clamped at 0: with r = 175, d = 87.5 gives 0.75, and any d beyond r
     * gives 0.
     */
    private float calcScale(float radius, float distanceToCenter) {
        float ret = (float) (1 - Math.pow((distanceToCenter / radius), 2));
        return ret < 0 ? 0 : ret;
    }

    /**
     * Passes the string at selectedIndex, which in loop mode is a position in the rotated list.
     */
    private void notifySelected() {
        if (listener != null) {
            listener.onItemSelected(items.get(selectedIndex));
        }
    }
    private void drawCenterItem(Canvas canvas) {
        // The scale radius is a quarter of the view height; the centre item's distance from the
        // middle is just the offset.
        float selectedRadius = viewHeight / 4.0f;
        float scale = calcScale(selectedRadius, scrollOffset);
        // Worked example: a height of 700 gives text sizes 100 and about 45.5, so a scale of 0.75
        // yields about 86.4 px and alpha 221.
        float textSize = (maxTextSize - minTextSize) * scale + minTextSize;
        centerPaint.setTextSize(textSize);
        centerPaint.setAlpha((int)((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = centerPaint.getFontMetricsInt();
        // The font top is negative, so subtracting the mean of top and bottom puts the text's
        // visual middle on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        if (items != null && items.size() > 0) {
            canvas.drawText(items.get(selectedIndex), x, baseline, centerPaint);
        }

        // Draws every item before and after the selection; items at or beyond the radius get scale
        // 0 and use the minimum size and alpha.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, +1);
        }
    }

    private void drawItem(Canvas canvas, int position, int direction) {
        // Items are spaced 2.8 times the minimum text size apart, the same step onTouchEvent uses
        // to shift the selection.
        float itemHeight = minTextSize * 2.8f;
        // Distance from the centre: a downward offset brings items above (direction -1) closer and
        // pushes items below (direction +1) further away.
        float d = itemHeight * position + direction * scrollOffset;
        float scale = calcScale(viewHeight / 4.0f, d);
        float textSize = (maxTextSize - minTextSize) * scale + minTextSize;
        otherPaint.setTextSize(textSize);
        otherPaint.setAlpha((int)((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + d * direction);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex+direction*position), x, baseline, otherPaint);
    }

    private void onTouchDown(MotionEvent event) {
        // Stops any snap-back so the new drag continues from the current offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void moveFirstToEnd(){
        // Rotation happens only in loop mode; removing the head shifts the item after the
        // selection into selectedIndex.
        if(loopEnabled) {
            String e = items.get(0);
            items.remove(0);
            items.add(e);
        }
    }

    private void onTouchUp(MotionEvent event) {
        // A release with essentially no offset resets without animation and without notifying the
        // listener.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTask(handler);
        // A cancelled Timer cannot schedule again, so one is made here after onDetachedFromWindow
        // has cancelled the old one.
        if (timer == null) {
            timer = new Timer();
        }
        // No initial delay and a 10 ms period; each run posts one handler message.
        timer.schedule(scrollTask, 0, 10);
    }

    private void moveLastToFront(){
        // In loop mode, moving the tail to the front shifts the item before the selection into
        // selectedIndex.
        if(loopEnabled) {
            String e = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, e);
        }
    }

    private void initPaints() {
        timer = new Timer();
        // Starts empty so onDraw has a non-null list before setData supplies one.
        items = new ArrayList<>();

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.parseColor("#00a1d7"));

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(otherColor);
    }

    private boolean scrollEnabled = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With scrolling disabled the event is refused before onTouchEvent, so no drag or
        // snap-back starts.
        if(scrollEnabled) {
            return super.dispatchTouchEvent(event);
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped until onMeasure has set the size and text sizes.
        if (measured) {
            drawCenterItem(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
 
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // 按照View的高度计算字体大小
        maxTextSize = viewHeight / 7.0f;
        // A height of 700 gives a maximum of 100 px and a minimum of about 45.5 px.
        minTextSize = maxTextSize/2.2f;
        measured = true;
 
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer's thread ends with the window, e.g. when the dialog closes; a later drag
        // starts a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's movement since the last event; lastTouchY is updated below.
                scrollOffset += (event.getY() - lastTouchY);
                // Past half an item height downward, the previous item becomes selected and one
                // item height is taken off the offset, so the text stays under the finger: with a
                // 127 px step, 70 becomes -57.
                if (scrollOffset > 2.8f * minTextSize / 2) {
                    // Without looping, the first item cannot be passed; the offset is left
                    // unwrapped and the view just redraws.
                    if(!loopEnabled && selectedIndex == 0) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }
                    if(!loopEnabled)
                        selectedIndex--;
                    moveLastToFront();
                    scrollOffset -= 2.8f * minTextSize;
                } else if (scrollOffset < -2.8f * minTextSize / 2) {
                    // The last index halts an upward shift in the same way.
                    if(selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }
                    if(!loopEnabled)
                        selectedIndex++;
                    moveFirstToEnd();
                    scrollOffset += 2.8f * minTextSize;
                }
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
        }
        return true;
    }

    public void setCanScroll(boolean canScroll) {
        scrollEnabled = canScroll;
    }
 
    public void setData(List<String> items) {
        // Keeps the caller's list itself, so loop-mode rotation reorders that list.
        this.items = items;
        // The starting selection is a quarter of the size, e.g. 12 items select index 3.
        selectedIndex = items.size() / 4;
        invalidate();
    }

    public void setIsLoop(boolean isLoop){
        loopEnabled = isLoop;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
 
    public void setSelected(int index) {
        selectedIndex = index;
        if(loopEnabled) {
            // In loop mode the list is rotated until the chosen item sits at size/2, leaving
            // neighbours on both sides: with 10 items, index 8 is rotated three places and ends at
            // index 5.
            int distance = items.size() / 2 - selectedIndex;
            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    moveFirstToEnd();
                    selectedIndex--;
                }
            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {
                    moveLastToFront();
                    selectedIndex++;
                }
            }
        }
        invalidate();
    }

    public void setSelected(String s) {
        // Selects the first entry equal to s; with no match nothing changes.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(s)) {
                setSelected(i);
                break;
            }
        }
    }
 
    /**
     * Runs on the Timer thread and only posts a message, leaving all view state to the handler.
     */
    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }
 
    /**
     * Receives the selected text once a snap-back finishes.
     */
    public interface OnSelectListener {
        void onItemSelected(String text);
    }
}
