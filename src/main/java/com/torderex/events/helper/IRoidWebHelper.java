/*
 * Sends each client request to one web-service endpoint as a multipart HTTP POST and returns the
 * raw response body as a string. Every public method follows the same path: a new client and POST
 * are built, an ACTION part names the server operation, the method's arguments follow as named
 * string parts, and the request runs synchronously on the caller's thread. The methods share no
 * mutable state other than the endpoint URL, so they can be called in any order. A null return
 * means that building, sending or reading the request threw an exception.
 */
package com.torderex.events.helper;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class IRoidWebHelper {
	/**
	 * Public and not final, so other code can change the host; the service URL below is built from
	 * whatever value it holds at that moment.
	 */
	public static String ROOT_URL = "https://service-host.example/admin/";
	/**
	 * Computed when each helper instance is created, so a later change to ROOT_URL reaches only
	 * helpers created after it.
	 */
	private String SERVICE_URL = ROOT_URL + "webservices/service.php";

	/**
	 * These constants are the ACTION values the server uses to choose an operation; each request
	 * method sends exactly one of them.
	 */
	private final String REGISTER = "REGISTER";
	private final String LOGIN = "LOGIN";
	private final String GET_ALL_INTERESTS = "GET_ALL_INTERESTS";
	private final String FORGOT_PASSWORD = "FORGOT_PASSWORD";
	private final String GET_EVENTS = "GET_EVENTS";
	private final String UPDATE_INTERESTS = "UPDATE_INTERESTS";
	private final String CONTACT = "CONTACT";
	private final String GET_RANDOM_EVENT = "GET_RANDOM_EVENT";
	private final String GET_RESTAURANTS_BY_FOOD_CATEGORY = "GET_RESTAURANTS_BY_FOOD_CATEGORY";
	private final String GET_FOOD_CATEGORIES  = "GET_FOOD_CATEGORIES";
	private final String GET_BANNERS  = "GET_BANNERS";
	
	
	/**
	 * Registers an account. The text fields go as string parts, and photo, when given, is a local
	 * file path that is uploaded as a file part.
	 */
	public String Register(String username, String email, String socialid,
			String name, String sex, String interests, String birthdate,
			String account_type, String password, String platform, String photo , String device_token) {
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVICE_URL);
			MultipartEntity reqEntity = new MultipartEntity();
			// Parts built with an explicit UTF-8 charset are the free-text ones; parts built
			// without one use the library's default charset.
			reqEntity.addPart("ACTION", new StringBody(REGISTER));
			reqEntity.addPart("username", new StringBody(username, Charset.forName("UTF-8")));
			reqEntity.addPart("email", new StringBody(email, Charset.forName("UTF-8")));
			reqEntity.addPart("socialid", new StringBody(socialid));
			reqEntity.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
			reqEntity.addPart("sex", new StringBody(sex));
			reqEntity.addPart("interests", new StringBody(interests));
			reqEntity.addPart("birthdate", new StringBody(birthdate));
			reqEntity.addPart("account_type", new StringBody(account_type));
			reqEntity.addPart("password", new StringBody(password, Charset.forName("UTF-8")));
			reqEntity.addPart("platform", new StringBody("Android"));
			reqEntity.addPart("device_token", new StringBody(device_token));
			
			// With a null photo no photo part is sent at all; otherwise the file at that path
			// becomes the part's content when the request is written.
			if (photo != null)
				reqEntity.addPart("photo", new FileBody(new File(photo)));
			httppost.setEntity(reqEntity);
			// Blocks until the server answers, so callers must not run this on a thread that
			// cannot wait for network I/O.
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			// The body is read whatever the HTTP status is, so an error page from the server is
			// returned like a normal reply; only a thrown exception leaves result null.
			result = EntityUtils.toString(resEntity);
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Logs in with either a password or a social id, as chosen by login_type, and returns the
	 * server's raw reply.
	 */
	public String Login(String username, String password, String socialid, String device_token, String login_type) {
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVICE_URL);

			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ACTION", new StringBody(LOGIN));
			reqEntity.addPart("username", new StringBody(username, Charset.forName("UTF-8")));
			reqEntity.addPart("password", new StringBody(password, Charset.forName("UTF-8")));
			reqEntity.addPart("socialid", new StringBody(socialid));
			reqEntity.addPart("device_token", new StringBody(device_token));
			reqEntity.addPart("login_type", new StringBody(login_type));
			reqEntity.addPart("platform", new StringBody("Android"));
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			result = EntityUtils.toString(resEntity);

		}

		 catch(Exception ex)
	    {
	    }

		return result;
	}

	/**
	 * Replaces a user's interests; interests is sent exactly as passed, in whatever encoding the
	 * server expects.
	 */
	public String UpdateInterests(String userid, String interests) {
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVICE_URL);

			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ACTION", new StringBody(UPDATE_INTERESTS));
			reqEntity.addPart("userid", new StringBody(userid));
			reqEntity.addPart("interests", new StringBody(interests));

			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			result = EntityUtils.toString(resEntity);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Needs no arguments: the ACTION part alone selects the operation, and the reply holds the
	 * full interest list.
	 */
	public String GetInterests() {
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVICE_URL);

			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ACTION", new StringBody(GET_ALL_INTERESTS));
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			result = EntityUtils.toString(resEntity);
		}

		 catch(Exception ex)
	    {
	    }

		return result;
	}

	/**
	 * Sends only the email, in UTF-8, so that addresses with non-ASCII characters reach the server
	 * intact.
	 */
	public String ForgotPassword(String email) {
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVICE_URL);

			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ACTION", new StringBody(FORGOT_PASSWORD));
			reqEntity.addPart("email", new StringBody(email, Charset.forName("UTF-8")));
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			result = EntityUtils.toString(resEntity);
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * lat and lng travel as strings exactly as given, so the caller decides their format and
	 * precision; search_text is the only UTF-8 part here.
	 */
	public String GetAllEvents(String userid, String lat, String lng, String category, String search_text) {
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVICE_URL);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ACTION", new StringBody(GET_EVENTS));
			reqEntity.addPart("userid", new StringBody(userid));
			reqEntity.addPart("lat", new StringBody(lat));
			reqEntity.addPart("lng", new StringBody(lng));
			reqEntity.addPart("category", new StringBody(category));
			reqEntity.addPart("search_text", new StringBody(search_text, Charset.forName("UTF-8")));
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			result = EntityUtils.toString(resEntity);
		} catch (Exception e) {

		}

		return result;
	}
	/**
	 * Sends a contact message from the given user, and both the subject and the message may hold
	 * non-ASCII text.
	 */
	public String Contact(String userid, String subject, String message) {
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVICE_URL);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ACTION", new StringBody(CONTACT));
			reqEntity.addPart("userid", new StringBody(userid));
			reqEntity.addPart("subject", new StringBody(subject, Charset.forName("UTF-8")));
			reqEntity.addPart("message", new StringBody(message, Charset.forName("UTF-8")));
			
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			result = EntityUtils.toString(resEntity);
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Carries no user or location, so the server's choice of event cannot depend on the caller.
	 */
	public String GetRandomEvent() {
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVICE_URL);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ACTION", new StringBody(GET_RANDOM_EVENT));
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			result = EntityUtils.toString(resEntity);
		} catch (Exception e) {

		}
		return result;
	
	}
	
	/**
	 * food_category is sent as a plain string, so any list or id format has to match what the
	 * server parses.
	 */
	public String GetRestaurantsByCategories(String userid, String lat, String lng, String food_category) {
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVICE_URL);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ACTION", new StringBody(GET_RESTAURANTS_BY_FOOD_CATEGORY));
			reqEntity.addPart("userid", new StringBody(userid));
			reqEntity.addPart("lat", new StringBody(lat));
			reqEntity.addPart("lng", new StringBody(lng));
			reqEntity.addPart("food_category", new StringBody(food_category));
			
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			result = EntityUtils.toString(resEntity);
		}

		 catch(Exception ex)
	    {
	    }

		return result;
	}
	
	/**
	 * Takes no arguments and returns the food category list that GetRestaurantsByCategories
	 * filters by.
	 */
	public String GetFoodCategories() {
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVICE_URL);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ACTION", new StringBody(GET_FOOD_CATEGORIES));
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			result = EntityUtils.toString(resEntity);
		}

		 catch(Exception ex)
	    {
	    }

		return result;
	}
	
/**
 * Built like the other no-argument requests; the reply is the raw banner data for the caller to
 * parse.
 */
public String GetBanners() {
		
		String result = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(SERVICE_URL);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("ACTION", new StringBody(GET_BANNERS));
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			result = EntityUtils.toString(resEntity);
		}

		 catch(Exception ex)
	    {
	    }

		return result;
	}
	
	

}
