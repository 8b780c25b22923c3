/* Stand-in for the QuickAction library (not served by any registry): one entry of a QuickAction popup (id, title, optional icon). */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {

    private final int actionId;
    private final String title;
    private final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public ActionItem(int actionId, String title) {
        this(actionId, title, null);
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
