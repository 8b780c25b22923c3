/*
 * Calls every public method of IRoidWebHelper against the service and checks the parsed JSON
 * answers. Small helpers turn a body into a JSONObject, read the "flag" as success, and collect
 * one key from each data entry. The account test reuses the user it registers for the interests,
 * login and forgotten-password calls. The last test points the static ROOT_URL at a port with
 * nothing listening and restores it afterwards, because every helper reads that shared field.
 */
package com.torderex.events;

import static org.junit.Assert.*;

import com.torderex.events.helper.IRoidAppHelper;
import com.torderex.events.helper.IRoidWebHelper;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import webservice.WebServiceStub;

/** Every public call of the app's web client, answered by the service stand-in. */
public class WebClientTest extends AppTestBase {

	/**
	 * A null body means the call failed, so it fails the test with "no answer" instead of a JSON
	 * parse error.
	 */
	private static JSONObject json(String body) throws Exception {
		assertNotNull("no answer", body);
		return new JSONObject(body);
	}

	private static boolean ok(JSONObject o) {
		// optString gives "" for a missing flag, so a missing flag counts as not ok.
		return "true".equals(o.optString("flag"));
	}

	/** The values of key in each data[] entry, in order. */
	private static List<String> all(JSONObject o, String key) throws Exception {
		List<String> values = new ArrayList<String>();
		JSONArray data = o.getJSONArray("data");
		for (int i = 0; i < data.length(); i++)
			values.add(data.getJSONObject(i).getString(key));
		return values;
	}

