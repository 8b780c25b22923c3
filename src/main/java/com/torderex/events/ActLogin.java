package com.torderex.events;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.torderex.events.fragments.FragLogin;
import com.torderex.events.fragments.FragSignUp;
import com.torderex.events.helper.LocalStorage;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Launcher: opens ActMain at once when a user id is stored, otherwise hosts the login and sign-up
 * fragments.
 */
public class ActLogin extends FragmentActivity {
	private LocalStorage localStorage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localStorage = new LocalStorage(this);
		if (!localStorage.GetItem(LocalStorage.USERID).equals("")) {
			startActivity(new Intent(this, ActMain.class));
			finish();
			return;
		}
		setContentView(R.layout.act_login);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.fragContainer, new FragLogin(), FragLogin.class.getName()).commit();
	}

	public LocalStorage getLocalStorage() {
		return localStorage;
	}

	/**
	 * The image chooser starts the camera and gallery from this activity, so their results are
	 * handed to the sign-up fragment here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment signUp = getSupportFragmentManager().findFragmentByTag(FragSignUp.class.getName());
		if (signUp != null)
			signUp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		Crouton.clearCroutonsForActivity(this);
		super.onDestroy();
	}
}
