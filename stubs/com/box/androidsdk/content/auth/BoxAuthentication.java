// Stand-in for the Box Android SDK's BoxAuthentication: a plain local sign-in. Signing in always
// succeeds for one local user (name and login from the system properties box.user.name and
// box.user.login, with plain defaults); the signed-in user id is kept in the app's shared
// preferences, and every live session hears of sign-in and sign-out through AuthListener.
package com.box.androidsdk.content.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.models.BoxUser;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BoxAuthentication {
    private static final String PREFS = "box.stand_in.auth";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_LOGIN = "user_login";

    private static final BoxAuthentication INSTANCE = new BoxAuthentication();

    private final ConcurrentLinkedQueue<WeakReference<AuthListener>> listeners = new ConcurrentLinkedQueue<>();

    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    public static class BoxAuthenticationInfo {
        private BoxUser user;
        private String accessToken;

        public BoxUser getUser() {
            return user;
        }

        public void setUser(BoxUser user) {
            this.user = user;
        }

        public String accessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }

    public static BoxAuthentication getInstance() {
        return INSTANCE;
    }

    public void addListener(AuthListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public String getLastAuthenticatedUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, null);
    }

    /** The stored info of the signed-in user, or null when nobody is signed in. */
    public BoxAuthenticationInfo getAuthInfo(String userId, Context context) {
        SharedPreferences p = prefs(context);
        String id = p.getString(KEY_USER_ID, null);
        if (id == null || !id.equals(userId)) {
            return null;
        }
        BoxAuthenticationInfo info = new BoxAuthenticationInfo();
        info.setUser(new BoxUser(id, p.getString(KEY_USER_NAME, null), p.getString(KEY_USER_LOGIN, null)));
        // The token is a fixed string made from the user id, unlike the SDK, which keeps the OAuth
        // access token that Box sign-in returned.
        info.setAccessToken("box-local-" + id);
        return info;
    }

    /** Signs the local user in, stores it and tells every listener. */
    public BoxAuthenticationInfo signIn(Context context) {
        String name = System.getProperty("box.user.name", "Box user");
        String login = System.getProperty("box.user.login", "box.user@localhost");
        prefs(context).edit()
                .putString(KEY_USER_ID, login)
                .putString(KEY_USER_NAME, name)
                .putString(KEY_USER_LOGIN, login)
                .commit();
        BoxAuthenticationInfo info = getAuthInfo(login, context);
        for (AuthListener l : live()) {
            l.onAuthCreated(info);
        }
        return info;
    }

    /** Signs the user out, forgets it and tells every listener. */
    public void logout(String userId, Context context) {
        BoxAuthenticationInfo info = getAuthInfo(userId, context);
        Exception error = null;
        if (info == null) {
            info = new BoxAuthenticationInfo();
            info.setUser(new BoxUser(userId, null, null));
            error = new IllegalStateException("No signed-in Box user " + userId);
        } else {
            prefs(context).edit().clear().commit();
        }
        for (AuthListener l : live()) {
            l.onLoggedOut(info, error);
        }
    }

    private Iterable<AuthListener> live() {
        java.util.List<AuthListener> out = new java.util.ArrayList<>();
        for (Iterator<WeakReference<AuthListener>> it = listeners.iterator(); it.hasNext(); ) {
            AuthListener l = it.next().get();
            if (l == null) {
                it.remove();
            } else {
                out.add(l);
            }
        }
        return out;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
