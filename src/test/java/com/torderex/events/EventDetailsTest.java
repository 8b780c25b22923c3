/*
 * Robolectric tests for the event details screen reached from the category lists: adding to the
 * device calendar, reserving by mail or URL, sharing, and starting navigation. details() opens a
 * tab, waits for its list and taps a row. Side effects are read from Robolectric shadows: content
 * resolver inserts, the next started activity, the WebView's last loaded URL and the latest
 * dialog. NoCalendar is registered as the calendar provider in one test so that its inserts return
 * no Uri.
 */
package com.torderex.events;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Event details, in-app browser. */
public class EventDetailsTest extends AppTestBase {

	@Test
	public void addToCalendarOnceThenDisabled() throws Exception {
		ActMain m = startMain();
		Fragment d = details(m, 1, 0);
		assertEquals("Nochevieja en la Puerta del Sol", text(d.getView(), R.id.lblname));
		d.getView().findViewById(R.id.btnCalander).performClick();
		// The shadow resolver records inserts in call order: the event first, then its reminder.
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app().getContentResolver()).getInsertStatements();
		assertEquals(Uri.parse("content://com.android.calendar/events"), inserts.get(0).getUri());
		ContentValues values = inserts.get(0).getContentValues();
		assertEquals("Nochevieja en la Puerta del Sol", values.getAsString("title"));
		// dtstart must be the event's local date and time parsed in the default time zone, in
		// epoch milliseconds.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-31 22:00:00").getTime(), (long) values.getAsLong("dtstart"));
		assertEquals(Uri.parse("content://com.android.calendar/reminders"), inserts.get(1).getUri());
		// Exactly two inserts are made, so the click adds no more than one event and one reminder.
		assertEquals(2, inserts.size());
		assertFalse(d.getView().findViewById(R.id.btnCalander).isEnabled());
		// opened again, the button stays disabled
		d.getView().findViewById(R.id.lblBack).performClick();
		waitFor(() -> fragment(m, "FragEventDetails") == null && fragment(m, "FragEvents").isResumed());
		// A new details fragment for the same event must still show the button disabled, and no
		// insert is added, so the added state outlives the first fragment.
		Fragment again = tap(m, loaded(fragment(m, "FragEvents")), 0);
		assertNotSame(d, again);
		assertFalse(again.getView().findViewById(R.id.btnCalander).isEnabled());
		assertFalse(again.getView().findViewById(R.id.btnCalander).isClickable());
		assertEquals(2, inserts.size());
	}

	/** A device without the calendar that the app writes to: the insert gives no event. */
	public static class NoCalendar extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * A null result from insert means no event was created, which the details screen must
		 * treat as a refusal.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void calendarRefusingTheEventShowsErrorAndKeepsTheButton() throws Exception {
		// The provider is registered before the activity starts, so every insert under the
		// calendar authority reaches NoCalendar.
		Robolectric.setupContentProvider(NoCalendar.class, "com.android.calendar");
		ActMain m = startMain();
		Fragment d = details(m, 1, 0);
		d.getView().findViewById(R.id.btnCalander).performClick();
		waitFor(() -> withText(m.getWindow().getDecorView(), m.getString(R.string.error)) != null);
		// After the failure the button stays enabled for another try, and no success
		// SweetAlertDialog is shown.
		assertTrue(d.getView().findViewById(R.id.btnCalander).isEnabled());
		assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
	}

	@Test
	public void reserveByMailOpensMailChooser() throws Exception {
		ActMain m = startMain();
		Fragment d = details(m, 1, 1);
		assertEquals("Fiesta de Reyes en Malasa\u00f1a", text(d.getView(), R.id.lblname));
		d.getView().findViewById(R.id.btnReserve).performClick();
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail reservation is a chooser wrapping ACTION_SEND, with the address in EXTRA_EMAIL,
		// and it does not open the in-app browser.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "fiesta@reyes-malasana.example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertNull(fragment(m, "FragInAppBrowser"));
	}

	@Test
	public void reserveByUrlOpensBrowserWithSchemeAddedThenBack() throws Exception {
		ActMain m = startMain();
		Fragment d = details(m, 3, 0);
		d.getView().findViewById(R.id.btnReserve).performClick();
		waitFor(() -> resumed(m, "FragInAppBrowser"));
		Fragment b = fragment(m, "FragInAppBrowser");
		WebView web = (WebView) b.getView().findViewById(R.id.webView1);
		assertEquals("http://www.cine-clasico.example.com", shadowOf(web).getLastLoadedUrl());
		assertEquals("Cines", text(b.getView(), R.id.lbltitle));
		// The page opens inside the app, so no external activity is started.
		assertNull(shadowOf(m).getNextStartedActivity());
		b.getView().findViewById(R.id.lblBack).performClick();
		waitFor(() -> fragment(m, "FragInAppBrowser") == null && fragment(m, "FragEventDetails").isResumed());
	}

	@Test
	public void shareOnlyOnceImageLoaded() throws Exception {
		ActMain m = startMain();
		Fragment list = open(m, 1, "FragEvents");
		loaded(list);
		// Clearing the memory cache and pausing the loader keeps the event image from being shown,
		// so share has nothing to attach yet.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().pause();
		Fragment d = tap(m, loaded(list), 0);
		d.getView().findViewById(R.id.btnShare).performClick();
		// Without the image, share shows the loading text and starts no activity.
		waitFor(() -> withText(m.getWindow().getDecorView(), m.getString(R.string.loading)) != null);
		assertNull(shadowOf(m).getNextStartedActivity());
		ImageLoader.getInstance().resume();
		// The second share is pressed only once the ImageView has a drawable.
		waitFor(() -> ((ImageView) d.getView().findViewById(R.id.img)).getDrawable() != null);
		d.getView().findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text starts with the title, a colon, a newline and the event's date and time.
		// The stream Uri must point to a non-empty file.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Nochevieja en la Puerta del Sol:\n2026-12-31 22:00:00"));
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void wazeOrMarketFallback() throws Exception {
		ActMain m = startMain();
		Fragment d = details(m, 1, 0);
		d.getView().findViewById(R.id.btnWaze).performClick();
		// The link carries the event's latitude and longitude and zoom 10.
		assertEquals("waze://?ll=40.4169,-3.7035&z=10", shadowOf(m).getNextStartedActivity().getDataString());
		// no app for waze://, a store for market://
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "Store";
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(market, store);
		d.getView().findViewById(R.id.btnWaze).performClick();
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("market://details?id=com.waze", next.getDataString());
		// Exactly one activity is started after the failure, so the fallback is not repeated.
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	private static Fragment details(ActMain m, int tab, int row) throws Exception {
		return tap(m, loaded(open(m, tab, "FragEvents")), row);
	}
}
