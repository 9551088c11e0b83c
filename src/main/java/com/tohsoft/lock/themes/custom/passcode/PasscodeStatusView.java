/*
 * Draws prompt text with a strip of dots beneath it that tracks how many digits a PasscodeView
 * holds. setupWithPassCodeView links the two both ways: the passcode view keeps this view and
 * calls refresh after each change, and refresh reads the digit count back from it. The count is
 * cached here, so resetStatus shows no digits until the next refresh reads the real number again.
 */
package com.tohsoft.lock.themes.custom.passcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Prompt text with a row of dots under it, one per digit typed on the PasscodeView it is set up
 * with. While a password is being set up only the typed digits show; otherwise every place up to
 * the maximum length shows, typed ones filled.
 */
public class PasscodeStatusView extends AppCompatTextView {

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final int dotRowHeight;

    private PasscodeView passcodeView;
    private boolean settingUpPassword;
    private int count;

    public PasscodeStatusView(Context context) {
        this(context, null);
    }

    public PasscodeStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 5 * density;
        dotRowHeight = (int) (32 * density);
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(density);
        // The extra bottom padding keeps the text out of a 32dp strip where onDraw puts the dots;
        // a later setPadding call replaces this space.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + dotRowHeight);
    }

    public void setIsSettingUpPassword(boolean settingUpPassword) {
        this.settingUpPassword = settingUpPassword;
        invalidate();
    }

    /**
     * Follows the digits typed on the view from now on.
     */
    public void setupWithPassCodeView(PasscodeView view) {
        passcodeView = view;
        view.setStatusView(this);
        refresh();
    }

    /**
     * Shows no typed digits.
     */
    public void resetStatus() {
        count = 0;
        invalidate();
    }

    /**
     * Reads the number of typed digits again from the passcode view.
     */
    public void refresh() {
        count = passcodeView == null ? 0 : passcodeView.getInputLength();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a maximum length of 4 and 2 digits typed, 4 places show and 2 of them are filled;
        // during setup only the 2 typed ones show.
        int places = settingUpPassword || passcodeView == null ? count : Math.max(count, passcodeView.getMaxLength());
        if (places == 0) {
            return;
        }
        int color = getCurrentTextColor();
        filledPaint.setColor(color);
        emptyPaint.setColor(color);
        float spacing = radius * 3;
        float x = (getWidth() - (places - 1) * spacing) / 2f;
        // This is the centre of the dot strip: the height, minus the original bottom padding,
        // minus half the strip.
        float y = getHeight() - getPaddingBottom() + dotRowHeight / 2f;
        for (int i = 0; i < places; i++) {
            canvas.drawCircle(x + i * spacing, y, radius, i < count ? filledPaint : emptyPaint);
        }
    }
}
