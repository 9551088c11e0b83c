/*
 * Builds a title-less dialog whose window is pinned to the bottom edge and spans the full width.
 * The Builder collects the view and its padding, and show() constructs the dialog and displays it
 * in one step. The constructor wraps the view in a padded FrameLayout, detaches it from any
 * earlier parent, and then styles the window.
 */
package com.google.android.utils.customview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Dialog anchored to the bottom of the screen at full width, holding one custom view.
 */
public class BottomDialog extends Dialog {

    private BottomDialog(Builder builder) {
        super(builder.activity);
        // This must come before setContentView, because a window feature can no longer be
        // requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout container = new FrameLayout(builder.activity);
        if (builder.customView != null) {
            // A view that still has a parent must be detached first, because addView throws when
            // the child already belongs to another ViewGroup.
            if (builder.customView.getParent() != null) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            // The padding goes on the frame, not on the view, so the view's own padding is left as
            // it is.
            container.setPadding(builder.left, builder.top, builder.right, builder.bottom);
            container.addView(builder.customView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(container);
        // Tapping the dimmed area above the dialog cancels it.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // The transparent background lets the custom view's own background form the visible
            // shape, with no default dialog frame around it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // This runs after setContentView so the window ends up at full width, wider than the
            // usual dialog width.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder {
        private final Activity activity;
        private View customView;
        /**
         * Padding values are in pixels and default to 0 when setCustomView is never called.
         */
        private int left;
        private int top;
        private int right;
        private int bottom;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The view goes inside a frame with the given padding in pixels.
         */
        public Builder setCustomView(View customView, int left, int top, int right, int bottom) {
            this.customView = customView;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }

        /**
         * Without setCustomView the dialog shows an empty frame. The returned dialog can be
         * dismissed by the caller later.
         */
        public BottomDialog show() {
            BottomDialog dialog = new BottomDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
