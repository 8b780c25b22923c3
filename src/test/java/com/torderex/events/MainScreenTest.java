/*
 * Drives ActMain's start-up around location, then its header, tabs and home button. GPS is turned
 * off, or a fix is handed in through giveLocation, to check that the calendar fragment appears
 * only after a first fix. One test checks that later fixes are ignored. Another checks that
 * leaving the activity before the fix removes the location listeners and hides the loader, and
 * that returning starts them again. Because fragments are added asynchronously, the tests poll
 * with waitFor and settle rather than asserting right after a click.
 */
package com.torderex.events;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.torderex.events.customviews.IRoidLoader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Main screen (GPS, first fix, header, tabs) and home button. */
public class MainScreenTest extends AppTestBase {

	@Test
	public void gpsOffOffersLocationSettingsAndNoCalendar() throws Exception {
		// GPS is disabled before the activity opens, so ActMain shows its settings prompt instead
		// of searching.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActMain main = openMain();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(main.getString(R.string.gps_msg), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The prompt's positive button starts the system location-settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertNull(fragment(main, "FragCalander"));
		// Without a fix no calendar fragment is added and no location is held.
		assertNull(main.getMy_location());
	}

	@Test
	public void firstFixAddsCalendarHeaderAndNineTabs() throws Exception {
		ActMain main = openMain();
		settle();
		assertNull(fragment(main, "FragCalander"));
		assertNull(main.getMy_location());
		// The first fix is what adds FragCalander, so the test waits for that fragment to be
		// resumed instead of checking at once.
		giveLocation(40.4168, -3.7038);
		waitFor(() -> resumed(main, "FragCalander"));
		assertEquals(40.4168, main.getMy_location().getLatitude(), 1e-9);
		// the provider has stopped: a later fix changes nothing
		giveLocation(41.0, 2.0);
		settle();
		// The latitude is still the first one, because location updates stop after the first fix.
		assertEquals(40.4168, main.getMy_location().getLatitude(), 1e-9);

		assertEquals("Usuario Demo", ((TextView) main.findViewById(R.id.lblProfileName)).getText().toString());
		ViewGroup tabs = main.findViewById(R.id.tabContainer);
		int[] titles = { R.string.Fiestas, R.string.Exihibiciones, R.string.Cines, R.string.Teatro, R.string.Shopping,
				R.string.Conciertos, R.string.Comida, R.string.Otros, R.string.Contactanos };
		// There are nine tabs in this exact order; the last is the contact tab, not an interest
		// category.
		assertEquals(9, tabs.getChildCount());
		for (int i = 0; i < 9; i++)
			assertEquals(main.getString(titles[i]), ((TextView) tabs.getChildAt(i).findViewById(R.id.lbl)).getText().toString());
	}

	@Test
	public void leavingBeforeFirstFixStopsTheSearchAndReturningStartsOne() throws Exception {
		ActivityController<ActMain> c = openingMain();
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Counts the listeners registered while the first fix is still pending, so the number can
		// be compared after the restart.
		int searching = shadowOf(manager).getLocationUpdateListeners().size();
		assertTrue(searching > 0);
		IRoidLoader loader = (IRoidLoader) ShadowDialog.getLatestDialog();
		// Checks that setMessage writes its text into the loader's txtMsg view.
		loader.setMessage("Buscando tu ubicaci\u00f3n");
		assertEquals("Buscando tu ubicaci\u00f3n", ((TextView) loader.findViewById(R.id.txtMsg)).getText().toString());
		// Stopping before a fix must remove every location listener and hide the loader.
		c.pause().stop();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		assertFalse(loader.isShowing());
		// Coming back registers the same number of listeners again and shows a loader.
		c.start().resume();
		assertEquals(searching, shadowOf(manager).getLocationUpdateListeners().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		giveLocation(40.4168, -3.7038);
		waitFor(() -> resumed(c.get(), "FragCalander"));
		// The fix ends the search: the listeners are gone and the loader is hidden.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void homeClearsBackStackToCalendar() throws Exception {
		ActMain main = startMain();
		FragmentManager fm = main.getSupportFragmentManager();
		((ViewGroup) main.findViewById(R.id.tabContainer)).getChildAt(0).performClick();
		waitFor(() -> resumed(main, "FragEvents"));
		ListView list = main.findViewById(R.id.lstEvents);
		waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> resumed(main, "FragEventDetails"));
		// Opening the events list and then an event's details puts two entries on the back stack
		// above the calendar.
		assertEquals(2, fm.getBackStackEntryCount());

		main.findViewById(R.id.btnHome).performClick();
		// Home pops both entries, leaving the calendar as the resumed fragment.
		waitFor(() -> fm.getBackStackEntryCount() == 0);
		settle();
		assertTrue(fragment(main, "FragCalander").isResumed());
		assertNull(fragment(main, "FragEvents"));
		assertNull(fragment(main, "FragEventDetails"));
	}
}
