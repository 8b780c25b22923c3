/*
 * Drives the login screen through Robolectric. The login helper fills the username and password
 * fields and then clicks the login button. The tests check four outcomes: the stored user and the
 * switch to ActMain on success, field errors and an unchanged LOGIN count on empty input, an error
 * dialog for a refused password, and the three outcomes of the forgotten-password dialog. Each
 * test calls launch() first and keeps nothing in fields of its own.
 */
package com.torderex.events;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torderex.events.helper.LocalStorage;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Log in, forgotten password. */
public class LoginTest extends AppTestBase {

	/**
	 * Both fields are set before the click, so the login handler sees the pair together; callers
	 * pass "" or " " to reach the empty checks.
	 */
	private static void login(Activity a, String user, String pass) {
		((EditText) a.findViewById(R.id.txtusername)).setText(user);
		((EditText) a.findViewById(R.id.txtpassword)).setText(pass);
		a.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void loginStoresUserAndOpensMain() throws Exception {
		Activity a = launch();
		// a Twitter sign-in that fails first leaves the normal log in as it was
		a.findViewById(R.id.btnTwitter).performClick();
		settle();
		login(a, "demo", "demo123");
		// Waiting on isFinishing lets the asynchronous login complete before the started activity
		// and the stored values are read.
		waitFor(a::isFinishing);
		assertEquals(ActMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		LocalStorage s = new LocalStorage(app());
		// The expected values are the service's demo user; interests are stored as a
		// comma-separated list of ids.
		assertEquals("1", s.GetItem(LocalStorage.USERID));
		assertEquals("Usuario Demo", s.GetItem(LocalStorage.USERNAME));
		assertEquals("users/1.png", s.GetItem(LocalStorage.USERIMAGE));
		assertEquals("1,2", s.GetItem(LocalStorage.INTERESTS));
	}

	@Test
	public void emptyFieldsMarkedAndRefusedLoginShowsMsg() throws Exception {
		Activity a = launch();
		EditText user = a.findViewById(R.id.txtusername), pass = a.findViewById(R.id.txtpassword);
		int logins = count("LOGIN");
		login(a, "", "");
		assertEquals(" * ", user.getError().toString());
		assertEquals(" * ", pass.getError().toString());
		// A single space still counts as an empty password, while "demo" clears the username error
		// left by the first attempt.
		login(a, "demo", " ");
		assertNull(user.getError());
		assertEquals(" * ", pass.getError().toString());
		settle();
		// The LOGIN count read after settle() must equal the one read before, so neither rejected
		// attempt sent a request.
		assertEquals(logins, count("LOGIN"));

		login(a, "demo", "wrong");
		sweet(SweetAlertDialog.ERROR_TYPE, "Usuario o contrase\u00f1a incorrectos");
		assertFalse(a.isFinishing());
		// After a refused login USERID reads back as the empty string, so no user was stored.
		assertEquals("", new LocalStorage(app()).GetItem(LocalStorage.USERID));
	}

	@Test
	public void forgotPasswordDialog() throws Exception {
		Activity a = launch();
		a.findViewById(R.id.btnForgotpass).performClick();
		Dialog forgot = ShadowDialog.getLatestDialog();
		EditText email = forgot.findViewById(R.id.txtEmail);
		int asked = count("FORGOT_PASSWORD");
		forgot.findViewById(R.id.btnReset).performClick();
		// The reset button checks the e-mail field the same way as the login fields, marking it
		// with " * " and sending nothing.
		assertEquals(" * ", email.getError().toString());
		settle();
		assertEquals(asked, count("FORGOT_PASSWORD"));

		email.setText("nobody@example.com");
		forgot.findViewById(R.id.btnReset).performClick();
		assertNull(email.getError());
		sweet(SweetAlertDialog.ERROR_TYPE, "No hay ninguna cuenta con ese correo electr\u00f3nico").dismiss();
		// After the error is dismissed the forgot dialog stays open for another try; only the
		// success case closes it.
		assertTrue(forgot.isShowing());

		email.setText("demo@example.com");
		forgot.findViewById(R.id.btnReset).performClick();
		SweetAlertDialog ok = sweet(SweetAlertDialog.SUCCESS_TYPE, "Te hemos enviado un correo para restablecer tu contrase\u00f1a");
		assertEquals(a.getString(R.string.success), ok.getTitleText());
		assertFalse(forgot.isShowing());
	}
}
