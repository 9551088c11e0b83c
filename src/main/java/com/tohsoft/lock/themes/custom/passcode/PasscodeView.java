/*
 * Draws a 3x4 number pad and turns taps into a list of digits. A touch picks a key on ACTION_DOWN
 * and presses it only if the finger lifts inside that same key's circle; onKeyPressed then adds a
 * digit, wipes the input or submits it. Each change refreshes the linked PasscodeStatusView and
 * tells the input and password listeners, either of which may be absent. Key geometry is worked
 * out from the view size on every draw and touch, so hits match what is drawn.
 */
package com.tohsoft.lock.themes.custom.passcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tohsoft.lock.themes.custom.OnPasswordListener;
import com.tohsoft.lock.themes.custom.PasswordInputListener;

import java.util.ArrayList;
import java.util.List;

import app.theme.list.ThemeHelper;
import app.theme.model.NumberPadTheme;

/**
 * Number pad for a passcode: keys 1-9, then cancel, 0 and confirm. Digits are collected up to the
 * maximum length; the code (digits joined by commas) is handed on when the confirm key is pressed
 * or the maximum length is reached. Cancel wipes the input. Keys are drawn in the number pad
 * theme's black.
 */
public class PasscodeView extends View {

    /**
     * Told when the user presses the cancel key.
     */
    public interface OnClickCancelListener {
        void onClickCancel();
    }

    private static final int DEFAULT_MAX_LENGTH = 12;
    private static final int COLUMNS = 3;
    private static final int ROWS = 4;
    /**
     * Key indexes run row by row from 0 to 11: indexes 0 to 8 are the digits 1 to 9, then come
     * cancel, zero and confirm.
     */
    private static final int KEY_CANCEL = 9;
    private static final int KEY_ZERO = 10;
    private static final int KEY_CONFIRM = 11;

    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path markPath = new Path();
    private final float density;

    private final List<Integer> digits = new ArrayList<>();
    private int maxLength = DEFAULT_MAX_LENGTH;
    private boolean confirmButtonVisible;
    private boolean cancelButtonVisible = true;
    private int pressedKey = -1;

    private OnPasswordListener passwordListener;
    private PasswordInputListener inputListener;
    private OnClickCancelListener cancelListener;
    private PasscodeStatusView statusView;

    public PasscodeView(Context context) {
        this(context, null);
    }

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // The colors are read once here, so a theme chosen later does not recolor a pad that
        // already exists.
        NumberPadTheme theme = (NumberPadTheme) ThemeHelper.getInstance(context.getApplicationContext()).getThemeForType(context, 1);
        int color = theme.getBlack();
        keyPaint.setColor(color);
        // setAlpha comes after setColor because setColor replaces the alpha with the color's own.
        keyPaint.setAlpha(60);
        keyPaint.setStyle(Paint.Style.STROKE);
        keyPaint.setStrokeWidth(density);
        pressedPaint.setColor(color);
        pressedPaint.setAlpha(40);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(color);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setConfirmButtonVisible(boolean visible) {
        confirmButtonVisible = visible;
        invalidate();
    }

    public void setCancelButtonVisibility(boolean visible) {
        cancelButtonVisible = visible;
        invalidate();
    }

