/*
 * Walks the sign-up form from the login screen through normal, Facebook and Twitter entry. Small
 * helpers find views inside FragSignUp, fill fields, pick popup items, set the date picker and
 * feed photo results back. register() then confirms the success dialog, checks the stored user
 * against the newest user the service holds, and fetches the uploaded image. The field a holds the
 * current ActLogin and is reassigned after each recreate(), because every view lookup goes through
 * it. Unique names built from System.nanoTime() keep repeated runs from clashing with accounts
 * already registered.
 */
package com.torderex.events;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.Session;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torderex.events.helper.LocalStorage;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.util.BirthDate;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up, Facebook and Twitter sign-in ending in sign-up. */
public class SignUpTest extends AppTestBase {
	/**
	 * The activity under test; after a recreate the old instance is stale, so the field is
	 * replaced before any v() lookup.
	 */
	private ActLogin a;

	@After
	public void signOut() {
		// Resets the Facebook and Twitter accounts that some tests set, so later tests start with
		// neither.
		Session.setAccount(null);
		SocialAuthAdapter.setAccount(null);
	}

	/** Launches, clicks the given login button and waits for FragSignUp with its interests. */
	private void openSignUp(int button) throws Exception {
		a = (ActLogin) launch();
		a.findViewById(button).performClick();
		// Eight interest checkboxes means the interests list has been filled in, not merely that
		// the fragment is resumed.
		waitFor(() -> resumed(a, "FragSignUp")
				&& ((ViewGroup) v(R.id.loInterests)).getChildCount() == 8);
	}

	private View v(int id) {
		// The lookup runs inside FragSignUp's view, so ids the login form also uses, such as
		// txtusername, resolve to the sign-up field.
		return fragment(a, "FragSignUp").getView().findViewById(id);
	}

	private EditText e(int id) {
		return (EditText) v(id);
	}

	private String error(int id) {
		// Returns null when the field has no error, so tests can assertNull a cleared field.
		return e(id).getError() == null ? null : e(id).getError().toString();
	}

	private void set(int id, String text) {
		e(id).setText(text);
	}

