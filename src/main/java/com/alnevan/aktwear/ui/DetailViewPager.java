/*
 * A ViewPager whose swiping can be turned off, either entirely through setPagingEnabled or for any
 * gesture that starts in the bottom third of the view.
 */
package com.alnevan.aktwear.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DetailViewPager extends ViewPager {
    private boolean isPagingEnabled = true;

    public DetailViewPager(Context context) {
        super(context);
    }

    public DetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set on each ACTION_DOWN and read by both touch methods, so the decision made at touch-down
     * holds for the rest of that gesture.
     */
    boolean isEnable;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Integer math: with a height of 300 the limit is 200, so a touch starting at y = 250
            // is ignored until the next down event.
            if (event.getY()>getHeight()*2/3) {
                isEnable = false;
            }else{
                isEnable = true;
            }
        }
        if (!isEnable) {
            return false;
        }
        return this.isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getY()>getHeight()*2/3) {
                isEnable = false;
            }else{
                isEnable = true;
            }
        }
        if (!isEnable) {
            return false;
        }
        return this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }
}
