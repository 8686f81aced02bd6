package com.talviren.akt.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A busy indicator: a ring of dots, one of them bright, with the bright one going round while
 * loading. Stopped, the ring stays still.
 */
public class LoadingView extends View {

    private static final int DOTS = 8;
    private static final int COLOR = 0xFF0091D7;
    private static final long TURN_MILLIS = 960;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator = null;
    /**
     * Index of the bright dot, 0 at the top, counting clockwise.
     */
    private int brightDot = 0;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(COLOR);
    }

    public void startLoading() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofInt(0, DOTS).setDuration(TURN_MILLIS);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int dot = (Integer) animation.getAnimatedValue() % DOTS;
                if (dot != brightDot) {
                    brightDot = dot;
                    invalidate();
                }
            }
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float dotRadius = size / 12;
        float ringRadius = size / 2 - dotRadius;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < DOTS; i++) {
            // Each dot behind the bright one is an eighth fainter than the one before it.
            int behind = (brightDot - i + DOTS) % DOTS;
            paint.setAlpha(255 - behind * 255 / DOTS);
            double angle = 2 * Math.PI * i / DOTS;
            canvas.drawCircle(centerX + (float) (ringRadius * Math.sin(angle)),
                    centerY - (float) (ringRadius * Math.cos(angle)), dotRadius, paint);
        }
    }
}
