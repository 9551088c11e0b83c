/*
 * Shows a short thank-you screen in a theme color, then closes itself. initView, overridden from
 * the base activity, reads the color, sets up the toolbar, rounds the central panel in that color
 * and schedules finish after 6000 ms. onResume starts endless confetti 750 ms later.
 */
package com.google.android.utils.iap;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ColorUtils;
import com.github.jinatonic.confetti.CommonConfetti;
import com.google.android.utils.R;
import com.google.android.utils.base.LBaseSupportActivity;

public class ThankYouActivity extends LBaseSupportActivity {

    private int currentColor;


    private void setAnimation() {
        // Confetti in white and the theme color falls over the root view and does not stop on its
        // own.
        CommonConfetti.rainingConfetti((ViewGroup) findViewById(R.id.root), new int[]{Color.WHITE, currentColor})
                .infinite();
    }

    private void setToolbar() {
        //Initialize the Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //Setting the actionbar to our toolbar
        setSupportActionBar(toolbar);
        //Checking if the activity already has an actionbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }

        // Status bar coloring needs Lollipop, and the window must draw system bar backgrounds for
        // setStatusBarColor to apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
        }
    }

    private void setViews() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(currentColor);
        // The radius is in pixels, not dp.
        shape.setCornerRadius(150f);
        findViewById(R.id.linearLayout).setBackground(shape);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_thank_you;
    }

    /**
     * Subclasses can override this to change both the panel color and the confetti color.
     */
    protected int setThemeColor() {
        return ColorUtils.getColor(R.color.colorPrimary);
    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        currentColor = setThemeColor();
        setToolbar();
        setViews();
        // The 6000 ms timer starts in initView, so resuming the activity does not reset it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 6000);
    }

    @Override
    public void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setAnimation();
            }
        }, 750);
    }
}