    public void setMaxLength(int maxLength) {
        // The value is not checked against the digits: digits already typed beyond a smaller
        // maximum stay, and no more can be added until the pad is cleared.
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Wipes the digits. The maximum length stays: setup clears the pad after each entry and keeps
     * the confirmation limited to the first entry's length.
     */
    public void clear() {
        clearInput();
    }

    /**
     * Wipes the digits, keeping the maximum length. Listeners are not told.
     */
    public void clearInput() {
        digits.clear();
        pressedKey = -1;
        updateStatusView();
        invalidate();
    }

    public void setPasswordListener(OnPasswordListener listener) {
        passwordListener = listener;
    }

    public void setInputListener(PasswordInputListener listener) {
        inputListener = listener;
    }

    public void setOnClickCancelListener(OnClickCancelListener listener) {
        cancelListener = listener;
    }

    void setStatusView(PasscodeStatusView statusView) {
        this.statusView = statusView;
    }

    int getInputLength() {
        return digits.size();
    }

    private void updateStatusView() {
        if (statusView != null) {
            statusView.refresh();
        }
    }

    /**
     * The status view is updated first, then the input listener gets its length and change calls,
     * then the password listener is told.
     */
    private void notifyLengthChanged() {
        updateStatusView();
        if (inputListener != null) {
            inputListener.onLengthChanged(digits.size());
            inputListener.onPasscodeChanged();
        }
        if (passwordListener != null) {
            passwordListener.onPasswordLengthChanged(digits.size());
        }
    }

    private void onKeyPressed(int key) {
        if (key == KEY_CANCEL) {
            // Because the input is wiped first, the cancel and cleared callbacks and the length
            // report of 0 that follows all see an empty input.
            clearInput();
            if (cancelListener != null) {
                cancelListener.onClickCancel();
            }
            if (passwordListener != null) {
                passwordListener.onPasswordCleared();
            }
            notifyLengthChanged();
        } else if (key == KEY_CONFIRM) {
            submit();
        } else if (digits.size() < maxLength) {
            // Index to digit: key 0 gives 1, key 8 gives 9, and KEY_ZERO gives 0.
            digits.add(key == KEY_ZERO ? 0 : key + 1);
            notifyLengthChanged();
            // Reaching the limit submits at once, with no confirm press; with a maximum of 4, the
            // fourth digit typed sends the code.
            if (digits.size() >= maxLength) {
                submit();
            }
        }
    }

    private void submit() {
        if (digits.isEmpty()) {
            return;
        }
        // Keys for 1, 2 and 3 give the code "1,2,3"; confirm on an empty pad sends nothing.
        String code = TextUtils.join(",", digits);
        if (inputListener != null) {
            inputListener.onPasscodeSubmitted(code);
        }
        if (passwordListener != null) {
            passwordListener.onPasswordEntered(code);
        }
    }

    private boolean isKeyShown(int key) {
        // Hidden cancel and confirm keys are neither drawn nor hit, and their places in the grid
        // stay empty.
        return (key != KEY_CANCEL || cancelButtonVisible) && (key != KEY_CONFIRM || confirmButtonVisible);
    }

    private float keySize() {
        // A key cell is square, with a side equal to the smaller of a column's width and a row's
        // height, so the grid fits both ways.
        return Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS,
                (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ROWS);
    }

    private float keyX(int key) {
        float size = keySize();
        // The grid is centred in the space left over. With 300 by 480 pixels and no padding, cells
        // are 100 pixels, the grid is 300 by 400 and starts 40 pixels down, so key 4 (digit 5) is
        // centred at 150, 190.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size * COLUMNS) / 2f;
        return left + size * (key % COLUMNS) + size / 2f;
    }

    private float keyY(int key) {
        float size = keySize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size * ROWS) / 2f;
        return top + size * (key / COLUMNS) + size / 2f;
    }

    private float keyRadius() {
        // The circle radius is 40% of a cell, at most 36dp; a 100 pixel cell at density 1 gives
        // 36.
        return Math.min(keySize() * 0.4f, 36 * density);
    }

    /**
     * The shown key whose circle holds the point, or -1.
     */
    private int keyAt(float x, float y) {
        float radius = keyRadius();
        for (int key = 0; key < COLUMNS * ROWS; key++) {
            float dx = x - keyX(key);
            float dy = y - keyY(key);
            // Comparing squared distances avoids a square root; keys are tried in index order and
            // the first hit wins.
            if (isKeyShown(key) && dx * dx + dy * dy <= radius * radius) {
                return key;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = keyAt(event.getX(), event.getY());
                invalidate();
                // Returning false when no key is under the finger means the rest of that gesture
                // is not delivered here.
                return pressedKey != -1;
            case MotionEvent.ACTION_UP:
                int key = pressedKey;
                pressedKey = -1;
                invalidate();
                // A press counts only when the finger lifts on the same key it went down on;
                // sliding off cancels it.
                if (key != -1 && keyAt(event.getX(), event.getY()) == key) {
                    onKeyPressed(key);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = keyRadius();
        if (radius <= 0) {
            return;
        }
        textPaint.setTextSize(radius * 0.8f);
        // Half of descent plus ascent is the offset from the baseline to the middle of the text;
        // subtracting it centres each digit on the key's centre.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;
        float mark = radius * 0.35f;
        for (int key = 0; key < COLUMNS * ROWS; key++) {
            if (!isKeyShown(key)) {
                continue;
            }
            float x = keyX(key);
            float y = keyY(key);
            if (key == pressedKey) {
                canvas.drawCircle(x, y, radius, pressedPaint);
            }
            canvas.drawCircle(x, y, radius, keyPaint);
            if (key == KEY_CANCEL) {
                canvas.drawLine(x - mark, y - mark, x + mark, y + mark, markPaint);
                canvas.drawLine(x - mark, y + mark, x + mark, y - mark, markPaint);
            } else if (key == KEY_CONFIRM) {
                markPath.reset();
                markPath.moveTo(x - mark, y);
                markPath.lineTo(x - mark / 3f, y + mark * 0.7f);
                markPath.lineTo(x + mark, y - mark * 0.6f);
                canvas.drawPath(markPath, markPaint);
            } else {
                String digit = String.valueOf(key == KEY_ZERO ? 0 : key + 1);
                canvas.drawText(digit, x, y - textOffset, textPaint);
            }
        }
    }
}
