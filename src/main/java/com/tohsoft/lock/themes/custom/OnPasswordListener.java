package com.tohsoft.lock.themes.custom;

/**
 * Told about a password typed on a PasscodeView or drawn on a PatternView.
 */
public interface OnPasswordListener {

    /**
     * The input was wiped by the user (cancel key, or a new pattern started).
     */
    void onPasswordCleared();

    /**
     * A complete entry: comma-separated digits from a PasscodeView, or a Gson list of PatternCell
     * from a PatternView.
     */
    void onPasswordEntered(String password);

    /**
     * Number of digits typed, or cells connected, so far.
     */
    void onPasswordLengthChanged(int length);
}
