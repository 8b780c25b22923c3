/*
 * Robolectric tests for the contact tab (tab 9) and the profile pop-up menu of the main activity.
 * The contact tests fill the business and message fields, press send, then read what service
 * recorded in contacts() and actions() and which dialog is showing. The social-icon test follows
 * the in-app browser and checks the icon's alpha during touch events. The profile tests reach the
 * change-interests dialog and logout through menuItem. The interests test restores the first
 * user's interests in a finally block, so later tests still see "1,2".
 */
package com.torderex.events;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torderex.events.helper.LocalStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Contact tab, profile menu. */
public class ContactAndProfileTest extends AppTestBase {

	@Test
	public void contactReachesServiceThenConfirmGoesBack() throws Exception {
		ActMain m = startMain();
		Fragment c = open(m, 9, "FragContact");
		// nanoTime makes the message unique, so the last recorded contact can only come from this
		// send.
		String message = "Informaci\u00f3n, por favor " + System.nanoTime();
		((EditText) c.getView().findViewById(R.id.txtBusiness)).setText("Pe\u00f1a B\u00e9tica de Triana");
		((EditText) c.getView().findViewById(R.id.txtMessage)).setText(message);
		c.getView().findViewById(R.id.btnSend).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
		SweetAlertDialog done = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlerType());
		assertEquals("Gracias por tu mensaje, te responderemos pronto", done.getContentText());
		// The newest entry is the last one in contacts(), so this send is read from the end of the
		// list.
		JSONObject sent = service.contacts().getJSONObject(service.contacts().length() - 1);
		// The recorded contact carries user id "1", the subject typed into txtBusiness and the
		// text of txtMessage.
		assertEquals("1", sent.getString("userid"));
		assertEquals("Pe\u00f1a B\u00e9tica de Triana", sent.getString("subject"));
		assertEquals(message, sent.getString("message"));
		// Confirming the success dialog pops the contact screen and returns to the calendar.
		done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		waitFor(() -> fragment(m, "FragContact") == null && fragment(m, "FragCalander").isResumed());
	}

	@Test
	public void contactScreenLeftWhileSendingIsNotReportedTo() throws Exception {
		ActMain m = startMain();
		Fragment c = open(m, 9, "FragContact");
		int contacts = service.contacts().length();
		((EditText) c.getView().findViewById(R.id.txtBusiness)).setText("Bar Sol");
		((EditText) c.getView().findViewById(R.id.txtMessage)).setText("Hola");
		c.getView().findViewById(R.id.btnSend).performClick();
		// The dialog opened by the send is cancelled and the screen is popped at once, so the
		// reply arrives after the fragment is detached.
		ShadowDialog.getLatestDialog().cancel();
		m.getSupportFragmentManager().popBackStackImmediate();
		assertFalse(c.isAdded());
		// The request still reaches the service even though its screen is gone.
		waitFor(() -> service.contacts().length() == contacts + 1);
		// Once the reply has been handled, nothing may be shown for the detached screen: the
		// calendar stays resumed and no SweetAlertDialog appears.
		settle();
		assertTrue(fragment(m, "FragCalander").isResumed());
		assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
	}

	@Test
	public void emptyContactFieldsMarkedNothingSent() throws Exception {
		ActMain m = startMain();
		Fragment c = open(m, 9, "FragContact");
		EditText business = (EditText) c.getView().findViewById(R.id.txtBusiness);
		EditText message = (EditText) c.getView().findViewById(R.id.txtMessage);
		int contacts = service.contacts().length(), requests = service.actions().size();
		// The first press with both fields empty marks the business field.
		c.getView().findViewById(R.id.btnSend).performClick();
		assertNotNull(business.getError());
		business.setText("Bar Sol");
		c.getView().findViewById(R.id.btnSend).performClick();
		// Once business is filled, its error clears and the message field gets the error instead.
		assertNull(business.getError());
		assertNotNull(message.getError());
		// settle lets any pending work run, so the unchanged counts prove that neither press sent
		// anything.
		settle();
		assertEquals(contacts, service.contacts().length());
		assertEquals(requests, service.actions().size());
		assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
	}

	@Test
	public void socialIconOpensBrowserAndIconsDimWhilePressed() throws Exception {
		ActMain m = startMain();
		Fragment c = open(m, 9, "FragContact");
		c.getView().findViewById(R.id.btnFb).performClick();
		waitFor(() -> resumed(m, "FragInAppBrowser"));
		View b = fragment(m, "FragInAppBrowser").getView();
		assertEquals("https://www.facebook.com/pages/Sample-Venue/1000000000000000", shadowOf((WebView) b.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals(m.getString(R.string.facebook), text(b, R.id.lbltitle));
		b.findViewById(R.id.lblBack).performClick();
		waitFor(() -> fragment(m, "FragInAppBrowser") == null && fragment(m, "FragContact").isResumed());
		ImageView icon = (ImageView) fragment(m, "FragContact").getView().findViewById(R.id.btnYoutube);
		// The arguments are downTime, eventTime, action, x, y and metaState. A press at (1,1) dims
		// the icon to alpha 80 of 255, and the release restores 255.
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(80, icon.getImageAlpha());
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(255, icon.getImageAlpha());
		// a press that a scroll takes over ends in a cancel
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 1, 1, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(255, icon.getImageAlpha());
	}

	@Test
	public void changeInterestsSendsTheNewSelection() throws Exception {
		ActMain m = startMain();
		JSONObject demo = service.users().getJSONObject(0);
		try {
			menuItem(m, m.getString(R.string.change_interests)).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			settle();
			ListView items = dialog.getListView();
			assertEquals(8, items.getCount());
			// stored interests "1,2": the first two preselected
			for (int i = 0; i < 8; i++)
				assertEquals(i < 2, items.isItemChecked(i));
			// Row 2 checks interest 3 and row 0 unchecks interest 1, leaving rows 1 and 2. They
			// are sent as "2,3", each id being row + 1, joined by commas.
			items.performItemClick(items.getChildAt(2), 2, 2);
			items.performItemClick(items.getChildAt(0), 0, 0);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The wait polls the user object held by service until the new selection has been
			// stored there.
			waitFor(() -> demo.getString("interests").equals("2,3"));
		} finally {
			demo.put("interests", "1,2");
		}
	}

	@Test
	public void logoutClearsStorageAndOpensLogin() throws Exception {
		ActMain m = startMain();
		menuItem(m, m.getString(R.string.logout)).performClick();
		// A cleared key reads back as an empty string, both for the user id and for the username.
		assertEquals("", new LocalStorage(app()).GetItem(LocalStorage.USERID));
		assertEquals("", new LocalStorage(app()).GetItem(LocalStorage.USERNAME));
		// Logout finishes the main activity and leads to ActLogin, whose started activity must
		// show FragLogin.
		assertTrue(m.isFinishing());
		assertNotNull(fragment(follow(m, ActLogin.class), "FragLogin"));
	}

	/** Opens the profile menu and returns its item with that title. */
	private static View menuItem(ActMain m, String title) throws Exception {
		// Each call reopens the menu from the profile picture and asserts that both entries exist,
		// so every caller also checks the menu's content.
		m.findViewById(R.id.loProfilePic).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		assertNotNull(withText(menu.getContentView(), m.getString(R.string.change_interests)));
		assertNotNull(withText(menu.getContentView(), m.getString(R.string.logout)));
		return withText(menu.getContentView(), title);
	}
}
