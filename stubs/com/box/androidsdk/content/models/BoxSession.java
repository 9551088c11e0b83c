// Stand-in for the Box Android SDK's BoxSession: a session for the locally signed-in Box user (see
// BoxAuthentication); authenticate() signs in at once, with no web page, and reports through the
// session's AuthListener.
package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.BoxFutureTask;
import com.box.androidsdk.content.auth.BoxAuthentication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BoxSession implements BoxAuthentication.AuthListener {
    private static final ExecutorService AUTH_EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context mApplicationContext;
    private volatile String mUserId;
    private BoxAuthentication.AuthListener sessionAuthListener;

    public BoxSession(Context context) {
        mApplicationContext = context.getApplicationContext();
        mUserId = BoxAuthentication.getInstance().getLastAuthenticatedUserId(mApplicationContext);
        BoxAuthentication.getInstance().addListener(this);
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public String getUserId() {
        return mUserId;
    }

    public BoxUser getUser() {
        BoxAuthentication.BoxAuthenticationInfo info =
                BoxAuthentication.getInstance().getAuthInfo(mUserId, mApplicationContext);
        return info == null ? null : info.getUser();
    }

    public BoxAuthentication.BoxAuthenticationInfo getAuthInfo() {
        return BoxAuthentication.getInstance().getAuthInfo(mUserId, mApplicationContext);
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.sessionAuthListener = listener;
    }

    public BoxFutureTask<BoxSession> authenticate(Context context) {
        final Context appContext = context.getApplicationContext();
        BoxFutureTask<BoxSession> task = new BoxFutureTask<>(() -> {
            BoxAuthentication.getInstance().signIn(appContext);
            return BoxSession.this;
        });
        AUTH_EXECUTOR.execute(task);
        return task;
    }

    public BoxFutureTask<BoxSession> logout() {
        final String userId = mUserId;
        BoxFutureTask<BoxSession> task = new BoxFutureTask<>(() -> {
            BoxAuthentication.getInstance().logout(userId, mApplicationContext);
            return BoxSession.this;
        });
        AUTH_EXECUTOR.execute(task);
        return task;
    }

    private boolean concerns(BoxAuthentication.BoxAuthenticationInfo info) {
        String id = info == null || info.getUser() == null ? null : info.getUser().getId();
        return mUserId == null || (id != null && id.equals(mUserId));
    }

    @Override
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
        if (concerns(info) && sessionAuthListener != null) {
            sessionAuthListener.onRefreshed(info);
        }
    }

    @Override
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
        if (concerns(info)) {
            mUserId = info.getUser().getId();
            if (sessionAuthListener != null) {
                sessionAuthListener.onAuthCreated(info);
            }
        }
    }

    @Override
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        if (concerns(info) && sessionAuthListener != null) {
            sessionAuthListener.onAuthFailure(info, ex);
        }
    }

    @Override
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        String id = info == null || info.getUser() == null ? null : info.getUser().getId();
        if (id != null && id.equals(mUserId)) {
            if (ex == null) {
                mUserId = null;
            }
            if (sessionAuthListener != null) {
                sessionAuthListener.onLoggedOut(info, ex);
            }
        }
    }
}
