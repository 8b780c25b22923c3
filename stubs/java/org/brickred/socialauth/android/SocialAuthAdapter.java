/* Stand-in for the SocialAuth Android library (not served by any registry): signs in only the account a run or test has set with setAccount and hands its profile on. */
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.brickred.socialauth.Profile;

import java.util.Locale;

public class SocialAuthAdapter {
    public static final String PROVIDER = "provider";
    private static Profile account;
    private final DialogListener listener;
    private Provider provider;

    public enum Provider {
        TWITTER, FACEBOOK;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public SocialAuthAdapter(DialogListener listener) {
        this.listener = listener;
    }

    /** The account the next sign-in gets; null signs nobody in. */
    public static synchronized void setAccount(Profile profile) {
        account = profile;
    }

    private static synchronized Profile getAccount() {
        return account;
    }

    /** On the main thread: onComplete (bundle "provider" = provider name) with an account, else onError. */
    public void authorize(Context context, final Provider provider) {
        final boolean signedIn = getAccount() != null;
        this.provider = signedIn ? provider : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (signedIn) {
                    Bundle values = new Bundle();
                    values.putString(PROVIDER, provider.getName());
                    listener.onComplete(values);
                } else {
                    listener.onError(new SocialAuthError("No account to sign in with " + provider.getName(), null));
                }
            }
        });
    }

    /** On the main thread: onExecute(provider name, profile) after a successful authorize, else onError. */
    public void getUserProfileAsync(final SocialAuthListener<Profile> profileListener) {
        final Profile profile = getAccount();
        final Provider p = provider;
        post(new Runnable() {
            @Override
            public void run() {
                if (profile != null && p != null)
                    profileListener.onExecute(p.getName(), profile);
                else
                    profileListener.onError(new SocialAuthError("Not signed in", null));
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