	@Test
	public void loginRegisterForgotAndInterests() throws Exception {
		IRoidWebHelper web = new IRoidWebHelper();
		// Passwords go through IRoidAppHelper.md5 before Login and Register.
		JSONObject user = json(web.Login("demo", IRoidAppHelper.md5("demo123"), "", "", "normal"));
		assertTrue(ok(user));
		user = user.getJSONArray("data").getJSONObject(0);
		assertEquals(Arrays.asList("1", "Usuario Demo", "users/1.png", "1,2"), Arrays.asList(user.getString("id"),
				user.getString("name"), user.getString("image"), user.getString("interests")));
		JSONObject refused = json(web.Login("demo", IRoidAppHelper.md5("wrong"), "", "", "normal"));
		assertFalse(ok(refused));
		assertFalse(refused.getString("msg").isEmpty());
		// An unknown Facebook id is answered with error_code "1001".
		assertEquals("1001", json(web.Login("", "", "fb" + System.nanoTime(), "", "facebook")).getString("error_code"));

		String name = "u" + System.nanoTime(), mail = name + "@example.com";
		File photo = File.createTempFile("photo", ".png");
		// The upload source is the users/1.png image that sits next to the service's default data
		// file.
		Files.copy(new File(new File(WebServiceStub.DEFAULT_DATA).getParentFile(), "images/users/1.png").toPath(), photo.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		JSONObject reg = json(web.Register(name, mail, "", "Ana", "1", "3", "01/02/1995", "normal", IRoidAppHelper.md5("pw"),
				"Android", photo.getPath(), ""));
		assertTrue(ok(reg));
		String id = all(reg, "id").get(0), image = all(reg, "image").get(0);
		try (InputStream in = new URL(IRoidWebHelper.ROOT_URL + image).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
		// Reusing the username with another e-mail is refused.
		assertFalse(ok(json(web.Register(name, "x" + mail, "", "Ana", "1", "3", "01/02/1995", "normal", "x", "Android", null, ""))));

		// The updated interests "4,6" are what a later login returns.
		assertTrue(ok(json(web.UpdateInterests(id, "4,6"))));
		assertEquals(Arrays.asList("4,6"), all(json(web.Login(name, IRoidAppHelper.md5("pw"), "", "", "normal")), "interests"));
		assertTrue(ok(json(web.ForgotPassword(mail))));
		JSONObject unknown = json(web.ForgotPassword("nobody" + mail));
		assertFalse(ok(unknown));
		assertFalse(unknown.getString("msg").isEmpty());
	}

	@Test
	public void listsBannersRandomEventAndContact() throws Exception {
		IRoidWebHelper web = new IRoidWebHelper();
		JSONObject every = json(web.GetAllEvents("1", "40.4168", "-3.7038", "-1", ""));
		// With no filter ("-1") all ten events come back, and each distance is below 10.
		assertEquals(10, all(every, "id").size());
		for (String km : all(every, "distance"))
			assertTrue(km, Double.parseDouble(km) < 10);
		JSONObject concerts = json(web.GetAllEvents("1", "40.4168", "-3.7038", "6", ""));
		// Filter "6" returns only events 4 and 7, both of type 6.
		assertEquals(Arrays.asList("4", "7"), all(concerts, "id"));
		assertEquals(Arrays.asList("6", "6"), all(concerts, "type"));
		// The search text "jazz" matches only event 4.
		assertEquals(Arrays.asList("4"), all(json(web.GetAllEvents("1", "40.4168", "-3.7038", "-1", "jazz")), "id"));

		assertEquals(6, all(json(web.GetRestaurantsByCategories("1", "40.4168", "-3.7038", "-1")), "id").size());
		assertEquals(Arrays.asList("101", "102"), all(json(web.GetRestaurantsByCategories("1", "40.4168", "-3.7038", "1")), "id"));
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8"), all(json(web.GetInterests()), "id"));
		assertEquals("Fiestas", all(json(web.GetInterests()), "name").get(0));
		assertEquals(Arrays.asList("Tapas", "Cocina mediterránea", "Cocina asiática", "Italiana", "Postres y cafés"),
				all(json(web.GetFoodCategories()), "name"));

		JSONArray banners = json(web.GetBanners()).getJSONArray("data");
		assertEquals(3, banners.length());
		assertEquals("banners/1.png", banners.getJSONObject(0).getString("banner"));
		assertEquals("7", banners.getJSONObject(0).getJSONObject("linked_event").getString("id"));

		JSONObject random = json(web.GetRandomEvent());
		assertTrue(ok(random));
		assertEquals(1, random.getJSONArray("data").length());
		// The random event is one of the ids in the full list.
		assertTrue(all(every, "id").contains(all(random, "id").get(0)));

		String message = "Hola " + System.nanoTime();
		assertTrue(ok(json(web.Contact("1", "Bar Pepe", message))));
		assertEquals(message, service.contacts().getJSONObject(service.contacts().length() - 1).getString("message"));
		// An empty message is refused.
		assertFalse(ok(json(web.Contact("1", "Bar Pepe", ""))));
	}

	@Test
	public void nothingListeningGivesNull() throws Exception {
		String root = IRoidWebHelper.ROOT_URL;
		int port;
		// Binding port 0 picks a free port; closing the socket at once leaves nothing listening on
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// ROOT_URL is static and shared by every helper, so the finally block must restore it or
		// later tests would call the dead port.
		IRoidWebHelper.ROOT_URL = "http://127.0.0.1:" + port + "/admin/";
		try {
			final IRoidWebHelper web = new IRoidWebHelper();
			// Every call must return null, not throw, when the connection is refused.
			for (Callable<String> call : Arrays.<Callable<String>>asList(() -> web.Login("demo", "x", "", "", "normal"),
					() -> web.Register("a", "a@b.c", "", "A", "1", "1", "", "normal", "x", "Android", null, ""),
					() -> web.UpdateInterests("1", "1"), web::GetInterests, () -> web.ForgotPassword("a@b.c"),
					() -> web.GetAllEvents("1", "0", "0", "-1", ""), () -> web.Contact("1", "a", "b"), web::GetRandomEvent,
					() -> web.GetRestaurantsByCategories("1", "0", "0", "-1"), web::GetFoodCategories, web::GetBanners))
				assertNull(call.call());
		} finally {
			IRoidWebHelper.ROOT_URL = root;
		}
	}
}