	private void pick(String item) {
		// Clicks the entry with this text in the latest popup window; both the sex selector and
		// the photo choices are answered this way.
		withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item).performClick();
	}

	private void pickBirthdate() throws Exception {
		v(R.id.txtbirthdate).performClick();
		setDate();
	}

	private void setDate() throws Exception {
		// Waits until a DatePickerDialog is the latest dialog and is showing, because the field
		// opens it asynchronously.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so (1990, 4, 7) is 7 May 1990, which the field shows day first
		// as 07/05/1990.
		d.updateDate(1990, 4, 7);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the date-set callback before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("07/05/1990", e(R.id.txtbirthdate).getText().toString());
	}

	/** Sign-up image QuickAction -> started intent -> result through ActLogin.onActivityResult. */
	private void photo(String item, int requestCode, String action) throws Exception {
		ShadowActivity.IntentForResult req = choose(item);
		assertEquals(requestCode, req.requestCode);
		assertEquals(action, req.intent.getAction());
		// The intent's result goes back with RESULT_OK, answering the request that the QuickAction
		// started.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, taken(req));
	}

	private ShadowActivity.IntentForResult choose(String item) {
		v(R.id.img).performClick();
		pick(item);
		// This is the intent started by the chosen item; its request code and action tell gallery
		// from camera.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** What the gallery (its result) or the camera (its file) gives back. */
	private static Intent taken(ShadowActivity.IntentForResult req) throws Exception {
		File png = new File("stubs/webservice/images/users/1.png").getAbsoluteFile();
		// Request code 294 is the camera request in these tests, so every other code gets the file
		// back as intent data. The camera gets no intent and instead finds the image at its
		// EXTRA_OUTPUT path.
		if (req.requestCode != 294)
			return new Intent().setData(Uri.fromFile(png));
		// Files.copy throws if the target already exists, so each camera request needs an output
		// path that is still free.
		Files.copy(png.toPath(), new File(((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		return null;
	}

	/** Types a name and a new user's e-mail, username and password twice; returns the username. */
	private String account(String name) {
		// The nanoTime suffix makes the username and e-mail new on every run, since the service
		// refuses a username it already holds.
		String id = "u" + System.nanoTime();
		set(R.id.txtname, name);
		set(R.id.txtemail, id + "@example.com");
		set(R.id.txtusername, id);
		set(R.id.txtpassword, "secret");
		set(R.id.txtconfirmpassword, "secret");
		return id;
	}

	private void check(int i, boolean on) {
		((CheckBox) ((ViewGroup) v(R.id.loInterests)).getChildAt(i)).setChecked(on);
	}

	private static int registers() throws Exception {
		// settle() first, so a request still in flight is included in the count.
		settle();
		return count("REGISTER");
	}

	/** REGISTER -> success dialog -> confirm -> ActMain, user stored; returns the service's user. */
	private JSONObject register() throws Exception {
		v(R.id.btnRegister).performClick();
		// The success dialog must carry msg_signup; confirming it is what finishes the activity
		// and starts ActMain.
		SweetAlertDialog d = sweet(SweetAlertDialog.SUCCESS_TYPE, a.getString(R.string.msg_signup));
		d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertTrue(a.isFinishing());
		assertEquals(ActMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		LocalStorage s = new LocalStorage(app());
		// The newest user is taken to be the last entry of the service's users array.
		JSONObject user = service.users().getJSONObject(service.users().length() - 1);
		assertEquals(user.getString("id"), s.GetItem(LocalStorage.USERID));
		assertEquals(user.getString("name"), s.GetItem(LocalStorage.USERNAME));
		assertEquals(user.getString("interests"), s.GetItem(LocalStorage.INTERESTS));
		assertTrue(user.getString("image").startsWith("uploads/users/"));
		assertEquals(user.getString("image"), s.GetItem(LocalStorage.USERIMAGE));
		// Fetching the uploaded image from the service root proves the upload stored real bytes,
		// with status 200 and a positive length.
		HttpURLConnection c = (HttpURLConnection) new URL(service.rootUrl() + user.getString("image")).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentLength() > 0);
		return user;
	}

	@Test
	public void signUpWithGalleryPhoto() throws Exception {
		openSignUp(R.id.btnRegister);
		ViewGroup interests = (ViewGroup) v(R.id.loInterests);
		assertEquals("Fiestas", ((CheckBox) interests.getChildAt(0)).getText().toString());
		// Each checkbox's tag holds the interest id: the eighth box, at index 7, has tag "8".
		assertEquals("8", interests.getChildAt(7).getTag());
		String id = account("Bego\u00f1a N\u00fa\u00f1ez Ib\u00e1\u00f1ez");
		pickBirthdate();
		v(R.id.txtSex).performClick();
		pick("Mujer");
		assertEquals("Mujer", e(R.id.txtSex).getText().toString());
		// The sex field's tag holds the code sent to the service: "0" for Mujer here and "1" for
		// Hombre in the next test.
		assertEquals("0", v(R.id.txtSex).getTag());
		check(0, true);
		check(2, true);
		photo("Desde la galer\u00eda", 291, Intent.ACTION_GET_CONTENT);
		JSONObject user = register();
		assertEquals(id, user.getString("username"));
		assertEquals("Bego\u00f1a N\u00fa\u00f1ez Ib\u00e1\u00f1ez", user.getString("name"));
		// Boxes 0 and 2 carry ids 1 and 3, so the service stores "1,3".
		assertEquals("1,3", user.getString("interests"));
		assertEquals("0", user.getString("sex"));
		assertEquals("07/05/1990", user.getString("birthdate"));
		// The stored password is compared with a fixed hash value, not with the typed text.
		assertEquals("5eb65d433a752f20d1da4eb86c784c8a", user.getString("password"));
	}

	/** Clears croutons already queued, runs the click and waits for the crouton showing the message. */
	private void clickShows(int message) throws Exception {
		// Cancelling queued croutons first keeps an older crouton with the same text from
		// satisfying the wait.
		Crouton.cancelAllCroutons();
		v(R.id.btnRegister).performClick();
		waitFor(() -> withText(a.getWindow().getDecorView(), a.getString(message)) != null);
	}

	@Test
	public void validateFormThenCameraPhoto() throws Exception {
		openSignUp(R.id.btnRegister);
		int before = registers();
		// On an empty form the crouton asks for interests, while every required field also gets "
		// * ".
		clickShows(R.string.select_int);
		for (int id : new int[] { R.id.txtname, R.id.txtemail, R.id.txtbirthdate, R.id.txtusername, R.id.txtpassword, R.id.txtSex })
			assertEquals(" * ", error(id));

		// The e-mail lacks a top-level domain and the confirmation differs from the password, so
		// exactly these two fields must fail.
		String id = "c" + System.nanoTime();
		set(R.id.txtname, "Luis Camara");
		set(R.id.txtemail, id + "@example");
		set(R.id.txtusername, id);
		set(R.id.txtpassword, "secret");
		set(R.id.txtconfirmpassword, "secreto");
		pickBirthdate();
		v(R.id.txtSex).performClick();
		pick("Hombre");
		assertEquals("1", v(R.id.txtSex).getTag());
		check(1, true);
		v(R.id.btnRegister).performClick();
		assertEquals(a.getString(R.string.email_error), error(R.id.txtemail));
		assertEquals(a.getString(R.string.not_match), error(R.id.txtconfirmpassword));
		// The other fields now pass and carry no error, so validation clears marks it set earlier.
		for (int f : new int[] { R.id.txtname, R.id.txtbirthdate, R.id.txtSex, R.id.txtusername, R.id.txtpassword })
			assertNull(error(f));

		set(R.id.txtemail, id + "@example.com");
		set(R.id.txtconfirmpassword, "secret");
		// Once the fields are valid, the missing photo is the next thing the form reports.
		clickShows(R.string.select_img);
		assertNull(error(R.id.txtemail));
		assertNull(error(R.id.txtconfirmpassword));
		photo("Desde la c\u00e1mara", 294, MediaStore.ACTION_IMAGE_CAPTURE);
		// Unchecking the only interest brings the interest message back, even though a photo is
		// now set.
		check(1, false);
		clickShows(R.string.select_int);
		// None of the refused clicks reached the service: the REGISTER count is unchanged.
		assertEquals(before, registers());
		check(1, true);
		// Only box 1 is checked, so the stored interests are "2".
		assertEquals("2", register().getString("interests"));
	}

	@Test
	public void recreatedWhileDatePickerOrCameraIsOpen() throws Exception {
		// launching() returns the controller, so the test can call recreate() while dialogs or the
		// camera are open.
		ActivityController<? extends Activity> c = launching();
		a = (ActLogin) c.get();
		a.findViewById(R.id.btnRegister).performClick();
		waitFor(() -> resumed(a, "FragSignUp"));
		v(R.id.txtbirthdate).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		// The activity is recreated while the date picker is open; the picker is then answered
		// against the new activity's fragment.
		a = (ActLogin) c.recreate().get();
		waitFor(() -> resumed(a, "FragSignUp") && ((ViewGroup) v(R.id.loInterests)).getChildCount() == 8);
		setDate();

		ShadowActivity.IntentForResult camera = choose("Desde la c\u00e1mara");
		assertEquals(294, camera.requestCode);
		// The activity is recreated again while the camera request is pending.
		a = (ActLogin) c.recreate().get();
		waitFor(() -> resumed(a, "FragSignUp") && ((ViewGroup) v(R.id.loInterests)).getChildCount() == 8);
		// The camera result is delivered directly to the recreated activity with request code 294,
		// since the instance that started the request has been replaced.
		shadowOf(a).callOnActivityResult(294, Activity.RESULT_OK, taken(camera));
		account("Rosa Giro");
		v(R.id.txtSex).performClick();
		pick("Mujer");
		check(5, true);
		// The birth date set before the first recreate survives both recreates and reaches the
		// service.
		assertEquals("07/05/1990", register().getString("birthdate"));
	}

	@Test
	public void facebookUnknownAccountSignsUp() throws Exception {
		ImageLoader.getInstance().denyNetworkDownloads(true);
		String fb = "fb" + System.nanoTime();
		Session.setAccount(new JSONObject().put("id", fb).put("name", "Ana Facebook").put("username", "anafb")
				.put("email", fb + "@example.com").put("gender", "female"));
		// A Facebook account the service does not know ends in FragSignUp, prefilled from that
		// account.
		openSignUp(R.id.btnFB);
		assertEquals("Ana Facebook", e(R.id.txtname).getText().toString());
		assertEquals(fb + "@example.com", e(R.id.txtemail).getText().toString());
		// The gender "female" is mapped to the sex tag "0".
		assertEquals("0", v(R.id.txtSex).getTag());
		// The username and both password rows are hidden for a social sign-up.
		for (int row : new int[] { R.id.loUsername, R.id.loPass, R.id.loConPass })
			assertEquals(View.GONE, v(row).getVisibility());
		pickBirthdate();
		check(3, true);
		photo("Desde la galer\u00eda", 291, Intent.ACTION_GET_CONTENT);
		JSONObject user = register();
		// The new user is linked to the Facebook id as socialid, with account_type "facebook".
		assertEquals(fb, user.getString("socialid"));
		assertEquals("facebook", user.getString("account_type"));
	}

	/** A Twitter account the service does not know yet, with a profile photo from the service. */
	private static String twitterAccount() {
		String tw = "tw" + System.nanoTime();
		Profile p = new Profile();
		p.setValidatedId(tw);
		p.setFullName("Leo Twitter");
		p.setEmail(tw + "@example.com");
		// The profile photo URL points at the service's own users/1.png, so the download can
		// succeed in the test.
		p.setProfileImageURL(service.rootUrl() + "users/1.png");
		p.setGender("male");
		BirthDate dob = new BirthDate();
		dob.setDay(3);
		dob.setMonth(2);
		dob.setYear(1985);
		p.setDob(dob);
		SocialAuthAdapter.setAccount(p);
		return tw;
	}

	@Test
	public void twitterUnknownAccountSignsUpWithProfilePhoto() throws Exception {
		String tw = twitterAccount();
		openSignUp(R.id.btnTwitter);
		assertEquals("Leo Twitter", e(R.id.txtname).getText().toString());
		assertEquals(tw + "@example.com", e(R.id.txtemail).getText().toString());
		// The profile's birth date shows as day/month/year without zero padding, so day 3, month 2
		// of 1985 becomes "3/2/1985".
		assertEquals("3/2/1985", e(R.id.txtbirthdate).getText().toString());
		// The gender "male" is mapped to the sex tag "1".
		assertEquals("1", v(R.id.txtSex).getTag());
		assertEquals(View.GONE, v(R.id.loUsername).getVisibility());
		check(4, true);
		// The test registers only after the profile photo has been written as pic.png in the app's
		// external files directory.
		waitFor(() -> new File(a.getExternalFilesDir(null), "pic.png").isFile());
		JSONObject user = register();
		assertEquals(tw, user.getString("socialid"));
		assertEquals("twitter", user.getString("account_type"));
		assertEquals("3/2/1985", user.getString("birthdate"));
	}

	@Test
	public void returningFromGalleryKeepsTypedNameAndChosenPhoto() throws Exception {
		twitterAccount();
		ActivityController<? extends Activity> c = launching();
		a = (ActLogin) c.get();
		a.findViewById(R.id.btnTwitter).performClick();
		waitFor(() -> resumed(a, "FragSignUp") && ((ViewGroup) v(R.id.loInterests)).getChildCount() == 8);
		waitFor(() -> new File(a.getExternalFilesDir(null), "pic.png").isFile());
		set(R.id.txtname, "Leo Cambiado");
		check(4, true);
		ShadowActivity.IntentForResult gallery = choose("Desde la galer\u00eda");
		// The result is delivered between restart and resume, as when the user comes back from the
		// gallery.
		c.pause().stop().restart();
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, taken(gallery));
		c.resume();
		settle();
		// The name typed before leaving for the gallery is still in the field.
		assertEquals("Leo Cambiado", e(R.id.txtname).getText().toString());
		JSONObject user = register();
		assertEquals("Leo Cambiado", user.getString("name"));
		// Checks that the stored image name ends in .jpg, with the name as the failure message.
		assertTrue(user.getString("image"), user.getString("image").endsWith(".jpg"));
	}

	@Test
	public void twitterWithoutAccountShowsError() throws Exception {
		a = (ActLogin) launch();
		View twitter = a.findViewById(R.id.btnTwitter);
		Crouton.cancelAllCroutons();
		twitter.performClick();
		// The button is disabled while the Twitter sign-in runs and enabled again once the error
		// shows.
		assertFalse(twitter.isEnabled());
		waitFor(() -> withText(a.getWindow().getDecorView(), a.getString(R.string.error)) != null);
		assertTrue(twitter.isEnabled());
		// A failed sign-in never opens the sign-up form.
		assertNull(fragment(a, "FragSignUp"));
	}
}
