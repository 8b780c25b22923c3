/* Stand-in for the QuickAction library (not served by any registry): a PopupWindow listing action items below an anchor; a tap dismisses it and reports the item. */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** The content view is a LinearLayout holding one TextView per item (text = title, icon on its left). */
public class QuickAction extends PopupWindow {

    public static final int HORIZONTAL = 0, VERTICAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final LinearLayout items;
    private OnActionItemClickListener listener;

    public QuickAction(Context context, int orientation) {
        super(context);
        this.context = context;
        items = new LinearLayout(context);
        items.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        items.setPadding(dp(4), dp(4), dp(4), dp(4));
        setContentView(items);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem item) {
        final int pos = items.getChildCount();
        TextView t = new TextView(context);
        t.setText(item.getTitle());
        t.setTextColor(0xFF222222);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        t.setGravity(Gravity.CENTER_VERTICAL);
        t.setPadding(dp(16), dp(12), dp(16), dp(12));
        Drawable icon = item.getIcon();
        if (icon != null) {
            int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
            icon.setBounds(0, 0, w > 0 && h > 0 ? dp(28) * w / h : dp(28), dp(28));
            t.setCompoundDrawables(icon, null, null, null);
            t.setCompoundDrawablePadding(dp(12));
        }
        t.setClickable(true);
        t.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onItemClick(QuickAction.this, pos, item.getActionId());
            }
        });
        items.addView(t);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the items below the anchor. */
    public void show(View anchor) {
        // The popup always drops below the anchor through showAsDropDown, with no arrow.
        // QuickAction places it above or below the anchor depending on the room on screen and
        // points an arrow at the anchor.
        showAsDropDown(anchor);
    }

    private int dp(int v) {
        return Math.round(v * context.getResources().getDisplayMetrics().density);
    }
}
