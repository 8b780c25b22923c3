/*
 * Shows a month calendar that marks days having events, a pager of banners and a search box, and
 * opens an event list or a details screen when the user acts. Events come from a JSON string
 * cached in LocalStorage when one exists, or otherwise from a web call. SetAllEvents or
 * SetAllEventsSilent parses them into arrayList, writes the cache again and marks the days that
 * fall in the displayed month. Changing month rebuilds currentCalendar from today plus
 * currentMonthIndex and marks the days again from the cache. Tapping a day filters arrayList into
 * a dialog, and a pick from that dialog or a search replaces the fragment container with another
 * fragment.
 */
package com.torderex.events.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torderex.events.ActMain;
import com.torderex.events.R;
import com.torderex.events.adapter.AdapterBanners;
import com.torderex.events.adapter.AdapterEventPop;
import com.torderex.events.customviews.EditTextNormal;
import com.torderex.events.customviews.IRoidLoader;
import com.torderex.events.framework.Banner;
import com.torderex.events.framework.Events;
import com.torderex.events.framework.Interests;
import com.torderex.events.helper.IRoidAppHelper;
import com.torderex.events.helper.IRoidWebHelper;
import com.torderex.events.helper.LocalStorage;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.marcohc.robotocalendar.RobotoCalendarView;
import com.viewpagerindicator.LinePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every view lookup here goes through getView(), so the work starts in onStart, after onCreateView
 * has inflated the layout, not in onAttach.
 */
public class FragCalander extends Fragment implements View.OnClickListener {
	private RobotoCalendarView robotoCalendarView;
	/**
	 * Offset in months from the current month. 0 is this month, -1 is last month and 2 is two
	 * months ahead.
	 */
	private int currentMonthIndex;
	/**
	 * The month the calendar shows. Event marking compares its MONTH and YEAR fields.
	 */
	private Calendar currentCalendar;
	private JazzyViewPager pgrBanners;
	/**
	 * Both task fields are replaced in their own onPostExecute, because an AsyncTask instance can
	 * be executed only once.
	 */
	private GetAllEvents getAllEvents;
	private GetAllEventsSilent getAllEventsSilent;
	/**
	 * Events parsed from the last JSON array handled. onDateSelected filters this list when the
	 * user taps a day.
	 */
	private ArrayList<Events> arrayList = new ArrayList<Events>();
	private EditTextNormal txtSearch;
	private LinearLayout btnSearch;
	private ActMain root;
	/**
	 * Kept across onStart calls, so banners fetched earlier can be shown again at once before the
	 * new fetch finishes.
	 */
	private ArrayList<Banner> arrBanners = new ArrayList<Banner>();
	private TextView btnCancel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.frag_calander, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be ActMain or this cast throws ClassCastException. Later code uses root
		// for storage, location, colors and the fragment manager.
		root = (ActMain) activity;
		initCalander();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Starts the loading task unless it is already running. The value passed goes to
	 * doInBackground.
	 */
	public void SyncCal(String sync) {

		if (getAllEvents.getStatus() != AsyncTask.Status.RUNNING) {
			getAllEvents.execute(sync);
		}
	}

	/**
	 * Binds the views and listeners, sets up the calendar, then loads events. It is called on
	 * every onStart, so the tasks and listeners are created anew each time.
	 */
	private void findViews() {
		View v = getView();
		// Both layouts start hidden and the delayed Runnable below reveals them after 500 ms.
		v.findViewById(R.id.loCalander).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.loSearch).setVisibility(View.INVISIBLE);
		btnCancel = (TextView) v.findViewById(R.id.btnCancel);

