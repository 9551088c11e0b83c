/*
 * Shows its picture scaled to fit and centred, keeping the aspect ratio; with adjustViewBounds
 * set, a wrap_content side takes the size that matches that ratio.
 */
package com.tohsoft.lock.themes.custom.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that scales its picture to fit its bounds, keeping the aspect ratio: the icon over
 * the lock setup screens.
 */
public class ScaledImageView extends AppCompatImageView {

    public ScaledImageView(Context context) {
        this(context, null);
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
