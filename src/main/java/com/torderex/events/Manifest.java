/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.torderex.events;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torderex.events.permission.C2D_MESSAGE";
    }
}
