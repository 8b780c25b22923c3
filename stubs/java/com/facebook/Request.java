/* Stand-in for the Facebook SDK (not served by any registry): the "me" request hands the opened session's account to its callback. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Calls back on the main thread with the account as a GraphUser, or a null user when the session is not open. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                if (session != null && session.isOpened()) {
                    try {
                        user = new GraphUser(new JSONObject(session.getProfile().toString()));
                    } catch (JSONException e) {
                    }
                }
                if (callback != null)
                    callback.onCompleted(user, new Response());
            }
        });
    }
}
