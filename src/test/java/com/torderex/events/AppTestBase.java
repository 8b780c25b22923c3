package com.torderex.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import com.torderex.events.helper.IRoidWebHelper;
import com.torderex.events.helper.LocalStorage;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebServiceStub;

/**
 * Starts the web service stand-in once, points the app at it, and drives the app the way its
 * user would: from the launcher intent, with the looper and the background tasks run to the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static WebServiceStub service;

	@BeforeClass
	public static void startService() throws Exception {
		if (service == null)
			service = WebServiceStub.start(new File(System.getProperty("webservice.data", WebServiceStub.DEFAULT_DATA)));
		IRoidWebHelper.ROOT_URL = service.rootUrl();
	}

	/** The image loader and the crouton queue are one per process; each test starts them anew. */
	@After
	public void resetImageLoader() {
		ImageLoader.getInstance().destroy();
		Crouton.cancelAllCroutons();
		IRoidWebHelper.ROOT_URL = service.rootUrl();
		if (other != null)
			other.stop(0);
		other = null;
	}

	private static HttpServer other;

	/** For this test, the app's service answers every request with this body. */
	protected static void answer(String body) throws IOException {
		other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		other.start();
		IRoidWebHelper.ROOT_URL = "http://127.0.0.1:" + other.getAddress().getPort() + "/admin/";
	}

	/** The data file's content, to edit and give to {@link #serve}. */
	protected static JSONObject data() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get(WebServiceStub.DEFAULT_DATA)), StandardCharsets.UTF_8));
	}

	/** For this test, the app's service is a stand-in holding this data. */
	protected static void serve(JSONObject data) throws Exception {
		File file = File.createTempFile("data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		IRoidWebHelper.ROOT_URL = WebServiceStub.start(file).rootUrl();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity that the manifest's launcher intent names. */
	@SuppressWarnings("unchecked")
	protected static ActivityController<? extends Activity> launching() throws Exception {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		return Robolectric.buildActivity(type, launcher).setup();
	}

	protected static Activity launch() throws Exception {
		return launching().get();
	}

	/** Opens the activity that the given one started last. */
	protected static <T extends Activity> ActivityController<T> following(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		return following(from, type).get();
	}

	/** Runs the main looper, with time passing, until the condition holds (background work included). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		fail("condition not reached");
	}

	/** Lets pending background tasks and posted work finish. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** The stored user of the data file, as a login leaves it, then the launcher: ActMain, no fix yet. */
	protected static ActivityController<ActMain> openingMain() throws Exception {
		LocalStorage storage = new LocalStorage(app());
		storage.AddItem(LocalStorage.USERID, "1");
		storage.AddItem(LocalStorage.USERNAME, "Usuario Demo");
		storage.AddItem(LocalStorage.USERIMAGE, "users/1.png");
		storage.AddItem(LocalStorage.INTERESTS, "1,2");
		return following(launch(), ActMain.class);
	}

	protected static ActMain openMain() throws Exception {
		return openingMain().get();
	}

	/** ActMain with its first fix and the calendar shown. */
	protected static ActMain startMain() throws Exception {
		final ActMain main = openMain();
		giveLocation(40.4168, -3.7038);
		waitFor(() -> resumed(main, "FragCalander"));
		return main;
	}

	protected static void giveLocation(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	protected static Fragment fragment(android.support.v4.app.FragmentActivity activity, String simpleName) {
		return activity.getSupportFragmentManager().findFragmentByTag("com.torderex.events.fragments." + simpleName);
	}

	protected static boolean resumed(android.support.v4.app.FragmentActivity activity, String simpleName) {
		Fragment f = fragment(activity, simpleName);
		return f != null && f.isResumed();
	}

	/** How many times the service has been asked for this ACTION. */
	protected static int count(String action) {
		return Collections.frequency(service.actions(), action);
	}

	/** Taps tab number tab of ActMain's tab bar and waits for the new fragment it opens. */
	protected static Fragment open(ActMain m, int tab, String name) throws Exception {
		Fragment old = fragment(m, name);
		((ViewGroup) m.findViewById(R.id.tabContainer)).getChildAt(tab - 1).performClick();
		waitFor(() -> fragment(m, name) != old && resumed(m, name));
		return fragment(m, name);
	}

	protected static ListView loaded(Fragment f) throws Exception {
		waitFor(() -> ((ListView) f.getView().findViewById(R.id.lstEvents)).getCount() > 0);
		return (ListView) f.getView().findViewById(R.id.lstEvents);
	}

	/** Taps a row of an event list and waits for the event's details. */
	protected static Fragment tap(ActMain m, ListView l, int row) throws Exception {
		l.performItemClick(l.getChildAt(row), row, row);
		waitFor(() -> resumed(m, "FragEventDetails"));
		return fragment(m, "FragEventDetails");
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for a showing SweetAlertDialog and checks its type and message. */
	protected static SweetAlertDialog sweet(int type, String text) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(type, d.getAlerType());
		assertEquals(text, d.getContentText());
		return d;
	}

	/** The first TextView under root showing exactly this text. */
	protected static TextView withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
