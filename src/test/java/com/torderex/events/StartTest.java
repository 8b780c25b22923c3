/*
 * Checks the launcher's choice of first screen. Without a stored user it shows ActLogin with
 * FragLogin and its login button. With a USERID in LocalStorage it finishes at once and starts
 * ActMain.
 */
package com.torderex.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torderex.events.helper.LocalStorage;

import org.junit.Test;

/** The launcher shows the login screen, or ActMain at once for a stored user. */
public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsLoginWithoutStoredUser() throws Exception {
		Activity activity = launch();
		assertTrue(activity instanceof ActLogin);
		assertNotNull(fragment((ActLogin) activity, "FragLogin"));
		assertNotNull(activity.findViewById(R.id.btnLogin));
	}

	@Test
	public void storedUserOpensMainAtOnce() throws Exception {
		// Storing only USERID before the launch is enough to send the launcher straight to
		// ActMain.
		new LocalStorage(app()).AddItem(LocalStorage.USERID, "1");
		Activity activity = launch();
		assertTrue(activity.isFinishing());
		assertEquals(ActMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
