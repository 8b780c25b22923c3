/* Stand-in for the EmptyLayout library (not served by any registry): a loading view and an empty-message view shown in place of a list while its adapter is empty. */
package com.kanak.emptylayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Both views are added once, right after the list, to the list's parent with a copy of the list's
 * layout params (tags "emptyLayoutLoading" and "emptyLayoutEmpty"; views left there by an earlier
 * EmptyLayout are removed). showLoading/showEmpty make one of them the list's empty view
 * (AbsListView.setEmptyView), so it shows only while the adapter is empty.
 */
public class EmptyLayout {

    private final AbsListView list;
    private final LinearLayout loadingView, emptyView;
    private final TextView loadingText, emptyText;

    public EmptyLayout(Context context, AbsListView list) {
        this.list = list;
        loadingView = box(context, "emptyLayoutLoading");
        loadingView.addView(new ProgressBar(context));
        loadingText = text(context, loadingView);
        emptyView = box(context, "emptyLayoutEmpty");
        emptyText = text(context, emptyView);
        attach();
    }

    public void setEmptyMessage(String message) {
        emptyText.setText(message);
    }

    public void setLoadingMessage(String message) {
        loadingText.setText(message);
    }

    public void showLoading() {
        show(loadingView, emptyView);
    }

    public void showEmpty() {
        show(emptyView, loadingView);
    }

    public ViewGroup getLoadingView() {
        return loadingView;
    }

    public ViewGroup getEmptyView() {
        return emptyView;
    }

    private void show(View shown, View hidden) {
        attach();
        hidden.setVisibility(View.GONE);
        list.setEmptyView(shown);
    }

    private void attach() {
        if (loadingView.getParent() != null || !(list.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) list.getParent();
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            Object tag = parent.getChildAt(i).getTag();
            if ("emptyLayoutLoading".equals(tag) || "emptyLayoutEmpty".equals(tag)) parent.removeViewAt(i);
        }
        int at = parent.indexOfChild(list) + 1;
        parent.addView(emptyView, at, copyParams());
        parent.addView(loadingView, at, copyParams());
    }

    /** A copy of the list's layout params (same size, weight, gravity, margins and rules). */
    private ViewGroup.LayoutParams copyParams() {
        ViewGroup.LayoutParams lp = list.getLayoutParams();
        if (lp == null) return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) return new ViewGroup.LayoutParams(lp);
        ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(m);
            int[] rules = ((RelativeLayout.LayoutParams) lp).getRules();
            for (int i = 0; i < rules.length; i++) {
                if (rules[i] != 0) r.addRule(i, rules[i]);
            }
            return r;
        }
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(m);
            l.weight = ((LinearLayout.LayoutParams) lp).weight;
            l.gravity = ((LinearLayout.LayoutParams) lp).gravity;
            return l;
        }
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams f = new FrameLayout.LayoutParams(m);
            f.gravity = ((FrameLayout.LayoutParams) lp).gravity;
            return f;
        }
        return new ViewGroup.MarginLayoutParams(m);
    }

    private static LinearLayout box(Context context, String tag) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setTag(tag);
        box.setVisibility(View.GONE);
        return box;
    }

    private static TextView text(Context context, LinearLayout box) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setTextColor(0xFF555555);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        box.addView(t);
        return t;
    }
}
