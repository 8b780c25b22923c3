/*
 * Shows a contact screen with two text fields, a send button and four image buttons. onAttach
 * keeps the hosting ActMain and onStart looks up the views and routes every click to onClick, so
 * the views exist only after onStart. Each image button opens its fixed address in a
 * FragInAppBrowser pushed onto the back stack, labeled by an Interests object with a gray color.
 * The send button checks both fields, then posts them with the stored user id on a background task
 * whose result shows a dialog or a short error notice.
 */
package com.torderex.events.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torderex.events.ActMain;
import com.torderex.events.R;
import com.torderex.events.customviews.ButtonNormal;
import com.torderex.events.customviews.EditTextNormal;
import com.torderex.events.customviews.IRoidLoader;
import com.torderex.events.framework.Interests;
import com.torderex.events.helper.IRoidAppHelper;
import com.torderex.events.helper.IRoidWebHelper;
import com.torderex.events.helper.LocalStorage;
import com.torderex.events.helper.TouchEffect;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import org.json.JSONObject;

public class FragContact extends Fragment implements View.OnClickListener {
	/**
	 * AttribuTes
	 */
	private ActMain root;
	/**
	 * Both fields must be non-empty before anything is sent; Validate checks them in order.
	 */
	private EditTextNormal txtBusiness, txtMessage;
	private ButtonNormal btnSend;
	private ImageView btnInsta, btnYoutube, btnFb, btnTwitter;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so a second tap on send while a request
	 * runs starts no new task.
	 */
	private boolean IS_THERE_ANY_ONGOING_RQUEST = false;

	/**
	 * Constants
	 */
	private final String FACEBOOK = "https://www.facebook.com/pages/Sample-Venue/1000000000000000", TWITTER = "https://twitter.com/@SampleVenueApp", INSTAGRAM = "https://instagram.com/samplevenueapp", YOUTUBE = "https://www.youtube.com/";

	public FragContact() {
	}

	/**
	 * Find the frag views
	 */
	private void findViews() {
		View view = getView();
		txtBusiness = (EditTextNormal) view.findViewById(R.id.txtBusiness);
		txtMessage = (EditTextNormal) view.findViewById(R.id.txtMessage);
		btnSend = (ButtonNormal) view.findViewById(R.id.btnSend);
		btnInsta = (ImageView) view.findViewById(R.id.btnInsta);
		btnYoutube = (ImageView) view.findViewById(R.id.btnYoutube);
		btnFb = (ImageView) view.findViewById(R.id.btnFb);
		btnTwitter = (ImageView) view.findViewById(R.id.btnTwitter);
		// One touch listener is shared by the four image buttons; the send button gets only a
		// click listener.
		TouchEffect touch = new TouchEffect();
		View.OnTouchListener listener = touch.getOnTouchListener();
		btnInsta.setOnTouchListener(listener);
		btnYoutube.setOnTouchListener(listener);
		btnFb.setOnTouchListener(listener);
		btnTwitter.setOnTouchListener(listener);

		btnInsta.setOnClickListener(this);
		btnYoutube.setOnClickListener(this);
		btnFb.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnSend.setOnClickListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_contact, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		root = (ActMain) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		findViews();
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity with the fields set in findViews.
		if (v == btnFb) {
			Interests interest = new Interests();
			interest.setColor(R.color.gray);
			interest.setName(getString(R.string.facebook));
			OpenLink(FACEBOOK, interest);
		}

		else if (v == btnInsta) {
			Interests interest = new Interests();
			interest.setColor(R.color.gray);
			interest.setName(getString(R.string.Instagram));
			OpenLink(INSTAGRAM, interest);
		}

		else if (v == btnTwitter) {
			Interests interest = new Interests();
			interest.setColor(R.color.gray);
			interest.setName(getString(R.string.twitter));
			OpenLink(TWITTER, interest);
		}

		else if (v == btnYoutube) {
			Interests interest = new Interests();
			interest.setColor(R.color.gray);
			interest.setName(getString(R.string.youtube));
			OpenLink(YOUTUBE, interest);
		}
		else if (v == btnSend) {
			Validate();
		}

	}

