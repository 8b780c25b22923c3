/*
 * A CheckBox whose label takes the zurich.ttf asset font, set by IRoidAppHelper.overrideFonts
 * right after the base constructor in both constructors.
 */
package com.torderex.events.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.torderex.events.helper.IRoidAppHelper;

/**
 * A CheckBox in the app font.
 */
public class CheckBoxNormal extends CheckBox {

	public CheckBoxNormal(Context context) {
		super(context);
		IRoidAppHelper.overrideFonts(context, this, "zurich.ttf");
	}

	/**
	 * The font call runs after super so it replaces whatever typeface the XML attributes gave.
	 */
	public CheckBoxNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		IRoidAppHelper.overrideFonts(context, this, "zurich.ttf");
	}
}
