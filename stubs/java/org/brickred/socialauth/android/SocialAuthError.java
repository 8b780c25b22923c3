/* Stand-in for the SocialAuth Android library (not served by any registry): a failed sign-in or call. */
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {
    public SocialAuthError(String message, Exception cause) {
        super(message, cause);
    }
}
