/*
 * Shows a list of restaurants for one interest, narrowed by a food category the user picks from a
 * dialog, and opens a details screen when a row is tapped. Two background tasks fetch JSON over
 * the network, one for the restaurants matching the current FoodID and one for the category list,
 * and parse it into Events and FoodCategory objects. The lists, adapter and request flags are
 * fields, so data already loaded is kept when the fragment stops and starts again. setInterest
 * must be called before the fragment starts, because findViews colours and titles the bar from it,
 * and setFoodID must be called before attach to keep a chosen category.
 */
package com.torderex.events.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torderex.events.ActMain;
import com.torderex.events.R;
import com.torderex.events.adapter.AdapterEvents;
import com.torderex.events.customviews.TextViewNormal;
import com.torderex.events.framework.Events;
import com.torderex.events.framework.FoodCategory;
import com.torderex.events.framework.Interests;
import com.torderex.events.helper.IRoidAppHelper;
import com.torderex.events.helper.IRoidWebHelper;
import com.torderex.events.helper.LocalStorage;
import com.kanak.emptylayout.EmptyLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragRestaurants extends Fragment implements View.OnClickListener {
    private ActMain root;
    private RelativeLayout titlebar;
    private TextViewNormal lbltitle, lblFood, lblBack;
    private ListView lstEvents;
    private EmptyLayout emptyLayout;
    private AdapterEvents adapterEvents;
    private Interests interest;
    /**
     * True while a restaurant or event request is in flight; the food category request has its
     * own flag.
     */
    private boolean IS_THERE_ANY_ONGOING_RQUEST = false;
    private boolean IS_THERE_ANY_ONGOING_FOOD_RQUEST = false;
    private ArrayList<Events> arrEvents = new ArrayList<>();
    private ArrayList<FoodCategory> arrFoodCategories = new ArrayList<>();
    private String FoodID = "";

    /**
     * Copies each known key of one "data" element into a new Events, field by field, through
     * IRoidAppHelper.GetJsonValue; it is used for every row of the restaurant reply.
     */
    public Events GetObjfromJsonObject(JSONObject jobj) {
        Events obj = new Events();
        obj.setId(IRoidAppHelper.GetJsonValue(jobj, "id"));
        obj.setAddress(IRoidAppHelper.GetJsonValue(jobj, "address"));
        obj.setDescription(IRoidAppHelper.GetJsonValue(jobj, "description"));
        obj.setDistance(IRoidAppHelper.GetJsonValue(jobj, "distance"));
        obj.setImage(IRoidAppHelper.GetJsonValue(jobj, "image"));
        obj.setLat(IRoidAppHelper.GetJsonValue(jobj, "lat"));
        obj.setLng(IRoidAppHelper.GetJsonValue(jobj, "lng"));
        obj.setReservation(IRoidAppHelper.GetJsonValue(jobj, "reservation"));
        obj.setTitle(IRoidAppHelper.GetJsonValue(jobj, "title"));
        obj.setType(IRoidAppHelper.GetJsonValue(jobj, "type"));
        obj.set_datetime(IRoidAppHelper.GetJsonValue(jobj, "_datetime"));
        return obj;
    }
    /**
     * Builds a FoodCategory from only the "id" and "name" keys; the id later becomes FoodID and
     * the name a dialog row.
     */
    public FoodCategory GetFoodCategoryfromJsonObject(JSONObject jobj) {
        FoodCategory obj = new FoodCategory();
        obj.setId(IRoidAppHelper.GetJsonValue(jobj, "id"));
        obj.setName(IRoidAppHelper.GetJsonValue(jobj, "name"));
        return obj;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_restaurants, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so listeners and the EmptyLayout are bound again to the views of
        // the current getView().
        findViews();
        // Loads only when nothing is loaded yet and no load is running; otherwise the loaded
        // adapter is set on the list again. Returning when offline also skips the category check
        // below, which would fail the same network test.
        if (arrEvents.size() == 0 && !IS_THERE_ANY_ONGOING_RQUEST) {
            if (!IRoidAppHelper.isNetworkAvailable(root)) {
                IRoidAppHelper.Crouton(root, R.string.internet);
                return;
            } else
                new GetRestaurantsByCategories().execute();
        } else
            lstEvents.setAdapter(adapterEvents);

        // Categories load once; the list stays empty after a failed reply, so the next start asks
        // again.
        if (arrFoodCategories.size() == 0 && !IS_THERE_ANY_ONGOING_FOOD_RQUEST) {
            if (!IRoidAppHelper.isNetworkAvailable(root))
                IRoidAppHelper.Crouton(root, R.string.internet);
            else
                new GetFoodCategories().execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be ActMain, or this cast throws ClassCastException.
        root = (ActMain) activity;
        // Without a category passed to setFoodID, the filter starts at "-1", the same value the
        // "all food" dialog row sets.
        if (FoodID.equals(""))
            FoodID = "-1";
    }

    private void findViews() {
        // getView is non-null here because onStart runs after onCreateView has returned the
        // layout.
        View v = getView();
        titlebar = (RelativeLayout) v.findViewById(R.id.titlebar);
        lbltitle = (TextViewNormal) v.findViewById(R.id.lbltitle);
        lblFood = (TextViewNormal) v.findViewById(R.id.lblFood);
        lblBack = (TextViewNormal) v.findViewById(R.id.lblBack);
        lstEvents = (ListView) v.findViewById(R.id.lstEvents);

        lblBack.setOnClickListener(this);
        lblFood.setOnClickListener(this);

        // The adapter is made once and kept across restarts, so its rows survive; the EmptyLayout
        // is made new each time, as it wraps the current ListView.
        if (adapterEvents == null)
            adapterEvents = new AdapterEvents(root, 0, arrEvents);
        emptyLayout = new EmptyLayout(root, lstEvents);
        emptyLayout.setEmptyMessage(getString(R.string.no_restaurants));
        emptyLayout.setLoadingMessage(getString(R.string.loading));

        lstEvents.setAdapter(adapterEvents);
        // A tap hands the interest and the tapped Events to a new FragEventDetails and puts it in
        // fragContainer on the back stack, so Back, or lblBack there, returns to this list.
        lstEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragEventDetails fragEventDetails = new FragEventDetails();
                fragEventDetails.setInterest(interest);
                fragEventDetails.setEvents((Events) parent.getAdapter().getItem(position));

                FragmentTransaction ft = root.getSupportFragmentManager()
                        .beginTransaction();
                // The four animations are used in turn for enter, exit, pop enter and pop exit.
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                ft.addToBackStack(FragEventDetails.class.getName());
                ft.replace(R.id.fragContainer,
                        fragEventDetails,
                        FragEventDetails.class.getName());
                ft.commit();
            }
        });

        // interest.getColor() is used as a colour resource id; a null interest throws
        // NullPointerException here.
        titlebar.setBackgroundColor(getResources().getColor(interest.getColor()));
        lbltitle.setText(interest.getName());
    }

    public void setInterest(Interests interest) {
        this.interest = interest;
    }

    public void setFoodID(String FoodID) {
        this.FoodID = FoodID;
    }

    /**
     * LOAD Events>RESTAURANTS BASED ON CATEGORY
     **/
    private class GetRestaurantsByCategories extends AsyncTask<String, Void, String> {
        /**
         * Runs on the UI thread before the request, so the flag is already set if onStart runs
         * again while the task is in progress.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            IS_THERE_ANY_ONGOING_RQUEST = true;
            adapterEvents.clear();
            emptyLayout.showLoading();
            IRoidAppHelper.overrideFonts(root, emptyLayout.getLoadingView(), "zurich.ttf");
        }

        @Override
        protected String doInBackground(String... params) {
            // FoodID is read when the request runs, so the value set by the dialog just before
            // execute is the one sent. Any exception, such as a missing location, gives null,
            // which onPostExecute shows as the generic error.
            String result = null;
            try {
                IRoidWebHelper webhelper = new IRoidWebHelper();
                result = webhelper.GetRestaurantsByCategories(root.getLocalStorage()
                        .GetItem(LocalStorage.USERID), String.valueOf(root.getMy_location().getLatitude()), String.valueOf(root.getMy_location().getLongitude()), FoodID);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The flag is cleared before parsing, so even a failed or bad reply lets a later start
            // load again.
            IS_THERE_ANY_ONGOING_RQUEST = false;
            try {
                if (result == null)
                    IRoidAppHelper.Crouton(root, R.string.error);
                else {
                    // The reply is expected to be an object whose "flag" is the string "true" and
                    // whose "data" is an array; any other flag shows the server's "msg". For
                    // example {"flag":"true","data":[]} gives an empty list and the empty view.
                    JSONObject object = new JSONObject(result);
                    if (object.getString("flag").equals("true")) {
                        JSONArray arr = object.getJSONArray("data");
                        // A new list and a new adapter replace the old ones rather than filling
                        // the adapter cleared in onPreExecute.
                        arrEvents = new ArrayList<>();
                        for (int j = 0; j < arr.length(); j++)
                            arrEvents.add(GetObjfromJsonObject(arr.getJSONObject(j)));
                        if (arrEvents.size() > 0) {
                            adapterEvents = new AdapterEvents(root, 0, arrEvents);
                            lstEvents.setAdapter(adapterEvents);
                        } else {
                            emptyLayout.showEmpty();
                            IRoidAppHelper.overrideFonts(root, emptyLayout.getEmptyView(), "zurich.ttf");
                        }
                    } else
                        IRoidAppHelper.Crouton(root, object.getString("msg"));
                }

            } catch (Exception e) {
                // A reply that is not valid JSON or lacks "flag", "data" or "msg" ends here.
                IRoidAppHelper.Crouton(root, R.string.error);
            }
            // Whatever the reply, the loading view gives way. The empty message shows only while
            // the list is empty, so a loaded list stays as it is.
            emptyLayout.showEmpty();
            IRoidAppHelper.overrideFonts(root, emptyLayout.getEmptyView(), "zurich.ttf");
        }
    }

    /**
     * LOAD ALL Events
     **/
    private class GetAllEvents extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            IS_THERE_ANY_ONGOING_RQUEST = true;
            adapterEvents.clear();
            emptyLayout.showLoading();
            IRoidAppHelper.overrideFonts(root, emptyLayout.getLoadingView(), "zurich.ttf");
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                IRoidWebHelper webhelper = new IRoidWebHelper();
                result = webhelper
                        .GetAllEvents(root.getLocalStorage().GetItem(LocalStorage.USERID), String.valueOf(root.getMy_location().getLatitude()), String.valueOf(root.getMy_location().getLongitude()), interest.getId(), "");
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            IS_THERE_ANY_ONGOING_RQUEST = false;
            try {
                if (result == null)
                    IRoidAppHelper.Crouton(root, R.string.error);
                else {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("flag").equals("true")) {
                        JSONArray arr = object.getJSONArray("data");
                        arrEvents = new ArrayList<>();
                        for (int j = 0; j < arr.length(); j++)
                            arrEvents.add(GetObjfromJsonObject(arr.getJSONObject(j)));
                        if (arrEvents.size() > 0) {
                            adapterEvents = new AdapterEvents(root, 0, arrEvents);
                            lstEvents.setAdapter(adapterEvents);
                        } else {
                            emptyLayout.showEmpty();
                            IRoidAppHelper.overrideFonts(root, emptyLayout.getEmptyView(), "zurich.ttf");
                        }
                    } else
                        IRoidAppHelper.Crouton(root, object.getString("msg"));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * LOAD Food Categories
     **/
    private class GetFoodCategories extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Unlike the restaurant load, this task does not touch the adapter or the EmptyLayout;
            // the categories are only used when the dialog opens.
            super.onPreExecute();
            // Its own flag, so finishing first does not clear the flag of a restaurant load that
            // is still running.
            IS_THERE_ANY_ONGOING_FOOD_RQUEST = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                IRoidWebHelper webhelper = new IRoidWebHelper();
                // The category list does not depend on user, location or interest, so no
                // parameters are passed.
                result = webhelper.GetFoodCategories();
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared first so that any outcome, including an error, allows a retry on the next
            // start.
            IS_THERE_ANY_ONGOING_FOOD_RQUEST = false;
            try {
                if (result == null)
                    IRoidAppHelper.Crouton(root, R.string.error);
                else {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("flag").equals("true")) {
                        JSONArray arr = object.getJSONArray("data");
                        // The list is replaced only after a "true" flag, so a failed reply leaves
                        // it empty and ShowDialogOfFood shows nothing.
                        arrFoodCategories = new ArrayList<>();
                        for (int j = 0; j < arr.length(); j++)
                            arrFoodCategories.add(GetFoodCategoryfromJsonObject(arr.getJSONObject(j)));
                    } else
                        IRoidAppHelper.Crouton(root, object.getString("msg"));
                }

            } catch (Exception e) {
                IRoidAppHelper.Crouton(root, R.string.error);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the views found in findViews, which also set this as their
        // click listener.
        if (v == lblFood) {
            ShowDialogOfFood();
        } else if (v == lblBack) {
            // Pops this fragment's own back stack entry, returning to the screen that opened it.
            root.getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The dialog shows only when categories have loaded; with none, a tap on lblFood does nothing.
     */
    public void ShowDialogOfFood() {
        int size = arrFoodCategories.size();
        try {
            if (size > 0) {
                // One extra row is kept at index 0 for all food, so row k maps to category k-1.
                // With 3 categories the dialog has 4 rows, and row 2 picks
                // arrFoodCategories.get(1).
                String dialogFood[] = new String[arrFoodCategories.size() + 1];
                int i = 0;
                dialogFood[i++] = getString(R.string.all_food);
                for (FoodCategory f : arrFoodCategories) {
                    dialogFood[i++] = f.getName();
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(root);
                alertDialog.setItems(dialogFood,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The old rows are dropped at once, so the list is empty while the
                                // filtered request runs.
                                arrEvents = new ArrayList<>();
                                adapterEvents = new AdapterEvents(root, 0,
                                        arrEvents);
                                lstEvents.setAdapter(adapterEvents);
                                if (which == 0) {
                                    // "-1" is the same FoodID onAttach sets when none was given,
                                    // so it stands for no category filter.
                                    FoodID = "-1";
                                    lblFood.setText(R.string.all_food);
                                } else {
                                    FoodID = arrFoodCategories.get(which - 1).getId();
                                    lblFood.setText(arrFoodCategories.get(which - 1).getName());
                                }
                                // Runs with the FoodID set just above.
                                new GetRestaurantsByCategories().execute();
                            }
                        });
                alertDialog.show();
            }
        } catch (Exception ex) {
            // Errors while building the dialog are only printed, and no dialog appears.
            ex.printStackTrace();
        }

    }
}
