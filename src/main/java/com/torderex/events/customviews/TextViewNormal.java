/*
 * A TextView drawn in the zurich.ttf asset font; both constructors call
 * IRoidAppHelper.overrideFonts after the platform setup, whose cache shares one Typeface across
 * all of them.
 */
package com.torderex.events.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torderex.events.helper.IRoidAppHelper;

/**
 * A TextView in the app font.
 */
public class TextViewNormal extends TextView {

	public TextViewNormal(Context context) {
		super(context);
		IRoidAppHelper.overrideFonts(context, this, "zurich.ttf");
	}

	public TextViewNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		IRoidAppHelper.overrideFonts(context, this, "zurich.ttf");
	}
}
