/*
 * ViewPager that, when not looping, reports drags past the first or last page to an
 * OnSwipeOutListener. It stores the x of each touch-down and, on each move, compares it with the
 * current x against a threshold of 20dp converted to pixels. The event is then still passed to the
 * normal ViewPager handling. With looping enabled the checks are skipped.
 */
package com.app.resource.viewer.audioandvideo;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;

public class SwipeViewPager extends ViewPager {
    private float swipeThreshold;
    float touchDownX;
    private boolean looping = false;
    /**
     * Must be set before a non-looping drag reaches the first or last page, since it is called
     * without a null check.
     */
    OnSwipeOutListener swipeListener;
    public SwipeViewPager(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        swipeThreshold =  SizeUtils.dp2px(20.0F);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (looping) {
            return super.onInterceptTouchEvent(event);
        }
        else {
            float touchCurrentX = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = touchCurrentX;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The finger moved right by more than the threshold, which counts as out only
                    // on page 0. Example: with a 60px threshold, down at 100 and now at 170, 100 <
                    // 110 fires onSwipeOutFirst.
                    if (touchDownX < touchCurrentX - swipeThreshold) {
                        if(getCurrentItem() == 0) {
                            swipeListener.onSwipeOutFirst();
                        }
                    }
                    else if(touchDownX > touchCurrentX + swipeThreshold) {
                        // Mirror case: the finger moved left past the threshold while on the
                        // adapter's last page.
                        if(getCurrentItem() == getAdapter().getCount() - 1) {
                            swipeListener.onSwipeOutLast();
                        }
                    }
                    break;
                }
            }

        }
        return super.onInterceptTouchEvent(event);
    }

    public void setLoopingViewPager(boolean looping) {
        this.looping = looping;
    }

    public void setOnSwipeOutListener(SwipeViewPager.OnSwipeOutListener listener) {
        swipeListener = listener;
    }

    public interface OnSwipeOutListener {
        void onSwipeOutFirst();
        void onSwipeOutLast();
    }
}
