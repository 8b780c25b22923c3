/* Stand-in for the app's web service (not served by any registry): an in-process HTTP server on 127.0.0.1 that answers IRoidWebHelper's multipart POSTs from a data file and serves its images and uploaded photos. */
package webservice;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;

import org.json.*;

import com.sun.net.httpserver.*;

/**
 * POST {root}webservices/service.php: multipart form, the ACTION part names the operation, the
 * answer is {"flag":"true"|"false","msg":...,"data":[...]}. GET {root}<path>: a file from the
 * images folder beside the data file, else from the uploads kept in a temp folder.
 * Users, photos, interests and contact messages live in memory only.
 */
public class WebServiceStub implements HttpHandler {
	public static final String DEFAULT_DATA = "stubs/webservice/data.json";
	private static final String ROOT = "/admin/";
	private static final String OK = "Operación realizada correctamente";

	private final HttpServer server;
	private final File imagesDir;
	private final Path uploadsDir;
	private final JSONObject data;
	private final JSONArray users;
	private final JSONArray contacts = new JSONArray();
	private final List<String> actions = new ArrayList<String>();
	private final Random random = new Random();
	private double[] lastPosition;
	private int nextUserId = 1;

	private static class Part {
		String filename, charset;
		byte[] body;
	}

	public static WebServiceStub start(File dataFile) throws IOException {
		return new WebServiceStub(dataFile);
	}

