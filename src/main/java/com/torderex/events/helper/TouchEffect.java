/*
 * Gives image views a pressed look by dimming the image while a finger is down and restoring full
 * opacity when it lifts or the gesture is cancelled. One listener instance is held in a field, the
 * getter hands it out for views to install, and the setter swaps in a different listener.
 */
package com.torderex.events.helper;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class TouchEffect {
	// ***************************************************
	// press and release to simulate ImageButton behaviour
	// ***************************************************
	private View.OnTouchListener OnTouchListener= new View.OnTouchListener() {
		// Views that are not ImageButtons are cast to ImageView, so installing this listener on
		// any other kind of view throws ClassCastException on the first touch.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// setImageAlpha exists only from API 16, so older devices use setAlpha with the
				// same 0 to 255 scale, where 80 is roughly a third of full opacity.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					if (v instanceof ImageButton)
						((ImageButton) v).setImageAlpha(80);
					else
						((ImageView) v).setImageAlpha(80);
				} else {
					if (v instanceof ImageButton)
						((ImageButton) v).setAlpha(80);
					else
						((ImageView) v).setAlpha(80);
				}
				
				break;
			// Cancel is handled like a release, so the image does not stay dimmed when a scroll or
			// parent view takes over the gesture.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					if (v instanceof ImageButton)
						((ImageButton) v).setImageAlpha(255);
					else
						((ImageView) v).setImageAlpha(255);
				} else {
					if (v instanceof ImageButton)
						((ImageButton) v).setAlpha(255);
					else
						((ImageView) v).setAlpha(255);
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the view's own click and press
			// handling still runs after the alpha change.
			return false;
		}
	};
	public View.OnTouchListener getOnTouchListener() {
		return OnTouchListener;
	}
	/**
	 * Replaces only the held field; views that already installed the earlier listener keep using
	 * it.
	 */
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		OnTouchListener = onTouchListener;
	}
}
