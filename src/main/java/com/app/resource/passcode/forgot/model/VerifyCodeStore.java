package com.app.resource.passcode.forgot.model;

import android.content.Context;

import app.cloud.util.TimeUtils;

import com.blankj.utilcode.util.z;

public class VerifyCodeStore {

    public VerifyCodeStore(Context context) {
    }

    public void saveVerifyCode(String verifyCode) {
        z.a().b("TIME_SAVE_VERIFY_CODE", System.currentTimeMillis());
        z.a().b("VERIFY_CODE", verifyCode);
    }

    public String getVerifyCode() {
        long timeVerifyCode = z.a().a("TIME_SAVE_VERIFY_CODE", 0L);
        if (timeVerifyCode > 0) {
            // A saved code expires after 30 minutes
            if (System.currentTimeMillis() - timeVerifyCode > TimeUtils.minutesToMillis(30)) {
                saveVerifyCode("");
            }
        }
        return z.a().a("VERIFY_CODE", "");
    }
}
