/* Stand-in for the JazzyViewPager library (not served by any registry): a plain ViewPager that keeps its transition effect (no animation drawn) and each page's object by position. */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
    }

    private TransitionEffect effect = TransitionEffect.Standard;
    private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    /** Remembers the page object the adapter created for a position. */
    public void setObjectForPosition(Object obj, int position) {
        objects.put(position, obj);
    }

    /** The object kept for that position if it is a View, else null. */
    public View findViewFromObject(int position) {
        Object o = objects.get(position);
        return o instanceof View ? (View) o : null;
    }
}