	private WebServiceStub(File dataFile) throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			users = data.has("users") ? data.getJSONArray("users") : new JSONArray();
			for (int i = 0; i < users.length(); i++)
				nextUserId = Math.max(nextUserId, Integer.parseInt(users.getJSONObject(i).getString("id")) + 1);
		} catch (JSONException e) {
			throw new IOException("Bad data file " + dataFile, e);
		}
		imagesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
		uploadsDir = Files.createTempDirectory("webservice-stub");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String rootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
	}

	public void stop() {
		server.stop(0);
		try {
			Files.walk(uploadsDir).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
		}
	}

	/** Every ACTION received, in order. */
	public synchronized List<String> actions() {
		return new ArrayList<String>(actions);
	}

	/** Users (data file ones first, then registered ones), passwords included. */
	public synchronized JSONArray users() {
		return users;
	}

	/** Contact messages received: userid, subject, message. */
	public synchronized JSONArray contacts() {
		return contacts;
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String rel = path.startsWith(ROOT) ? path.substring(ROOT.length()) : null;
			if (rel != null && "POST".equals(ex.getRequestMethod()) && rel.equals("webservices/service.php")) {
				byte[] body = ex.getRequestBody().readAllBytes();
				JSONObject answer;
				try {
					answer = answer(parse(ex.getRequestHeaders().getFirst("Content-Type"), body));
				} catch (Exception e) {
					answer = reply(false, "Error del servidor: " + e, new JSONArray());
				}
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			File file = rel == null || !"GET".equals(ex.getRequestMethod()) ? null : find(rel);
			if (file == null)
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
		} finally {
			ex.close();
		}
	}

	private File find(String rel) {
		if (rel.isEmpty() || rel.startsWith("/") || Arrays.asList(rel.split("[/\\\\]")).contains(".."))
			return null;
		for (File dir : new File[] { imagesDir, uploadsDir.toFile() }) {
			File f = new File(dir, rel);
			if (f.isFile() && f.toPath().normalize().startsWith(dir.toPath().normalize()))
				return f;
		}
		return null;
	}

	private static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		String ext = n.substring(n.lastIndexOf('.') + 1).replace("jpg", "jpeg");
		return Arrays.asList("png", "jpeg", "gif", "webp").contains(ext) ? "image/" + ext : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- multipart/form-data ----

	private static Map<String, Part> parse(String contentType, byte[] body) {
		Map<String, Part> parts = new HashMap<String, Part>();
		String boundary = contentType == null ? null : param(contentType, "boundary");
		if (boundary == null)
			return parts;
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		if (pos < 0)
			return parts;
		pos += delim.length - 2;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int start = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
			int end = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (start < 2 || end < 0 || headEnd < 0 || headEnd > end)
				break;
			Part part = new Part();
			String name = null;
			for (String h : new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1).split("\r\n")) {
				String lower = h.toLowerCase(Locale.ROOT);
				if (lower.startsWith("content-disposition:")) {
					name = param(h, "name");
					part.filename = param(h, "filename");
				} else if (lower.startsWith("content-type:"))
					part.charset = param(h, "charset");
			}
			part.body = Arrays.copyOfRange(body, headEnd + 4, end);
			if (name != null)
				parts.put(name, part);
			pos = end + delim.length;
		}
		return parts;
	}

	private static String param(String header, String key) {
		for (String s : header.split(";")) {
			int eq = s.indexOf('=');
			if (eq > 0 && s.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = s.substring(eq + 1).trim();
				return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static String text(Map<String, Part> parts, String name) {
		Part p = parts.get(name);
		if (p == null)
			return "";
		Charset cs = p.charset != null && Charset.isSupported(p.charset) ? Charset.forName(p.charset) : StandardCharsets.UTF_8;
		return new String(p.body, cs).trim();
	}

	// ---- actions ----

	private JSONObject answer(Map<String, Part> p) throws Exception {
		String action = text(p, "ACTION");
		actions.add(action);
		switch (action) {
		case "REGISTER":
			return register(p);
		case "LOGIN":
			return login(p);
		case "GET_ALL_INTERESTS":
			return reply(true, OK, data.getJSONArray("interests"));
		case "GET_FOOD_CATEGORIES":
			return reply(true, OK, data.getJSONArray("food_categories"));
		case "FORGOT_PASSWORD": {
			String email = text(p, "email");
			if (findUser("email", email) == null)
				return reply(false, "No hay ninguna cuenta con ese correo electrónico", new JSONArray());
			return reply(true, "Te hemos enviado un correo para restablecer tu contraseña", new JSONArray());
		}
		case "GET_EVENTS":
		case "GET_RESTAURANTS_BY_FOOD_CATEGORY":
			return list(p, action.equals("GET_EVENTS"));
		case "GET_RANDOM_EVENT": {
			JSONArray events = data.getJSONArray("events");
			if (events.length() == 0)
				return reply(false, "No hay eventos", new JSONArray());
			return reply(true, OK, new JSONArray().put(event(events.getJSONObject(random.nextInt(events.length())), lastPosition)));
		}
		case "GET_BANNERS": {
			JSONArray banners = data.getJSONArray("banners"), out = new JSONArray();
			for (int i = 0; i < banners.length(); i++) {
				JSONObject b = banners.getJSONObject(i), o = new JSONObject();
				o.put("banner", b.getString("banner"));
				o.put("title", b.getString("title"));
				JSONObject linked = findEvent(b.optString("event"));
				if (linked != null)
					o.put("linked_event", event(linked, lastPosition));
				out.put(o);
			}
			return reply(true, OK, out);
		}
		case "UPDATE_INTERESTS": {
			JSONObject user = findUser("id", text(p, "userid"));
			if (user == null)
				return reply(false, "Usuario desconocido", new JSONArray());
			user.put("interests", text(p, "interests"));
			return reply(true, "Intereses actualizados", new JSONArray().put(publicUser(user)));
		}
		case "CONTACT": {
			String subject = text(p, "subject"), message = text(p, "message");
			if (subject.isEmpty() || message.isEmpty())
				return reply(false, "El asunto y el mensaje son obligatorios", new JSONArray());
			contacts.put(new JSONObject().put("userid", text(p, "userid")).put("subject", subject).put("message", message));
			return reply(true, "Gracias por tu mensaje, te responderemos pronto", new JSONArray());
		}
		default:
			return reply(false, "Acción desconocida: " + action, new JSONArray());
		}
	}

	private JSONObject register(Map<String, Part> p) throws Exception {
		String username = text(p, "username"), email = text(p, "email"), socialid = text(p, "socialid");
		if (username.isEmpty() && socialid.isEmpty())
			return reply(false, "Falta el nombre de usuario", new JSONArray());
		if (findUser("username", username) != null)
			return reply(false, "El nombre de usuario ya está en uso", new JSONArray());
		if (findUser("email", email) != null)
			return reply(false, "El correo electrónico ya está registrado", new JSONArray());
		if (findUser("socialid", socialid) != null)
			return reply(false, "Esta cuenta ya está registrada", new JSONArray());
		String id = String.valueOf(nextUserId++), image = "";
		Part photo = p.get("photo");
		if (photo != null && photo.body.length > 0) {
			String ext = "jpg", fn = photo.filename == null ? "" : photo.filename.toLowerCase(Locale.ROOT);
			if (fn.matches(".*\\.[a-z0-9]{1,5}"))
				ext = fn.substring(fn.lastIndexOf('.') + 1);
			image = "uploads/users/" + id + "." + ext;
			Path target = uploadsDir.resolve(image);
			Files.createDirectories(target.getParent());
			Files.write(target, photo.body);
		}
		JSONObject user = new JSONObject();
		user.put("id", id).put("image", image);
		for (String k : new String[] { "name", "sex", "interests", "birthdate", "account_type", "password", "platform", "device_token" })
			user.put(k, text(p, k));
		user.put("username", username).put("email", email).put("socialid", socialid);
		users.put(user);
		return reply(true, "Registro completado", new JSONArray().put(publicUser(user)));
	}

	private JSONObject login(Map<String, Part> p) throws Exception {
		JSONObject user;
		if (text(p, "login_type").equals("normal")) {
			user = findUser("username", text(p, "username"));
			if (user == null || !user.optString("password").equalsIgnoreCase(text(p, "password")))
				return reply(false, "Usuario o contraseña incorrectos", new JSONArray());
		} else {
			String socialid = text(p, "socialid");
			user = findUser("socialid", socialid);
			if (user == null)
				return reply(false, "Cuenta no registrada", new JSONArray()).put("error_code", "1001");
		}
		return reply(true, "Bienvenido", new JSONArray().put(publicUser(user)));
	}

	/** GET_EVENTS (events, category = type) or GET_RESTAURANTS_BY_FOOD_CATEGORY (restaurants, food_category). */
	private JSONObject list(Map<String, Part> p, boolean events) throws Exception {
		double[] from = null;
		try {
			from = new double[] { Double.parseDouble(text(p, "lat")), Double.parseDouble(text(p, "lng")) };
			lastPosition = from;
		} catch (NumberFormatException e) {
		}
		String cat = text(p, events ? "category" : "food_category");
		String q = events ? text(p, "search_text").toLowerCase(Locale.ROOT) : "";
		JSONArray src = data.getJSONArray(events ? "events" : "restaurants"), out = new JSONArray();
		for (int i = 0; i < src.length(); i++) {
			JSONObject e = src.getJSONObject(i);
			if (!cat.equals("-1") && !cat.equals(e.optString(events ? "type" : "food_category")))
				continue;
			String hay = (e.optString("title") + "\n" + e.optString("description") + "\n" + e.optString("address")).toLowerCase(Locale.ROOT);
			if (q.isEmpty() || hay.contains(q))
				out.put(event(e, from));
		}
		return reply(true, OK, out);
	}

	private JSONObject event(JSONObject src, double[] from) throws JSONException {
		JSONObject e = new JSONObject();
		String type = src.optString("type", "7");
		e.put("id", src.getString("id")).put("title", src.optString("title"))
				.put("description", src.optString("description")).put("address", src.optString("address"))
				.put("category", interestName(type)).put("type", type).put("image", src.optString("image"))
				.put("lat", src.optString("lat")).put("lng", src.optString("lng"))
				.put("reservation", src.optString("reservation")).put("_datetime", src.optString("_datetime"));
		String distance = "";
		try {
			if (from != null)
				distance = String.format(Locale.US, "%.1f", km(from[0], from[1], Double.parseDouble(src.getString("lat")), Double.parseDouble(src.getString("lng"))));
		} catch (NumberFormatException ignored) {
		}
		return e.put("distance", distance);
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private String interestName(String id) throws JSONException {
		JSONArray interests = data.getJSONArray("interests");
		for (int i = 0; i < interests.length(); i++)
			if (interests.getJSONObject(i).getString("id").equals(id))
				return interests.getJSONObject(i).getString("name");
		return "";
	}

	private JSONObject findEvent(String id) throws JSONException {
		JSONArray events = data.getJSONArray("events");
		for (int i = 0; i < events.length(); i++)
			if (events.getJSONObject(i).getString("id").equals(id))
				return events.getJSONObject(i);
		return null;
	}

	private JSONObject findUser(String key, String value) throws JSONException {
		for (int i = 0; !value.isEmpty() && i < users.length(); i++)
			if (users.getJSONObject(i).optString(key).equalsIgnoreCase(value))
				return users.getJSONObject(i);
		return null;
	}

	private static JSONObject publicUser(JSONObject u) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "name", "username", "email", "image", "interests", "socialid" })
			o.put(k, u.optString(k));
		return o;
	}

	private static JSONObject reply(boolean ok, String msg, JSONArray data) {
		try {
			return new JSONObject().put("flag", ok ? "true" : "false").put("msg", msg).put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
