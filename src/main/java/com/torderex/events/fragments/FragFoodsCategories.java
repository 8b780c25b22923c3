/*
 * Lists food categories fetched from the server and opens a restaurants screen for the tapped one,
 * passing along the interest the caller set. onAttach keeps the host activity. Each onStart
 * rebuilds the views through findViews, then either runs GetFoodCategories or reattaches the
 * adapter it holds. That task fetches the list with no arguments off the main thread, parses it
 * into FoodCategory rows and installs a new adapter. The rows and adapter are fields, so they
 * survive the view being rebuilt on return from the restaurants screen.
 */
package com.torderex.events.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torderex.events.ActMain;
import com.torderex.events.R;
import com.torderex.events.adapter.AdapterFoodCategory;
import com.torderex.events.customviews.EditTextNormal;
import com.torderex.events.customviews.TextViewNormal;
import com.torderex.events.framework.FoodCategory;
import com.torderex.events.framework.Interests;
import com.torderex.events.helper.IRoidAppHelper;
import com.torderex.events.helper.IRoidWebHelper;
import com.kanak.emptylayout.EmptyLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragFoodsCategories extends Fragment implements View.OnClickListener {
    private RelativeLayout titlebar, loSearch;
    private Interests interest;
    private ActMain root;

    private TextViewNormal lbltitle, lblBack;
    private ListView lstFoodsCategories;
    /**
     * Set for the life of a load, so onStart does not start a second fetch while one is running.
     */
    private boolean IS_THERE_ANY_ONGOING_RQUEST = false;
    private AdapterFoodCategory adapterEvents;
    private EmptyLayout emptyLayout;
    /**
     * Holds FoodCategory rows; each successful reply replaces it, and onStart reads its size to
     * decide whether to fetch.
     */
    private ArrayList<FoodCategory> arrEvents = new ArrayList<FoodCategory>();
    private EditTextNormal txtSearch;
    private LinearLayout btnSearch;
    private boolean isSeach = false;
    private String SearchText="";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_food_categories, container, false);
    }

    /**
     * Runs on every onStart, looking up the new views and creating a new EmptyLayout; only the
     * adapter carries over from earlier calls.
     */
    private void findViews() {
        View f = getView();
        titlebar = (RelativeLayout) f.findViewById(R.id.titlebar);
        lblBack = (TextViewNormal) f.findViewById(R.id.lblBack);
        lbltitle = (TextViewNormal) f.findViewById(R.id.lbltitle);
        lstFoodsCategories = (ListView) f.findViewById(R.id.lstFoodsCategories);

        loSearch = (RelativeLayout) f.findViewById(R.id.loSearch);
        txtSearch = (EditTextNormal) f.findViewById(R.id.txtSearch);
        btnSearch = (LinearLayout) f.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);
        lblBack.setOnClickListener(this);

        // Built only on the first call; a finished load replaces it.
        if (adapterEvents == null) {
            adapterEvents = new AdapterFoodCategory(root, 0, arrEvents);
        }

        // Must be rebuilt against the new list view, which differs each time the view is created.
        emptyLayout = new EmptyLayout(root, lstFoodsCategories);
        emptyLayout.setEmptyMessage(getString(R.string.gnot_record));
        emptyLayout.setLoadingMessage(getString(R.string.loading));
        lstFoodsCategories.setAdapter(adapterEvents);
        lstFoodsCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped category's id and the interest go to the next screen.
                FragRestaurants fragRestaurants = new FragRestaurants();
                fragRestaurants.setInterest(interest);
                fragRestaurants.setFoodID(((FoodCategory) parent.getAdapter().getItem(position)).getId());
                FragmentTransaction ft = root.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                ft.addToBackStack(FragEventDetails.class.getName());
                // The tag is the FragRestaurants class name; the back stack entry above carries the
                // details screen's name, which nothing looks up.
                ft.replace(R.id.fragContainer, fragRestaurants, FragRestaurants.class.getName());
                ft.commit();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        findViews();
        // Fetches only when no categories are held and no load is running; otherwise the held
        // adapter is shown again on the new list view.
        if (arrEvents.size() == 0 && !IS_THERE_ANY_ONGOING_RQUEST) {
            if (!IRoidAppHelper.isNetworkAvailable(root)) {
                IRoidAppHelper.Crouton(root, R.string.internet);
            } else {
                new GetFoodCategories().execute();
            }
        } else {
            lstFoodsCategories.setAdapter(adapterEvents);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be ActMain or this cast throws; root supplies the network check and the
        // fragment manager.
        root = (ActMain) activity;
    }

    public void setInterest(Interests interest) {
        this.interest = interest;
    }

    public void setSearchText(String searchText) {
        this.SearchText = searchText;
    }

    public void setSeach(boolean seach) {
        isSeach = seach;
    }

    /**
     * Builds a FoodCategory from the "id" and "name" keys of one row.
     */
    public FoodCategory GetObjfromJsonObject(JSONObject json) {
        FoodCategory obj = new FoodCategory();

        obj.setId(IRoidAppHelper.GetJsonValue(json,"id"));
        obj.setName(IRoidAppHelper.GetJsonValue(json,"name"));


        return obj;
    }

    @Override
    public void onClick(View v) {
        // Pops the top back stack entry, returning to the screen that opened this list.
        if (lblBack == v) {
            root.getSupportFragmentManager().popBackStack();
        }


    }

    /**
     * onPreExecute and onPostExecute run on the main thread, and doInBackground runs off it.
     */
    private class GetFoodCategories extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            IS_THERE_ANY_ONGOING_RQUEST = true;
            // Empties the shown rows so the loading view replaces them.
            adapterEvents.clear();
            emptyLayout.showLoading();
            IRoidAppHelper.overrideFonts(root, emptyLayout.getLoadingView(), "zurich.ttf");
        }

        @Override
        protected String doInBackground(String... params) {
            String JsonResponse = null;
            try {
                IRoidWebHelper helper = new IRoidWebHelper();
                // Takes no arguments, so the list depends neither on the interest nor on any
                // search text; any exception leaves the reply null.
                JsonResponse = helper.GetFoodCategories();
            } catch (Exception e) {
            }
            return JsonResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Cleared before parsing, so a failed reply still lets a later onStart retry.
            IS_THERE_ANY_ONGOING_RQUEST = false;
            try {
                if (s == null) {
                    IRoidAppHelper.Crouton(root, R.string.error);
                } else {

                    JSONObject jObj = new JSONObject(s);
                    // "flag" equal to "true" means rows are in "data"; any other value shows the
                    // server's "msg".
                    if (jObj.getString("flag").equals("true")) {
                        JSONArray jArr = jObj.getJSONArray("data");
                        // A new list and adapter replace the old ones, so taps read from what is
                        // shown.
                        arrEvents = new ArrayList<FoodCategory>();
                        for (int i = 0; i < jArr.length(); i++) {
                            arrEvents.add(GetObjfromJsonObject(jArr.getJSONObject(i)));
                        }
                        if (arrEvents.size() > 0) {
                            adapterEvents = new AdapterFoodCategory(root, 0, arrEvents);
                            lstFoodsCategories.setAdapter(adapterEvents);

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
