/*
 * Holds the reset-code logic for the forgot-password screen. sendVerifyCode needs a connection and
 * a saved recovery e-mail; it then generates a code, stores it and offers it to a mail app.
 * verifyCode later compares what the user typed against the stored code and, on a match, asks the
 * view callback to open password setup.
 */
package com.app.resource.passcode.forgot.presenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;
import java.util.Locale;

import com.app.resource.activities.base.CallbackHolder;
import com.app.resource.passcode.forgot.model.VerifyCodeStore;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.utils.MyUtils;
import com.topdev.filemanager.R;

public class ResetPasswordPresenter extends CallbackHolder<ResetPasswordView> {
    VerifyCodeStore verifyCodeStore;
    private Context context;

    public ResetPasswordPresenter(Context context) {
        super("");
        this.context = context;
        verifyCodeStore = new VerifyCodeStore(context);
    }

    public void verifyCode(String verifyCode) {
        String saveCode = verifyCodeStore.getVerifyCode();
        // Matching ignores case, so typing "A3F09C" matches a stored "a3f09c"; an expired code
        // reads back empty and fails any non-empty input.
        if (verifyCode == null || !verifyCode.equalsIgnoreCase(saveCode) || verifyCode.isEmpty()) {
            if (verifyCode.isEmpty()) {
                ToastUtils.showShort(R.string.enter_reset_code);
            } else {
                ToastUtils.showShort(R.string.reset_code_not_correct);
            }
            return;
        }

        getCallback().openSetupPassword();
    }

    public void sendVerifyCode() {
        if (!MyUtils.noInternet()) {
            String mail = SPUtils.getInstance().getString("EMAIL_RESTORE", "");
            if (mail == null || mail.isEmpty()) {
                ToastUtils.showShort(R.string.there_is_no_security_mail);
            } else {
                String code = generateCode();
                // The code is saved before the mail intent is started, so it can be checked even
                // if sending is cancelled or no mail app is found.
                verifyCodeStore.saveVerifyCode(code);
                sendCodeEmail(mail, code);
            }
        }
    }

    // Hands the code to the user's mail app, addressed to the recovery e-mail
    private void sendCodeEmail(String mail, String code) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.enter_reset_code) + ": " + code);
        try {
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.abc_sending_email)));
        } catch (ActivityNotFoundException ex) {
            ToastUtils.showShort(R.string.abc_no_email_client_installed);
        }
    }

    // Six random hex digits
    private String generateCode() {
        // nextInt(0x1000000) yields 0 to 16777215, and %06x pads it to six lowercase hex digits,
        // so 2623 becomes "000a3f".
        return String.format(Locale.US, "%06x", new SecureRandom().nextInt(0x1000000));
    }

}
