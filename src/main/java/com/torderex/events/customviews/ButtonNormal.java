/*
 * A Button whose text switches to the zurich.ttf asset font through IRoidAppHelper.overrideFonts,
 * in both the code constructor and the one used by layout inflation.
 */
package com.torderex.events.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.torderex.events.helper.IRoidAppHelper;

/**
 * A Button in the app font.
 */
public class ButtonNormal extends Button {

	public ButtonNormal(Context context) {
		super(context);
		IRoidAppHelper.overrideFonts(context, this, "zurich.ttf");
	}

	public ButtonNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		// overrideFonts caches the Typeface by file name, so the asset is read once per process
		// however many of these views are made.
		IRoidAppHelper.overrideFonts(context, this, "zurich.ttf");
	}
}
