/* Stand-in for the Facebook SDK (not served by any registry): opens a session only for an account a run or test has set with setAccount. */
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.List;

public class Session {
    private static JSONObject account;
    private final JSONObject profile;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private Session(JSONObject profile) {
        this.profile = profile;
    }

    /** The account the next sign-in opens (id, name, username, email, gender); null signs nobody in. */
    public static synchronized void setAccount(JSONObject profile) {
        account = profile;
    }

    static synchronized JSONObject getAccount() {
        return account;
    }

    /** Calls back on the main thread: OPENED with the set account, else CLOSED_LOGIN_FAILED. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, final StatusCallback callback) {
        final Session session = new Session(getAccount());
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (session.isOpened())
                        callback.call(session, SessionState.OPENED, null);
                    else
                        callback.call(session, SessionState.CLOSED_LOGIN_FAILED, new Exception("No account to sign in"));
                }
            });
        }
        return session;
    }

    public boolean isOpened() {
        return profile != null;
    }

    JSONObject getProfile() {
        return profile;
    }
}