	/**
	 * Open link in fragment
	 * @param link
	 * @param interest
	 */
	private void OpenLink(String link, Interests interest) {
		FragInAppBrowser inApp = new FragInAppBrowser();
		inApp.setInterest(interest);
		inApp.setLink(link);
		// Replaces whatever sits in fragContainer and records the change on the back stack, so
		// Back returns to this screen; the class name serves as both back stack name and tag.
		FragmentTransaction ft = root.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
		ft.addToBackStack(FragInAppBrowser.class.getName());
		ft.replace(R.id.fragContainer, inApp, FragInAppBrowser.class.getName());
		ft.commit();
	}
	
	/**
	 * validate
	 */
	private void Validate() {
		String Business = txtBusiness.getText().toString();
		String Message = txtMessage.getText().toString();

		// Only empty text is rejected, so a field holding just spaces passes. The business field
		// is checked first, so when both are empty only it is marked.
		if (Business.equals("")) {
			txtBusiness.setError(" * ");
			YoYo.with(Techniques.Pulse).duration(700).playOn(txtBusiness);
		}

		else {
			txtBusiness.setError(null);

			if (Message.equals("")) {
				txtMessage.setError(" * ");
				YoYo.with(Techniques.Pulse).duration(700).playOn(txtMessage);
			}

			else {
				txtMessage.setError(null);
				// Arguments reach doInBackground in this order: user id, business, message.
				if (!IS_THERE_ANY_ONGOING_RQUEST)
					new Contact().execute(root.getLocalStorage().GetItem(LocalStorage.USERID), Business, Message);
			}
		}
	}

	/**
	 * Async task for contact
	 */
	private class Contact extends AsyncTask<String, Void, String> {
		/**
		 * Created and shown in onPreExecute on the UI thread, dismissed in onPostExecute.
		 */
		private IRoidLoader iRoidLoader;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			iRoidLoader = new IRoidLoader(root);
			iRoidLoader.show();
			IS_THERE_ANY_ONGOING_RQUEST = true;
		}

		@Override
		protected String doInBackground(String... params) {
			IRoidWebHelper webHelper = new IRoidWebHelper();
			// Returns the raw response text, or null, which onPostExecute reports as an error.
			return webHelper.Contact(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(final String result) {
			// Left or recreated while the request ran: this instance has no screen to report to.
			if (!isAdded())
				return;
			Log.e(getString(R.string.app_name), String.valueOf(result));
			super.onPostExecute(result);
			IS_THERE_ANY_ONGOING_RQUEST = false;
			if (iRoidLoader.isShowing()) {
				iRoidLoader.dismiss();
			}

			try {
				// A null result and any failure while parsing, including a missing "flag" or "msg"
				// key, end in the same error notice.
				if (result == null) {
					IRoidAppHelper.Crouton(root, R.string.error);
				}

				else {
					JSONObject jsonObject = new JSONObject(result);
					// Only the string "true" in "flag" counts as success, and the server's "msg"
					// is shown in either case. On success, confirming the dialog pops the back
					// stack and leaves the contact screen.
					if (jsonObject.getString("flag").equals("true")) {
						IRoidAppHelper.ShowSweetDialog(root, SweetAlertDialog.SUCCESS_TYPE, getString(R.string.success), jsonObject.getString("msg"), true, new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								root.getSupportFragmentManager().popBackStack();
							}
						}, null);
					}

					else {
						IRoidAppHelper.ShowSweetDialog(root, SweetAlertDialog.ERROR_TYPE, "Oops", jsonObject.getString("msg"), true, null, null);
					}

				}
			} catch (Exception e) {
				IRoidAppHelper.Crouton(root, R.string.error);
			}
		}

	}
}
