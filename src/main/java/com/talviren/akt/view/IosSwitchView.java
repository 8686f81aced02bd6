package com.talviren.akt.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round thumb that slides to the right and turns the
 * track green when on. A tap flips it.
 * <p/>
 * An animated change, whether from a tap or from setOn(on, true), is reported to the listener
 * when the thumb arrives; setOn(on, false) changes the state at once and reports nothing. Setting
 * the state it already has does nothing, so a listener may call setOn itself.
 */
public class IosSwitchView extends View {

    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFE5E5E5;
    private static final int THUMB_COLOR = 0xFFFFFFFF;
    private static final long ANIMATION_MILLIS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on = false;
    /**
     * Where the thumb is drawn: 0 at the left (off) end, 1 at the right (on) end.
     */
    private float thumbPosition = 0f;
    private ValueAnimator animator = null;
    private OnSwitchStateChangeListener listener;

    public IosSwitchView(Context context) {
        this(context, null);
    }

    public IosSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOn(!on, true);
            }
        });
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * @param on      the new state
     * @param animate slide the thumb and report the change when it arrives, or jump silently
     */
    public void setOn(boolean on, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        boolean changed = this.on != on;
        this.on = on;
        float target = on ? 1f : 0f;
        if (!animate || !changed) {
            thumbPosition = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(thumbPosition, target).setDuration(ANIMATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled slide was replaced by a newer setOn, which reports instead.
                if (!cancelled && listener != null) {
                    listener.onSwitchStateChange(IosSwitchView.this.on);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
                resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float radius = height / 2;
        track.set(0, 0, getWidth(), height);
        paint.setColor(thumbPosition > 0.5f ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The thumb keeps a 2px margin inside the track.
        float thumbX = radius + (getWidth() - height) * thumbPosition;
        paint.setColor(THUMB_COLOR);
        canvas.drawCircle(thumbX, radius, radius - 2, paint);
    }

    public interface OnSwitchStateChangeListener {
        /**
         * @param isOn the state the switch has arrived at
         */
        void onSwitchStateChange(boolean isOn);
    }
}
