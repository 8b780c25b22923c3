/*
 * Builds a dialog from the loader2 layout with no title bar and a transparent window sized to its
 * content, whose message line can be changed later through setMessage.
 */
package com.torderex.events.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torderex.events.R;

public class IRoidLoader extends Dialog {

	private  TextView	txtMsg;

	public IRoidLoader(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.loader2, null);
		// The no-title request has to come before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		txtMsg = (TextView) view.findViewById(R.id.txtMsg);
		// The transparent window background leaves only the layout's own drawing visible around
		// the loader.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setMessage(String msg) {

		txtMsg.setText(msg);
	}
}
