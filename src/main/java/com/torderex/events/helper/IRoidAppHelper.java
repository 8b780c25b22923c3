package com.torderex.events.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens: messages, dialogs, JSON reading, hashing, validation,
 * network state, keyboard and fonts.
 */
public class IRoidAppHelper {
	private static HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static void Crouton(Activity activity, int resId) {
		Crouton(activity, activity.getString(resId));
	}

	public static void Crouton(Activity activity, String msg) {
		de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, msg, Style.ALERT).show();
	}

	/**
	 * type is a SweetAlertDialog type (1 error, 2 success). A null confirm listener lets the
	 * confirm button just close the dialog; a cancel listener adds a cancel button.
	 */
	public static void ShowSweetDialog(Context context, int type, String title, String msg, boolean cancelable,
			SweetAlertDialog.OnSweetClickListener confirmListener, SweetAlertDialog.OnSweetClickListener cancelListener) {
		SweetAlertDialog dialog = new SweetAlertDialog(context, type).setTitleText(title).setContentText(msg);
		dialog.setCancelable(cancelable);
		if (confirmListener != null)
			dialog.setConfirmClickListener(confirmListener);
		if (cancelListener != null)
			dialog.showCancelButton(true).setCancelClickListener(cancelListener);
		dialog.show();
	}

	/**
	 * The value of key as a string, or "" when the key is missing or null.
	 */
	public static String GetJsonValue(JSONObject object, String key) {
		if (object == null || !object.has(key) || object.isNull(key))
			return "";
		return object.optString(key, "");
	}

	/**
	 * Lower-case hex MD5 digest of the text, 32 characters.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean IsValidEmailAddress(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Sets the asset font on the view, or on every TextView inside it.
	 */
	public static void overrideFonts(Context context, View view, String fontName) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				overrideFonts(context, group.getChildAt(i), fontName);
		} else if (view instanceof TextView) {
			Typeface font = fonts.get(fontName);
			if (font == null) {
				font = Typeface.createFromAsset(context.getAssets(), fontName);
				fonts.put(fontName, font);
			}
			((TextView) view).setTypeface(font);
		}
	}

	/**
	 * Adds "http://" to a link that names no scheme, so "www.site.com" loads as a web page.
	 */
	public static String correctURLFormat(String url) {
		url = url.trim();
		if (!url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*"))
			url = "http://" + url;
		return url;
	}

	/**
	 * Tells that the GPS is off and offers the location settings.
	 */
	public static void ShowGPSDisabledAlertToUser(final Activity activity, String msg) {
		new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
