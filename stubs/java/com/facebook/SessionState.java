/* Stand-in for the Facebook SDK (not served by any registry): states a session reports to its callback. */
package com.facebook;

public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
