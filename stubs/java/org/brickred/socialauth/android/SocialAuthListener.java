/* Stand-in for the SocialAuth Android library (not served by any registry): outcome of an asynchronous call. */
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
    void onExecute(String provider, T t);

    void onError(SocialAuthError e);
}
