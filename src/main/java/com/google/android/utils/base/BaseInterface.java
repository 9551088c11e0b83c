/*
 * Declares the loading-indicator, ad-loading and alert-dialog operations that a screen implements.
 */
package com.google.android.utils.base;

public interface BaseInterface {

    void showLoading();

    void showLoading(String msg);

    void showAdLoading();

    void hideLoading();

    boolean isShowing();

    void showAlertDialog(String ms);

    void hideAlertDialog();

}
