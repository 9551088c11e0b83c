package com.app.resource.passcode.forgot.presenter;

import android.content.Context;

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

    public ResetPasswordPresenter(Context context) {
        super("");
        verifyCodeStore = new VerifyCodeStore(context);
    }

    public void verifyCode(String verifyCode) {
        String saveCode = verifyCodeStore.getVerifyCode();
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
                verifyCodeStore.saveVerifyCode(code);
            }
        }
    }

    // Six random hex digits
    private String generateCode() {
        return String.format(Locale.US, "%06x", new SecureRandom().nextInt(0x1000000));
    }

}