		pgrBanners = (JazzyViewPager) v.findViewById(R.id.pgrBanners);
		pgrBanners.setTransitionEffect(JazzyViewPager.TransitionEffect.Accordion);
		txtSearch = (EditTextNormal) v.findViewById(R.id.txtSearch);
		txtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The cancel button shows only for text that is not blank once trimmed, so a field
				// holding only spaces hides it too.
				if (txtSearch.getText().toString().trim().equals("")) {
					btnCancel.setVisibility(View.GONE);
				} else {
					btnCancel.setVisibility(View.VISIBLE);
				}

			}
		});
		btnCancel.setOnClickListener(this);
		btnSearch = (LinearLayout) v.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		// SetUpCalander must run before any event is parsed, because parsing reads currentCalendar
		// and robotoCalendarView.
		SetUpCalander();
		getAllEvents = new GetAllEvents();
		getAllEventsSilent = new GetAllEventsSilent();
		// The same key is read here, written by both parse methods and read again when the month
		// changes.
		String cache = new LocalStorage(root).GetItem(LocalStorage.EVENTS + "__"
				+ 1);
		// show cached events first and refresh them in the background
		if (!cache.equals("")) {
			try {
				SetAllEvents(new JSONArray(cache));
				if (getAllEventsSilent.getStatus() != AsyncTask.Status.RUNNING) {
					getAllEventsSilent.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// With no cache and no network, nothing is fetched and only a notice is shown.
			if (IRoidAppHelper.isNetworkAvailable(root)) {
				if (getAllEvents.getStatus() != AsyncTask.Status.RUNNING
						&& arrayList.size() == 0) {
					getAllEvents.execute();
				}

			} else {
				IRoidAppHelper.Crouton(root, R.string.internet);
			}

		}

		final Handler mHand = new Handler();
		mHand.postDelayed(new Runnable() {

			@Override
			public void run() {

				// The try covers the case where the view is gone when the Runnable runs 500 ms
				// later, since getView() then returns null.
				try {
					getView().findViewById(R.id.loCalander).setVisibility(
							View.VISIBLE);
					getView().findViewById(R.id.loSearch).setVisibility(
							View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 500);

	}

	private void initCalander() {
	}

	@Override
	public void onStart() {
		findViews();
		// Banners from an earlier fetch are shown at once, and GetBanners replaces them when its
		// response arrives.
		if (arrBanners.size() > 0) {
			SetBanners();
		}
		new GetBanners().execute();
		super.onStart();
	}

	/**
	 * Called after a loud fetch and on every month change. A null array, which the task returns on
	 * any failure, leaves arrayList empty.
	 */
	private void SetAllEvents(JSONArray jsonEvents) {
		arrayList = new ArrayList<Events>();
		if (jsonEvents != null) {
			try {
				// Writing the array back here means a fresh fetch replaces the cache. On a month
				// change the same string is simply stored again.
				new LocalStorage(root)
						.AddItem(LocalStorage.EVENTS + "__" + 1,
								jsonEvents.toString());
				for (int i = 0; i < jsonEvents.length(); i++) {
					Events event = new Events();
					event.set_datetime(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "_datetime"));
					event.setAddress(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "address"));
					event.setCategory(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "category"));
					event.setDescription(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "description"));
					event.setDistance(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "distance"));
					event.setId(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "id"));
					event.setImage(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "image"));
					event.setLat(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "lat"));
					event.setLng(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "lng"));
					event.setReservation(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "reservation"));
					event.setTitle(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "title"));
					event.setType(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "type"));

					try {
						// An entry whose _datetime does not match this pattern keeps a null date
						// object. It is still added to the list but marks no day.
						Date date = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").parse(event
								.get_datetime());
						event.setDateObject(date);
						// mark only events of the month currently shown
						if (event.getDateObject().getMonth() == currentCalendar
								.get(Calendar.MONTH)
								&& event.getDateObject().getYear() == (currentCalendar
										.get(Calendar.YEAR) - 1900)) {
							robotoCalendarView.markFirstUnderlineWithStyle(
									getDrawable(R.color.gray), date);
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}

					arrayList.add(event);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same parsing as SetAllEvents, but a null array keeps the previous list, so a failed
	 * background refresh does not wipe events that are already shown.
	 */
	private void SetAllEventsSilent(JSONArray jsonEvents) {
		if (jsonEvents != null) {
			try {
				arrayList = new ArrayList<Events>();
				new LocalStorage(root)
						.AddItem(LocalStorage.EVENTS + "__" + 1,
								jsonEvents.toString());
				for (int i = 0; i < jsonEvents.length(); i++) {
					Events event = new Events();
					event.set_datetime(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "_datetime"));
					event.setAddress(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "address"));
					event.setCategory(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "category"));
					event.setDescription(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "description"));
					event.setDistance(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "distance"));
					event.setId(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "id"));
					event.setImage(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "image"));
					event.setLat(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "lat"));
					event.setLng(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "lng"));
					event.setReservation(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "reservation"));
					event.setTitle(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "title"));
					event.setType(IRoidAppHelper.GetJsonValue(
							jsonEvents.getJSONObject(i), "type"));

					try {
						Date date = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").parse(event
								.get_datetime());
						event.setDateObject(date);
						if (event.getDateObject().getMonth() == currentCalendar
								.get(Calendar.MONTH)
								&& event.getDateObject().getYear() == (currentCalendar
										.get(Calendar.YEAR) - 1900)) {
							robotoCalendarView.markFirstUnderlineWithStyle(
									getDrawable(R.color.gray), date);
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}

					arrayList.add(event);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * color is a color resource id, resolved through getResources(). The result is a 6x6 oval used
	 * as the day marker under the calendar.
	 */
	public Drawable getDrawable(int color) {
		ShapeDrawable biggerCircle = new ShapeDrawable(new OvalShape());
		biggerCircle.setIntrinsicHeight(6);
		biggerCircle.setIntrinsicWidth(6);
		biggerCircle.setBounds(new Rect(0, 0, 6, 6));
		biggerCircle.getPaint().setColor(getResources().getColor(color));

		return biggerCircle;
	}

	private void ShowEventListDialog(ArrayList<Events> tmp) {
		final Dialog dialog = new Dialog(root);
		// requestFeature has to come before setContentView below, or the window rejects it.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		final View view = LayoutInflater.from(root).inflate(
				R.layout.pop_events_lists, null);
		view.findViewById(R.id.btnClose).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		ListView lslEvents = (ListView) view.findViewById(R.id.lslEvents);
		lslEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast relies on AdapterEventPop returning Events items from getItem.
				Events e = (Events) parent.getAdapter().getItem(position);

				FragEventDetails fragEventDetails = new FragEventDetails();
				Interests interest = new Interests();
				interest.setId(e.getId());
				interest.setName(e.getCategory());
				// The type must be a numeric string from 1 to the length of the COLORS array,
				// because it is used as a 1-based index. Type "1" selects COLORS[0]. Any other
				// type leaves the details screen closed.
				try {
					interest.setColor(root.getCOLORS()[Integer.parseInt(e.getType()) - 1]);
				} catch (RuntimeException ex) {
					return;
				}
				fragEventDetails.setInterest(interest);
				fragEventDetails.setEvents(e);
				FragmentTransaction ft = root.getSupportFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_left, R.anim.slide_in_right,
						R.anim.slide_out_right);
				// Putting the transaction on the back stack lets Back return to the calendar.
				ft.addToBackStack(FragEventDetails.class.getName());
				ft.replace(R.id.fragContainer, fragEventDetails,
						FragEventDetails.class.getName());
				ft.commit();

				dialog.dismiss();

			}
		});
		lslEvents.setAdapter(new AdapterEventPop(root, 0, tmp));
		dialog.setContentView(view);
		// Only the inflated layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The dialog fills the screen width, and its height follows the list.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		// The listener compares view references to tell the search and cancel buttons apart.
		if (v == btnSearch) {
			String SearchText = txtSearch.getText().toString().trim();
			if (SearchText.equals("")) {
				// An empty query only pulses the field for 500 ms, and no fragment is opened.
				YoYo.with(Techniques.Pulse).duration(500).playOn(txtSearch);
			} else {
				if (!IRoidAppHelper.isNetworkAvailable(root)) {
					IRoidAppHelper.Crouton(root, R.string.internet);
				} else {
					IRoidAppHelper.hideSoftKeyboard(root);
					FragEvents fragEvents = new FragEvents();
					// The events fragment is opened in search mode with the trimmed text, an
					// interest id of "-1", an empty name and the color1 resource.
					fragEvents.setSeach(true);
					fragEvents.setSearchText(SearchText);
					Interests interests = new Interests();
					interests.setColor(R.color.color1);
					interests.setId("-1");
					interests.setName("");
					fragEvents.setInterest(interests);
					FragmentTransaction ft = root.getSupportFragmentManager()
							.beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_left,
							R.anim.slide_out_left, R.anim.slide_in_right,
							R.anim.slide_out_right);
					ft.addToBackStack(FragEvents.class.getName());
					ft.replace(R.id.fragContainer, fragEvents,
							FragEvents.class.getName());
					ft.commit();

				}
			}
		}else if(btnCancel == v) {
			try {
				txtSearch.setText("");
				btnCancel.setVisibility(View.GONE);
				IRoidAppHelper.hideSoftKeyboard(root);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads all events while a loader is shown on screen. onPostExecute parses the result and
	 * leaves a fresh task for the next call.
	 */
	private class GetAllEvents extends AsyncTask<String, Void, JSONArray> {
		private IRoidLoader iRoidLoader;

		@Override
		protected void onPreExecute() {
			iRoidLoader = new IRoidLoader(root);
			iRoidLoader.show();
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(String... params) {

			JSONArray array = null;
			try {
				// The request uses the stored user id and the activity's current latitude and
				// longitude. Any exception, including a missing location, makes the task return
				// null.
				String result = new IRoidWebHelper().GetAllEvents(root
						.getLocalStorage().GetItem(
								LocalStorage.USERID), String
						.valueOf(root.getMy_location().getLatitude()), String
						.valueOf(root.getMy_location().getLongitude()), "-1",
						"");
				array = new JSONObject(result).getJSONArray("data");
			} catch (Exception e) {
			}
			return array;

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			// The loader is dismissed before parsing, so it goes away even when the result is
			// null.
			iRoidLoader.dismiss();
			SetAllEvents(result);
			getAllEvents = new GetAllEvents();
		}

	}

	/**
	 * Same request with no loader, used to refresh the display after cached events have been
	 * shown.
	 */
	private class GetAllEventsSilent extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(String... params) {

			JSONArray array = null;
			try {
				String result = new IRoidWebHelper().GetAllEvents(root
						.getLocalStorage().GetItem(
								LocalStorage.USERID), String
						.valueOf(root.getMy_location().getLatitude()), String
						.valueOf(root.getMy_location().getLongitude()), "-1",
						"");
				array = new JSONObject(result).getJSONArray("data");
			} catch (Exception e) {
			}
			return array;

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);

			SetAllEventsSilent(result);
			getAllEventsSilent = new GetAllEventsSilent();
		}

	}

	/**
	 * Maps one banner JSON object. When linked_event is missing or not an object, the exception is
	 * printed and the banner is returned with no event set.
	 */
	public Banner GetObjfromJsonObject(JSONObject object) {
		Banner obj = new Banner();
		obj.setBanner(IRoidAppHelper.GetJsonValue(object, "banner"));
		obj.setTitle(IRoidAppHelper.GetJsonValue(object, "title"));
		try {
			JSONObject jsonObject = object.getJSONObject("linked_event");
			Events events = new Events();
			events.setId(IRoidAppHelper.GetJsonValue(jsonObject, "id"));
			events.setAddress(IRoidAppHelper.GetJsonValue(jsonObject, "address"));
			events.setDescription(IRoidAppHelper.GetJsonValue(jsonObject, "description"));
			events.setDistance(IRoidAppHelper.GetJsonValue(jsonObject, "distance"));
			events.setImage(IRoidAppHelper.GetJsonValue(jsonObject, "image"));
			events.setLat(IRoidAppHelper.GetJsonValue(jsonObject, "lat"));
			events.setLng(IRoidAppHelper.GetJsonValue(jsonObject, "lng"));
			events.setReservation(IRoidAppHelper.GetJsonValue(jsonObject, "reservation"));
			events.setTitle(IRoidAppHelper.GetJsonValue(jsonObject, "title"));
			events.setType(IRoidAppHelper.GetJsonValue(jsonObject, "type"));
			events.set_datetime(IRoidAppHelper.GetJsonValue(jsonObject, "_datetime"));
			events.setCategory(IRoidAppHelper.GetJsonValue(jsonObject, "category"));
			obj.setEvent(events);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	private class GetBanners extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			// Stays null on any network failure, and onPostExecute then shows the generic error
			// notice.
			String response = null;
			try {
				response = new IRoidWebHelper().GetBanners();
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				if (result == null) {
					IRoidAppHelper.Crouton(root, R.string.error);
				} else {
					JSONObject jsonObject = new JSONObject(result);
					// Only a flag value of the string "true" rebuilds the list. Any other value
					// shows the server's msg text.
					if (jsonObject.getString("flag").equals("true")) {
						JSONArray arr = jsonObject.getJSONArray("data");
						arrBanners = new ArrayList<Banner>();
						for (int i = 0; i < arr.length(); i++) {
							arrBanners.add(GetObjfromJsonObject(arr
									.getJSONObject(i)));
						}
						SetBanners();
					} else {
						IRoidAppHelper.Crouton(root,
								jsonObject.getString("msg"));
					}
				}
				// This runs whatever the outcome, but an exception thrown earlier in the try skips
				// it and leaves the progress view visible.
				getView().findViewById(R.id.google_progress).setVisibility(
						View.GONE);
			} catch (Exception e) {
			}
		}
	}

	public void SetBanners() {
		// Each call sets a new adapter over the current arrBanners and attaches the line indicator
		// to the pager again.
		pgrBanners.setAdapter(new AdapterBanners(root, arrBanners, pgrBanners));

		LinePageIndicator titleIndicator = (LinePageIndicator) getView()
				.findViewById(R.id.indTitles);
		titleIndicator.setUnselectedColor(Color.GRAY);
		titleIndicator.setSelectedColor(Color.BLACK);
		titleIndicator.setStrokeWidth(6);
		titleIndicator.setLineWidth(30.0F);
		titleIndicator.setViewPager(pgrBanners);

	}

	public void SetUpCalander() {

		robotoCalendarView = (RobotoCalendarView) getView().findViewById(
				R.id.robotoCalendarPicker);
		robotoCalendarView
				.setRobotoCalendarListener(new RobotoCalendarView.RobotoCalendarListener() {
					@Override
					public void onRightButtonClick() {
						// The offset moves one month, and the events are then marked again from
						// the cache for the newly shown month. Nothing is fetched from the network
						// here.
						currentMonthIndex++;
						updateCalendar();
						String cache = new LocalStorage(root)
								.GetItem(LocalStorage.EVENTS + "__" + 1);
						if (!cache.equals("")) {
							try {
								SetAllEvents(new JSONArray(cache));
							} catch (Exception e) {
							}

						}
					}

					@Override
					public void onLeftButtonClick() {
						currentMonthIndex--;
						updateCalendar();
						String cache = new LocalStorage(root)
								.GetItem(LocalStorage.EVENTS + "__" + 1);
						if (!cache.equals("")) {
							try {
								SetAllEvents(new JSONArray(cache));
							} catch (Exception e) {
							}

						}
					}

					@Override
					public void onDateSelected(Date date) {
						robotoCalendarView.markDayAsSelectedDay(date);
						ArrayList<Events> tmp = new ArrayList<Events>();
						// Events match on day of month, month and year. The dialog opens only when
						// at least one event falls on that day. An entry whose date did not parse
						// matches no day.
						for (Events e : arrayList) {
							// Date.getDate() is the day of the month, so a tap on the 5th matches
							// only events whose parsed date is the 5th of the same month and year.
							if (e.getDateObject() != null
									&& e.getDateObject().getDate() == date.getDate()
									&& e.getDateObject().getMonth() == date
											.getMonth()
									&& e.getDateObject().getYear() == date
											.getYear()) {
								tmp.add(e);
							}
						}
						if (tmp.size() > 0) {
							ShowEventListDialog(tmp);
						}

					}
				});

		// The offset resets to 0 on each setup, so after the fragment restarts the calendar again
		// counts from the current month.
		currentMonthIndex = 0;
		// Initialize calendar with date
		currentCalendar = Calendar.getInstance(Locale.getDefault());

		robotoCalendarView.markDayAsCurrentDay(currentCalendar.getTime());
	}

	private void updateCalendar() {
		// The month is always computed from today plus the offset, not from the previous value.
		// With an offset of -2 the calendar shows the month two before the current one.
		currentCalendar = Calendar.getInstance(Locale.getDefault());
		currentCalendar.add(Calendar.MONTH, currentMonthIndex);
		robotoCalendarView.initializeCalendar(currentCalendar);

	}
	
}
