/*
 * An EditText that shows typed text in the zurich.ttf asset font, applied by
 * IRoidAppHelper.overrideFonts once the base constructor has finished, from code or from a layout.
 */
package com.torderex.events.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.torderex.events.helper.IRoidAppHelper;

/**
 * An EditText in the app font.
 */
public class EditTextNormal extends EditText {

	public EditTextNormal(Context context) {
		super(context);
		IRoidAppHelper.overrideFonts(context, this, "zurich.ttf");
	}

	public EditTextNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		IRoidAppHelper.overrideFonts(context, this, "zurich.ttf");
	}
}
