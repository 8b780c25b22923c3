/*
 * Shows the events of one interest, either under a title bar colored by that interest or, in
 * search mode, under a search box prefilled with the caller's text. onAttach keeps the host
 * activity. Each onStart rebuilds the views through findViews and then either starts GetAllEvents
 * or reattaches the adapter it already holds. GetAllEvents sends the stored user id, the
 * activity's location, the interest id and the search text off the main thread, then turns the
 * reply into Events rows. Tapping a row pushes a details fragment onto the back stack. Callers set
 * the interest, and optionally search mode and text, before the fragment starts.
 */
package com.torderex.events.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torderex.events.ActMain;
import com.torderex.events.R;
import com.torderex.events.adapter.AdapterEvents;
import com.torderex.events.customviews.EditTextNormal;
import com.torderex.events.customviews.TextViewNormal;
import com.torderex.events.framework.Events;
import com.torderex.events.framework.Interests;
import com.torderex.events.helper.IRoidAppHelper;
import com.torderex.events.helper.IRoidWebHelper;
import com.torderex.events.helper.LocalStorage;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.kanak.emptylayout.EmptyLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragEvents extends Fragment implements View.OnClickListener {
    private Interests interest;
    private ActMain root;
    private ImageView btnBack2;
    private RelativeLayout titlebar, loSearch;
    private TextViewNormal lbltitle;
    private ListView lstEvents;
    /**
     * Set in onPreExecute and cleared in onPostExecute; onStart checks it so that returning to the
     * screen while a load runs does not start a second one.
     */
    private boolean IS_THERE_ANY_ONGOING_RQUEST = false;
    private AdapterEvents adapterEvents;
    private EmptyLayout emptyLayout;
    /**
     * Lives on the fragment rather than the view, so coming back from the details screen, which
     * rebuilds the views, reuses the loaded rows. Each successful reply replaces it, and onStart
     * reads its size to decide whether to fetch.
     */
    private ArrayList<Events> arrEvents = new ArrayList<Events>();
    private EditTextNormal txtSearch;
    private LinearLayout btnSearch;
    /**
     * True shows the search box in place of the title bar; set through setSeach before the
     * fragment starts.
     */
    private boolean isSeach = false;
    /**
     * Sent with every request, and empty when not searching; the search button updates it from the
     * box and cancel clears it.
     */
    private String SearchText = "";
    private TextView btnCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_events, container, false);
    }

    /**
     * Runs on every onStart, so it looks up the new views, attaches listeners and builds a new
     * EmptyLayout each time; only the adapter is kept from an earlier call.
     */
    private void findViews() {
        View f = getView();
        btnBack2 = (ImageView) f.findViewById(R.id.btnBack2);
        btnBack2.setOnClickListener(this);
        btnCancel = (TextView) f.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        titlebar = (RelativeLayout) f.findViewById(R.id.titlebar);
        lbltitle = (TextViewNormal) f.findViewById(R.id.lbltitle);
        lstEvents = (ListView) f.findViewById(R.id.lstEvents);

        loSearch = (RelativeLayout) f.findViewById(R.id.loSearch);
        txtSearch = (EditTextNormal) f.findViewById(R.id.txtSearch);
        btnSearch = (LinearLayout) f.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        // Built only on the first call, over the current arrEvents; a later load replaces it with
        // a new adapter.
        if (adapterEvents == null) {
            adapterEvents = new AdapterEvents(root, 0, arrEvents);
        }

        txtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Cancel shows only while the trimmed text is non-empty, so a box holding "  " keeps
            // it hidden.
            public void afterTextChanged(Editable s) {
                if (txtSearch.getText().toString().trim().equals("")) {
                    btnCancel.setVisibility(View.GONE);
                } else {
                    btnCancel.setVisibility(View.VISIBLE);
                }

            }
        });

        // Wraps the list view to switch it between loading, empty and content states; it must be
        // rebuilt here because the list view is new on each view creation.
        emptyLayout = new EmptyLayout(root, lstEvents);
        emptyLayout.setEmptyMessage(getString(R.string.gnot_record));
        emptyLayout.setLoadingMessage(getString(R.string.loading));
        lstEvents.setAdapter(adapterEvents);
        //open event details page
        lstEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragEventDetails fragEventDetails = new FragEventDetails();
                fragEventDetails.setInterest(interest);
                // The row comes from the adapter the list currently shows, which a finished load
                // may have replaced.
                fragEventDetails.setEvents((Events) parent.getAdapter().getItem(position));
                FragmentTransaction ft = root.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                // The back stack entry lets the details screen return here; replace destroys this
                // view, which is why onStart rebuilds it.
                ft.addToBackStack(FragEventDetails.class.getName());
                ft.replace(R.id.fragContainer, fragEventDetails, FragEventDetails.class.getName());
                ft.commit();
            }
        });

        // In default mode interest must already be set, since its color and name are read here.
        if (isSeach) {
            loSearch.setVisibility(View.VISIBLE);
            titlebar.setVisibility(View.GONE);
            txtSearch.setText(SearchText);
        } else {
            titlebar.setBackgroundColor(getResources().getColor(interest.getColor()));
            lbltitle.setText(interest.getName());

        }

        // setText above fires afterTextChanged and can show cancel, so it is hidden again
        // afterwards; with prefilled text it stays hidden until the user edits the box.
        btnCancel.setVisibility(View.GONE);


    }

    @Override
    public void onStart() {
        super.onStart();
        findViews();
        // Fetches only when nothing is held and no request is running. When offline, a message
        // shows, the list stays empty, and the fetch is tried again only on the next onStart.
        if (arrEvents.size() == 0 && !IS_THERE_ANY_ONGOING_RQUEST) {
            if (!IRoidAppHelper.isNetworkAvailable(root)) {
                IRoidAppHelper.Crouton(root, R.string.internet);
            } else {
                new GetAllEvents().execute();
            }
        } else {
            lstEvents.setAdapter(adapterEvents);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be ActMain or this cast throws; root supplies the network check, storage,
        // location and fragment manager.
        root = (ActMain) activity;
    }

    public void setInterest(Interests interest){
        this.interest = interest;
    }

    public void setSearchText(String text) {
        this.SearchText = text;
    }

    public void setSeach(boolean seach) {
        isSeach = seach;
    }

    /**
     * Builds one Events by reading each field by its key through GetJsonValue.
     */
    public Events GetObjfromJsonObject(JSONObject json) {
        Events obj = new Events();

        obj.setId(IRoidAppHelper.GetJsonValue(json, "id"));
        obj.setAddress(IRoidAppHelper.GetJsonValue(json, "address"));
        obj.setDescription(IRoidAppHelper.GetJsonValue(json, "description"));
        obj.setDistance(IRoidAppHelper.GetJsonValue(json, "distance"));
        obj.setImage(IRoidAppHelper.GetJsonValue(json, "image"));
        obj.setLat(IRoidAppHelper.GetJsonValue(json, "lat"));
        obj.setLng(IRoidAppHelper.GetJsonValue(json, "lng"));
        obj.setReservation(IRoidAppHelper.GetJsonValue(json, "reservation"));
        obj.setTitle(IRoidAppHelper.GetJsonValue(json, "title"));
        obj.setType(IRoidAppHelper.GetJsonValue(json, "type"));
        obj.set_datetime(IRoidAppHelper.GetJsonValue(json, "_datetime"));


        return obj;
    }

    @Override
    public void onClick(View v) {

        if (v == btnSearch) {
            // An empty or all-blank entry only pulses the box; otherwise the trimmed text becomes
            // SearchText and a new load starts with it.
            SearchText = txtSearch.getText().toString().trim();
            if (SearchText.equals("")) {
                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .playOn(txtSearch);
            } else {
                if (!IRoidAppHelper.isNetworkAvailable(root)) {
                    IRoidAppHelper.Crouton(root, R.string.internet);
                } else {
                    IRoidAppHelper.hideSoftKeyboard(root);
                    new GetAllEvents().execute();
                }

            }
        } else if (btnCancel == v) {
            // Clears the box and SearchText but does not reload, so the last results stay until
            // the next search.
            try {
                txtSearch.setText("");
                SearchText = "";
                btnCancel.setVisibility(View.GONE);
                IRoidAppHelper.hideSoftKeyboard(root);
            } catch (Exception e) {

            }

        } else if (btnBack2 == v) {
            // Pops the top back stack entry, returning to the screen that pushed this one.
            root.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread; doInBackground runs off it and
     * touches no views.
     */
    private class GetAllEvents extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            IS_THERE_ANY_ONGOING_RQUEST = true;
            // Empties the shown rows at once so the loading view replaces the old results.
            adapterEvents.clear();
            emptyLayout.showLoading();
            IRoidAppHelper.overrideFonts(root, emptyLayout.getLoadingView(), "zurich.ttf");
        }

        @Override
        protected String doInBackground(String... params) {
            String JsonResponse = null;
            try {
                IRoidWebHelper helper = new IRoidWebHelper();
                // Any exception, such as a failing call or a null location, leaves the reply null,
                // and onPostExecute reports that as a generic error.
                JsonResponse = helper.GetAllEvents(root.getLocalStorage().GetItem(LocalStorage.USERID), String.valueOf(root.getMy_location().getLatitude()), String.valueOf(root.getMy_location().getLongitude()), interest.getId(), SearchText);
            } catch (Exception e) {
            }
            return JsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Cleared before parsing, so a bad reply still lets a later onStart fetch again.
            IS_THERE_ANY_ONGOING_RQUEST = false;
            try {
                if (s == null) {
                    IRoidAppHelper.Crouton(root, R.string.error);
                } else {

                    JSONObject jObj = new JSONObject(s);
                    // A reply with "flag" equal to "true" carries rows in "data"; any other flag
                    // shows the server's "msg" instead.
                    if (jObj.getString("flag").equals("true")) {
                        JSONArray jArr = jObj.getJSONArray("data");
                        // A fresh list and adapter are built rather than refilling the old ones,
                        // so taps read rows from the new adapter.
                        arrEvents = new ArrayList<Events>();
                        for (int i = 0; i < jArr.length(); i++) {
                            arrEvents.add(GetObjfromJsonObject(jArr.getJSONObject(i)));
                        }
                        if (arrEvents.size() > 0) {
                            adapterEvents = new AdapterEvents(root, 0, arrEvents);
                            lstEvents.setAdapter(adapterEvents);

                        } else {
                            emptyLayout.showEmpty();
                            IRoidAppHelper.overrideFonts(root, emptyLayout.getEmptyView(), "zurich.ttf");
                        }
                    } else {
                        IRoidAppHelper.Crouton(root, jObj.getString("msg"));
                    }
                }
            } catch (Exception e) {
                IRoidAppHelper.Crouton(root, R.string.error);
            }
            // Whatever the reply, the loading view gives way. The empty message shows only while
            // the list is empty, so a loaded list stays as it is.
            emptyLayout.showEmpty();
            IRoidAppHelper.overrideFonts(root, emptyLayout.getEmptyView(), "zurich.ttf");
        }
    }
}
