/*
 * Shows a month calendar of events, with a banner carousel and a search box above it. Each onStart
 * rebuilds the views. If events are cached in local storage, it draws them at once and refreshes
 * them quietly from the server; with no cache, it fetches them behind a loading dialog. Both fetch
 * paths repaint the old event days, store the new JSON, rebuild arrayList and mark each event day
 * dark gray. Tapping a marked day lists that day's events in a dialog. Picking one, or searching,
 * swaps a new screen into the host's fragContainer with a back-stack entry, while banners load
 * separately into the pager.
 */
package com.torderex.events.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.jfeinstein.jazzyviewpager.JazzyViewPager.TransitionEffect;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.viewpagerindicator.LinePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be attached to an ActMain, since onAttach casts the activity to it and later calls read the
 * user id, location, colors and fragment manager from it.
 */
public class FragCalander1 extends Fragment implements OnClickListener {
    /**
     * Set in onAttach and null until then, so views and tasks must not be built before attachment.
     */
    private ActMain root;
    private CaldroidFragment caldroidFragment;
    /**
     * Events behind the calendar marks, replaced wholesale by each load; onSelectDate filters it
     * by day.
     */
    private ArrayList<Events> arrayList;
    /**
     * An AsyncTask instance can execute only once, so each task field is swapped for a fresh
     * instance in its own onPostExecute; the RUNNING checks keep a second execute off a live task.
     */
    private GetAllEvents getAllEvents;
    private GetAllEventsSilent getAllEventsSilent;
    private EditTextNormal txtSearch;
    private LinearLayout btnSearch;

    /**
     * Kept across onStart calls, so banners loaded earlier show at once while GetBanners fetches
     * again.
     */
    private ArrayList<Banner> arrBanners;
    private JazzyViewPager pgrBanners;


    /**
     * Both lists start empty so the size checks in findViews and onStart work before any load.
     */
    public FragCalander1() {
        arrayList = new ArrayList<>();
        arrBanners = new ArrayList<>();
    }

