/*
 * Image pager that forwards every touch to ViewPager unchanged and only catches the
 * IllegalArgumentException that ViewPager's touch handling can throw. Both the intercept path and
 * the touch path are wrapped, since either one can be reached mid-gesture.
 */
package com.app.resource.viewer.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for the zoomable image pages, inflated from activity_image_viewer. A pinch that ends
 * while the pager is dragging can hand ViewPager a pointer index it no longer tracks; that
 * IllegalArgumentException is swallowed so the gesture is dropped instead of crashing the viewer.
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // False here means the pager does not take over the gesture, so the page underneath
            // keeps receiving it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // False reports the event as not handled by the pager, and paging does not move for
            // it.
            return false;
        }
    }
}
