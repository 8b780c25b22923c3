/*
 * Tests of the helper package on its own, away from the app's screens. They cover LocalStorage,
 * IRoidAppHelper's hashing, JSON, e-mail, URL, network and dialog helpers, and
 * BestLocationProvider. Connectivity and location are driven through Robolectric shadows, and
 * idle() advances the main looper's clock, so timeouts are checked without real waiting. fix()
 * builds a location for a given provider whose time lies age milliseconds in the past.
 */
package com.torderex.events;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torderex.events.helper.BestLocationListener;
import com.torderex.events.helper.BestLocationProvider;
import com.torderex.events.helper.IRoidAppHelper;
import com.torderex.events.helper.LocalStorage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules of the helper package that the jobs rest on. */
public class HelperRulesTest extends AppTestBase {

	@Test
	public void storageHashJsonEmailUrlAndNetwork() throws Exception {
		LocalStorage storage = new LocalStorage(app());
		// A key that was never set reads as an empty string.
		assertEquals("", storage.GetItem(LocalStorage.EMAIL));
		storage.AddItem(LocalStorage.USERID, "7");
		// A fresh LocalStorage instance sees the stored value, so values are not held per object.
		assertEquals("7", new LocalStorage(app()).GetItem(LocalStorage.USERID));
		storage.Clear();
		assertEquals("", new LocalStorage(app()).GetItem(LocalStorage.USERID));

		// md5 returns the digest as 32 lowercase hex characters.
		assertEquals("62cc2d8b4bf2d8728120d052163a77df", IRoidAppHelper.md5("demo123"));
		assertEquals("0055469cab30606fa4b3d3ea76657de1", IRoidAppHelper.md5("a269"));

		JSONObject o = new JSONObject("{\"a\":\"x\",\"n\":null}");
		// GetJsonValue gives "" both for a JSON null and for a missing key, rather than the text
		// "null" or an exception.
		assertEquals(Arrays.asList("x", "", ""), Arrays.asList(IRoidAppHelper.GetJsonValue(o, "a"),
				IRoidAppHelper.GetJsonValue(o, "n"), IRoidAppHelper.GetJsonValue(o, "missing")));

		assertTrue(IRoidAppHelper.IsValidEmailAddress("reservas@bar-pepe.es"));
		// A URL, a bare domain and free text must all be rejected.
		for (String no : new String[] { "http://www.bar-pepe.es/reservas", "www.bar-pepe.es", "llamar al bar" })
			assertFalse(no, IRoidAppHelper.IsValidEmailAddress(no));

		assertEquals("http://www.x.com", IRoidAppHelper.correctURLFormat("www.x.com"));
		assertEquals("https://x.com/a?b=1", IRoidAppHelper.correctURLFormat("https://x.com/a?b=1"));
		assertEquals("http://x.com", IRoidAppHelper.correctURLFormat("http://x.com"));

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(IRoidAppHelper.isNetworkAvailable(app()));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(IRoidAppHelper.isNetworkAvailable(app()));
		// Both a disconnected network and no active network at all count as unavailable.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(IRoidAppHelper.isNetworkAvailable(app()));
	}

	@Test
	public void dialogs() throws Exception {
		Activity activity = launch();
		IRoidAppHelper.ShowSweetDialog(activity, SweetAlertDialog.ERROR_TYPE, "T", "M", false, null, null);
		SweetAlertDialog error = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(SweetAlertDialog.ERROR_TYPE, error.getAlerType());
		assertEquals("M", error.getContentText());
		// The dialog built with false cannot be cancelled: a back press leaves it showing.
		assertFalse(shadowOf(error).isCancelable());
		error.onBackPressed();
		settle();
		assertTrue(error.isShowing());
		IRoidAppHelper.ShowSweetDialog(activity, SweetAlertDialog.SUCCESS_TYPE, "T", "M", true, null, null);
		SweetAlertDialog success = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(SweetAlertDialog.SUCCESS_TYPE, success.getAlerType());
		assertTrue(shadowOf(success).isCancelable());

		IRoidAppHelper.ShowGPSDisabledAlertToUser(activity, "GPS apagado");
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS apagado", shadowOf(gps).getMessage().toString());
		// Earlier started activities are drained, so the next read returns only the intent from
		// the positive button.
		while (shadowOf(activity).getNextStartedActivity() != null)
			;
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper runs for 100 ms, so work posted by the click executes before the check.
		idle(100);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	private static Location fix(String provider, long age) {
		Location l = new Location(provider);
		l.setLatitude(40.4);
		l.setLongitude(-3.7);
		l.setTime(System.currentTimeMillis() - age);
		return l;
	}

	/**
	 * The main looper's clock moves forward by ms, and tasks that fall due in that span run.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void locationProvider() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final List<String> got = new ArrayList<String>();
		BestLocationListener listener = new BestLocationListener() {
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			public void onLocationUpdate(Location location, BestLocationProvider.LocationType type, boolean isFresh) {
				got.add(location.getProvider() + " " + type + " " + isFresh);
			}
			public void onLocationUpdateTimeoutExceeded(BestLocationProvider.LocationType type) {
				got.add("timeout " + type);
			}
		};
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 5000));
		BestLocationProvider gpsOnly = new BestLocationProvider(app(), true, false, 10000, 0, 0, 0);
		gpsOnly.startLocationUpdatesWithListener(listener);
		// With 0 as the last argument, a cached GPS fix 5 s old produces no callback at start.
		assertEquals(Arrays.asList(), got);
		// The network fix gives no callback, because this provider was built with true, false. The
		// GPS fix that follows is reported as fresh.
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 0));
		idle(100);
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 0));
		idle(9000);
		assertEquals(Arrays.asList("gps GPS true"), got);
		// The clock now stands 11.1 s after the start (100 + 9000 + 2000 ms), and a GPS timeout is
		// reported even though a fix already arrived.
		idle(2000);
		assertEquals(Arrays.asList("gps GPS true", "timeout GPS"), got);
		// After stopLocationUpdates, a new fix and 30 s more give no callbacks at all.
		gpsOnly.stopLocationUpdates();
		got.clear();
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 0));
		idle(30000);
		assertEquals(Arrays.asList(), got);

		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 5000));
		// With 60000 as the last argument, the same 5 s old cached fix is reported at once with
		// isFresh false.
		BestLocationProvider recent = new BestLocationProvider(app(), true, false, 10000, 0, 0, 60000);
		recent.startLocationUpdatesWithListener(listener);
		assertEquals(Arrays.asList("gps GPS false"), got);
		recent.stopLocationUpdates();
		got.clear();
		// A cached fix 120 s old gives no callback under the same arguments.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 120000));
		new BestLocationProvider(app(), true, false, 10000, 0, 0, 60000).startLocationUpdatesWithListener(listener);
		assertEquals(Arrays.asList(), got);
	}
}