    /**
     * Called from each onStart, so the calendar and fresh task objects are rebuilt every time the
     * fragment starts.
     */
    private void findViews() {
        View view = getView();
        // Calendar and search stay hidden until the delayed runnable below makes them visible half
        // a second later.
        view.findViewById(R.id.loCalander).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.loSearch).setVisibility(View.INVISIBLE);
        pgrBanners = (JazzyViewPager) view.findViewById(R.id.pgrBanners);
        pgrBanners.setTransitionEffect(TransitionEffect.Accordion);
        txtSearch = (EditTextNormal) view.findViewById(R.id.txtSearch);
        btnSearch = (LinearLayout) view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        SetUpCalander();
        getAllEvents = new GetAllEvents();
        getAllEventsSilent = new GetAllEventsSilent();
        // SetAllEvents and SetAllEventsSilent write this same key, so the last server array stored
        // there is what shows when offline.
        String data = new LocalStorage(root).GetItem(LocalStorage.EVENTS + "__" + "1");
        // With a cached array the calendar is drawn at once and refreshed without a loading
        // dialog; a cached string that is not a JSON array lands in the catch, and no refresh
        // starts.
        if (!data.equals("")) {
            try {
                JSONArray array = new JSONArray(data);
                SetAllEvents(array);
                if (getAllEventsSilent.getStatus() != AsyncTask.Status.RUNNING) {
                    getAllEventsSilent.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (IRoidAppHelper.isNetworkAvailable(root)) {

            // Reached only without a cache; the size check keeps an already loaded list from being
            // fetched again behind the loader.
            if (getAllEvents.getStatus() != AsyncTask.Status.RUNNING && arrayList.size() == 0) {
                getAllEvents.execute();
            }

        } else {
            // Offline with no cache, the user gets only a notice and the calendar stays unmarked.
            IRoidAppHelper.Crouton(root, R.string.internet);
        }
        // The runnable may fire after the view is gone; getView() then returns null and the catch
        // absorbs the failure.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    getView().findViewById(R.id.loCalander).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.loSearch).setVisibility(View.VISIBLE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frag_calander, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        /* Save Activity */
        root = (ActMain) activity;
        initCalander();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Needs onStart to have run first, since getAllEvents stays null until findViews creates it.
     */
    public void SyncCal(String data) {
        if (getAllEvents.getStatus() != AsyncTask.Status.RUNNING) {
            getAllEvents.execute(data);
        }
    }

    /**
     * findViews relies on getView(), which is non-null here because onCreateView has already
     * returned the layout.
     */
    @Override
    public void onStart() {
        /* Find Views */
        findViews();
        // Banners from an earlier load are shown before the network call, so the pager is not
        // blank in the meantime.
        if (arrBanners.size() > 0) {
            SetBanners();
        }
        new GetBanners().execute();
        super.onStart();
    }

    private void initCalander() {
    }

    /**
     * Builds a new Caldroid fragment on every call and replaces whatever sits in loCalander, so
     * earlier marks are gone until events are set again.
     */
    private void SetUpCalander() {
        caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based and Caldroid counts months from 1, so January's 0 is passed
        // as 1.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);

        /* Set Fragment arguments */
        caldroidFragment.setArguments(args);

		/* Add Right Left Images */
        caldroidFragment.setImgLeft(R.drawable.al);
        caldroidFragment.setImgRight(R.drawable.ar);

        caldroidFragment.SetLanguage(CaldroidFragment.SPANISH);

        // commit() runs the transaction later, so the refreshView call below may run before the
        // calendar view exists and is wrapped in a try.
        FragmentTransaction t = root.getSupportFragmentManager()
                .beginTransaction();
        t.replace(R.id.loCalander, caldroidFragment,
                caldroidFragment.getClass().getName());
        t.commit();

		/* Create Listener */
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
				/* Select new Items with Date */
                ArrayList<Events> tmp = new ArrayList<>();
                for (Events e : arrayList) {
                    // Matches on calendar day only and ignores the time. getYear() is year minus
                    // 1900 on both sides, so the comparison is consistent. An entry whose date did
                    // not parse matches no day.
                    if (e.getDateObject() != null && e.getDateObject().getDate() == date.getDate()
                            && e.getDateObject().getMonth() == date.getMonth()
                            && e.getDateObject().getYear() == date.getYear()) {
                        tmp.add(e);
                    }
                }

                // The dialog opens only when at least one event falls on the tapped day; other
                // days do nothing.
                if (tmp.size() > 0) {
                    ShowEventListDialog(tmp);
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {
                caldroidFragment.getLeftArrowButton();
            }
        };

		/* Setup Caldroid */
        caldroidFragment.setCaldroidListener(listener);
        try {
            caldroidFragment.refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callable only after onStart, since caldroidFragment is built there; the days adapter is
     * rebuilt so the redraw uses the new language.
     */
    public void SetLanguage(int code) {
        caldroidFragment.SetLanguage(code);
        caldroidFragment.RefreshDaysAdapter();
        try {
            caldroidFragment.refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the calendar from a server or cached array. Old event days are first repainted
     * white with black text, then arrayList is replaced and the array cached, then each new day is
     * selected and painted dark gray with white text. A null array still empties arrayList and
     * leaves the cache as it was, so a failed fetch shows an unmarked calendar.
     */
    private void SetAllEvents(JSONArray array) {
        try {
            for (Events e : arrayList) {
                try {
                    // Parses in the device's default time zone; an entry that does not match the
                    // pattern is skipped here and is not repainted.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(e.get_datetime());
                    e.setDateObject(date);

                    caldroidFragment.setSelectedDates(date, date);
                    caldroidFragment.setBackgroundResourceForDate(R.color.white, date);
                    caldroidFragment.setTextColorForDate(R.color.black, date);
                } catch (ParseException e1) {
                }
            }
            caldroidFragment.SetLanguage(CaldroidFragment.SPANISH);
            // Replaced only after the repaint loop above, which needs the old entries' dates.
            arrayList = new ArrayList<>();
            if (array != null) {
                new LocalStorage(root).AddItem(LocalStorage.EVENTS + "__" + "1", array.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (array != null) {
            try {
                // Selection is cleared before the new days are selected, so days dropped from the
                // array lose their mark.
                caldroidFragment.clearSelectedDates();
                try {
                    caldroidFragment.refreshView();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                for (int i = 0; i < array.length(); i++) {
                    Events events = new Events();
                    // A non-object element makes getJSONObject throw, and the outer catch then
                    // ends the loop, keeping the events added so far.
                    events.set_datetime(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "_datetime"));
                    events.setAddress(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "address"));
                    events.setCategory(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "category"));
                    events.setDescription(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "description"));
                    events.setDistance(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "distance"));
                    events.setId(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "id"));
                    events.setImage(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "image"));
                    events.setLat(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "lat"));
                    events.setLng(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "lng"));
                    events.setReservation(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "reservation"));
                    events.setTitle(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "title"));
                    events.setType(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "type"));

                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(events.get_datetime());
                        events.setDateObject(date);

                        caldroidFragment.setSelectedDates(date, date);
                        caldroidFragment.setTextColorForDate(R.color.white, date);
                        caldroidFragment.setBackgroundResourceForDate(R.color.dark_gray, date);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    arrayList.add(events);
                }
            } catch (Exception e) {
            }
        }
        // The final redraw applies the color changes made above; it also runs when the array was
        // null.
        try {
            caldroidFragment.refreshView();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same rebuild as SetAllEvents, used by the background refresh. A null array changes nothing,
     * so the list, marks and cache stay as they were and a failed quiet refresh leaves the cached
     * calendar in place.
     */
    private void SetAllEventsSilent(JSONArray array) {
        if (array != null) {
            try {
                for (Events e : arrayList) {
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(e.get_datetime());
                        e.setDateObject(date);

                        caldroidFragment.setSelectedDates(date, date);
                        caldroidFragment.setBackgroundResourceForDate(R.color.white, date);
                        caldroidFragment.setTextColorForDate(R.color.black, date);
                    } catch (ParseException e1) {
                    }
                }
                caldroidFragment.SetLanguage(CaldroidFragment.SPANISH);
                arrayList = new ArrayList<>();
                new LocalStorage(root).AddItem(LocalStorage.EVENTS + "__" + "1", array.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                caldroidFragment.clearSelectedDates();
                try {
                    caldroidFragment.refreshView();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                for (int i = 0; i < array.length(); i++) {
                    Events events = new Events();
                    events.set_datetime(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "_datetime"));
                    events.setAddress(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "address"));
                    events.setCategory(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "category"));
                    events.setDescription(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "description"));
                    events.setDistance(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "distance"));
                    events.setId(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "id"));
                    events.setImage(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "image"));
                    events.setLat(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "lat"));
                    events.setLng(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "lng"));
                    events.setReservation(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "reservation"));
                    events.setTitle(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "title"));
                    events.setType(IRoidAppHelper.GetJsonValue(array.getJSONObject(i), "type"));

                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(events.get_datetime());
                        events.setDateObject(date);

                        caldroidFragment.setSelectedDates(date, date);
                        caldroidFragment.setTextColorForDate(R.color.white, date);
                        caldroidFragment.setBackgroundResourceForDate(R.color.dark_gray, date);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    arrayList.add(events);
                }
            } catch (Exception e) {
            }
            try {
                caldroidFragment.refreshView();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Opens a borderless dialog listing the given events; choosing one opens its details screen
     * and closes the dialog.
     */
    private void ShowEventListDialog(ArrayList<Events> array) {
        final Dialog dialog = new Dialog(root);
        // requestFeature must come before setContentView below, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(root);
        View view = inflater.inflate(R.layout.pop_events_lists, null);
        view.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView lslEvents = (ListView) view.findViewById(R.id.lslEvents);
        lslEvents.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Items come from the AdapterEventPop built below, so this is one of the events
                // passed to the dialog.
                final Events e = (Events) parent.getAdapter().getItem(position);

                FragEventDetails eventDetailsFrag = new FragEventDetails();
                Interests interest = new Interests();
                interest.setId(e.getId());
                interest.setName(e.getCategory());
                // type is 1-based: type "1" takes COLORS[0]. A non-numeric or out-of-range type
                // leaves the details screen closed.
                try {
                    interest.setColor(root.getCOLORS()[Integer.parseInt(e.getType()) - 1]);
                } catch (RuntimeException ex) {
                    return;
                }
                eventDetailsFrag.setInterest(interest);
                eventDetailsFrag.setEvents(e);

                FragmentTransaction ft = root.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                // The back-stack entry lets Back return from the details screen to the calendar.
                ft.addToBackStack(FragEventDetails.class.getName());
                ft.replace(R.id.fragContainer, eventDetailsFrag, FragEventDetails.class.getName());
                ft.commit();

                dialog.dismiss();
            }
        });

        lslEvents.setAdapter(new AdapterEventPop(root, 0, array));
        dialog.setContentView(view);
        // The transparent window background lets the layout's own background show; the dialog
        // spans the full width and fits its height to the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the search button is registered with this listener. Empty or whitespace-only text
        // just pulses the field; otherwise, with a network, the search list opens with the trimmed
        // text.
        if (v == btnSearch) {
            String SearchText = txtSearch.getText().toString().trim();
            if (SearchText.equals("")) {
                YoYo.with(Techniques.Pulse).duration(500).playOn(txtSearch);
            } else if (!IRoidAppHelper.isNetworkAvailable(root)) {
                IRoidAppHelper.Crouton(root, R.string.internet);
            } else {
                IRoidAppHelper.hideSoftKeyboard(root);
                FragEvents fragEvents = new FragEvents();
                fragEvents.setSeach(true);
                fragEvents.setSearchText(SearchText);
                Interests interests = new Interests();
                interests.setColor(R.color.color1);
                // A search is passed as a pseudo-interest with id -1, an empty name and the color1
                // resource.
                interests.setId("-1");
                interests.setName("");
                fragEvents.setInterest(interests);

                FragmentTransaction transaction = root
                        .getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left,
                        R.anim.slide_out_left, R.anim.slide_in_right,
                        R.anim.slide_out_right);
                transaction.addToBackStack(FragEvents.class.getName());
                transaction.replace(R.id.fragContainer, fragEvents,
                        FragEvents.class.getName());
                transaction.commit();

            }
        }

    }

    /**
     * Fetches all events behind a loading dialog and hands the result to SetAllEvents on the UI
     * thread.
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
                // Sends the stored user id, the host's current location and the values -1 and
                // empty string. Any failure, including a missing location or a response without
                // data, leaves array null.
                JSONObject object = new JSONObject(
                        new IRoidWebHelper()
                                .GetAllEvents(
                                        root.getLocalStorage().GetItem(
                                                LocalStorage.USERID),
                                        String.valueOf(root.getMy_location().getLatitude()),
                                        String.valueOf(root.getMy_location().getLongitude()),
                                        "-1", ""));
                array = object.getJSONArray("data");
            } catch (Exception e) {
            }
            return array;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            // The loader is dismissed first; SetAllEvents then treats a null result as an empty
            // list.
            iRoidLoader.dismiss();
            SetAllEvents(result);
            // A finished AsyncTask cannot execute again, so a fresh one is stored for the next
            // SyncCal call.
            getAllEvents = new GetAllEvents();
        }

    }

    /**
     * Same request with no loader, used when cached events are already shown; its result goes to
     * SetAllEventsSilent, which ignores null.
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
                JSONObject object = new JSONObject(
                        new IRoidWebHelper()
                                .GetAllEvents(
                                        root.getLocalStorage().GetItem(
                                                LocalStorage.USERID),
                                        String.valueOf(root.getMy_location().getLatitude()),
                                        String.valueOf(root.getMy_location().getLongitude()),
                                        "-1", ""));
                array = object.getJSONArray("data");
            } catch (Exception e) {
            }
            return array;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            SetAllEventsSilent(result);
            // Replaced for the same single-use reason as in GetAllEvents.
            getAllEventsSilent = new GetAllEventsSilent();
        }

    }

    /**
     * Reads only the banner and title fields; any other fields of the object are ignored.
     */
    public Banner GetObjfromJsonObject(JSONObject json) {
        Banner obj = new Banner();
        obj.setBanner(IRoidAppHelper.GetJsonValue(json, "banner"));
        obj.setTitle(IRoidAppHelper.GetJsonValue(json, "title"));
        return obj;
    }

    /**
     * Needs pgrBanners and the fragment view, so it is valid only after findViews has run in
     * onStart. The indicator is tied to the pager so its lines follow page changes, black for the
     * current page and gray for the rest.
     */
    public void SetBanners() {
        pgrBanners.setAdapter(new AdapterBanners(root, arrBanners,
                pgrBanners));
        LinePageIndicator mIndicator = (LinePageIndicator) getView()
                .findViewById(R.id.indTitles);
        mIndicator.setUnselectedColor(Color.GRAY);
        mIndicator.setSelectedColor(Color.BLACK);
        mIndicator.setStrokeWidth(6);
        mIndicator.setLineWidth(30);
        mIndicator.setViewPager(pgrBanners);
    }

    /**
     * Loads the banner list. A null response shows the error notice; flag "true" replaces
     * arrBanners and redraws the pager; any other flag shows the server's msg; malformed JSON is
     * ignored silently.
     */
    private class GetBanners extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String str = null;
            try {
                str = new IRoidWebHelper().GetBanners();

            } catch (Exception e) {
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    IRoidAppHelper.Crouton(root, R.string.error);
                } else {
                    JSONObject jsonObject = new JSONObject(result);
                    String flag = jsonObject.getString("flag");
                    if (flag.equals("true")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        // Replaced wholesale, and banners already shown stay until SetBanners
                        // installs this list.
                        arrBanners = new ArrayList<Banner>();
                        for (int i = 0; i < array.length(); i++) {
                            arrBanners.add(GetObjfromJsonObject(array
                                    .getJSONObject(i)));
                        }
                        SetBanners();
                    } else {
                        IRoidAppHelper.Crouton(root,
                                jsonObject.getString("msg"));
                    }
                }
            } catch (Exception e) {
            }
        }
    }


}
