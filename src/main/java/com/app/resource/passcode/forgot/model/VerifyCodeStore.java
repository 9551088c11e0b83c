/*
 * Keeps the latest password-reset code and the time it was saved in shared preferences, and treats
 * a code older than 30 minutes as gone.
 */
package com.app.resource.passcode.forgot.model;

import android.content.Context;

import app.cloud.util.TimeUtils;

import com.blankj.utilcode.util.SPUtils;

public class VerifyCodeStore {

    public VerifyCodeStore(Context context) {
    }

    public void saveVerifyCode(String verifyCode) {
        SPUtils.getInstance().put("TIME_SAVE_VERIFY_CODE", System.currentTimeMillis());
        SPUtils.getInstance().put("VERIFY_CODE", verifyCode);
    }

    public String getVerifyCode() {
        long timeVerifyCode = SPUtils.getInstance().getLong("TIME_SAVE_VERIFY_CODE", 0L);
        if (timeVerifyCode > 0) {
            // A saved code expires after 30 minutes
            if (System.currentTimeMillis() - timeVerifyCode > TimeUtils.minutesToMillis(30)) {
                // Expiry overwrites the code with an empty one and also refreshes the timestamp,
                // so later reads return empty until a new code is saved.
                saveVerifyCode("");
            }
        }
        return SPUtils.getInstance().getString("VERIFY_CODE", "");
    }
}
