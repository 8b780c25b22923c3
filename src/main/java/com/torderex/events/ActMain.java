/*
 * Hosts the main screen: a row of nine colored category tabs, a profile header and a fragment
 * container that starts with a calendar once a first GPS fix arrives. onCreate builds the tabs and
 * profile from LocalStorage, and onResume asks for GPS and starts a location search whose listener
 * stores the first fix and adds FragCalander. Each tab click pops the back stack and then pushes a
 * FragContact, FragRestaurants or FragEvents page. The Interests id, name and color for that page
 * come from the tab's index into the parallel TITLES and COLORS arrays. The profile menu either
 * edits interests, which UpdateInterests sends to the server, or logs out.
 */
package com.torderex.events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderex.events.customviews.IRoidLoader;
import com.torderex.events.customviews.TextViewNormal;
import com.torderex.events.fragments.FragCalander;
import com.torderex.events.fragments.FragContact;
import com.torderex.events.fragments.FragEvents;
import com.torderex.events.fragments.FragRestaurants;
import com.torderex.events.framework.Interests;
import com.torderex.events.helper.BestLocationListener;
import com.torderex.events.helper.BestLocationProvider;
import com.torderex.events.helper.IRoidAppHelper;
import com.torderex.events.helper.IRoidWebHelper;
import com.torderex.events.helper.LocalStorage;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.json.JSONObject;

public class ActMain extends FragmentActivity implements View.OnClickListener {

    /**
     * TITLES, ICONS and COLORS are parallel: index i describes the tab tagged i + 1, so all three
     * must keep the same length and order. The tab handler hardcodes tag 7 for restaurants and tag
     * 9 for contact, and initInterests treats the last entry as the contact tab.
     */
    private final int[] TITLES = {R.string.Fiestas, R.string.Exihibiciones, R.string.Cines, R.string.Teatro, R.string.Shopping, R.string.Conciertos, R.string.Comida, R.string.Otros, R.string.Contactanos};
    private final int[] ICONS = {R.drawable.exibhiciones, R.drawable.exhiciones, R.drawable.cine, R.drawable.teatro, R.drawable.shopping, R.drawable.conciertos, R.drawable.comida, R.drawable.otros, R.drawable.contact};
    private final int[] COLORS = {R.color.color1, R.color.color2, R.color.color3, R.color.color4, R.color.color5, R.color.color6, R.color.color7, R.color.color8, R.color.color9};

    public int[] getTITLES() {
        return TITLES;
    }

    public int[] getCOLORS() {
        return COLORS;
    }

    /**
     * Shared image options: results are cached in memory and on disk, and the user drawable stands
     * in while loading, on failure and for an empty URI.
     */
    public DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .showImageForEmptyUri(R.drawable.user)
            .showImageOnFail(R.drawable.user).showImageOnLoading(R.drawable.user)
            .build();

    /**
     * Stays null until the first fix; once set it persists for this activity instance, so later
     * resumes skip the location search.
     */
    private Location my_location;

    public Location getMy_location() {
        return my_location;
    }


    /**
     * Set to this activity in onCreate; onResume, the listeners and the tasks use it, which relies
     * on onCreate running first.
     */
    private ActMain root;
    private LocalStorage localStorage;
    private TextViewNormal lblProfileName;
    private ImageView btnHome, imgProfile;
    private LinearLayout loProfilePic, tabContainer;
    /**
     * Instance of {@link BestLocationProvider} providing location.
     */
    private BestLocationProvider mBestLocationProvider;
    private IRoidLoader iRoidLoader;

    /**
     * Must run after setContentView so the lookups find the act_main views; only the home button
     * and profile area get this activity as click listener, while the tabs get tabClickListener.
     */
    private void findViews() {
        btnHome = (ImageView) findViewById(R.id.btnHome);
        loProfilePic = (LinearLayout) findViewById(R.id.loProfilePic);
        lblProfileName = (TextViewNormal) findViewById(R.id.lblProfileName);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        tabContainer = (LinearLayout) findViewById(R.id.tabContainer);

        btnHome.setOnClickListener(this);
        loProfilePic.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GPS provider state is checked on every resume; when it is off only the alert is
        // shown and no search starts, so coming back with GPS on retries.
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            IRoidAppHelper.ShowGPSDisabledAlertToUser(this, getString(R.string.gps_msg));
        } else {
            // The loader covers the screen until onLocationUpdate dismisses it or onPause stops
            // the search.
            if (my_location == null) {
                iRoidLoader = new IRoidLoader(this);
                iRoidLoader.show();
                mBestLocationProvider = new BestLocationProvider(root, true, true, 10000, 1000, 2, 0);
                mBestLocationProvider.startLocationUpdatesWithListener(mBestLocationListener);
            }
        }
    }

    /**
     * A search still waiting for its first fix stops here with its loader, and onResume starts a
     * new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mBestLocationProvider != null)
            mBestLocationProvider.stopLocationUpdates();
        if (iRoidLoader != null)
            iRoidLoader.dismiss();
    }

    private BestLocationListener mBestLocationListener = new BestLocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @SuppressWarnings("unused")
        @Override
        public void onLocationUpdateTimeoutExceeded(BestLocationProvider.LocationType type) {
        }

        @Override
        public void onLocationUpdate(Location location, BestLocationProvider.LocationType type, boolean isFresh) {
            // Only the first non-null location is used: it dismisses the loader, stops updates and
            // adds the calendar; any later callback just stops updates again.
            if (my_location == null) {
                if (location != null) {
                    iRoidLoader.dismiss();
                    my_location = location;
                    mBestLocationProvider.stopLocationUpdates();
                    // The tag check avoids a second FragCalander when the fragment manager already
                    // holds one, and commitAllowingStateLoss avoids the exception commit throws if
                    // the fix arrives after state has been saved.
                    if (getSupportFragmentManager().findFragmentByTag(FragCalander.class.getName()) == null)
                        getSupportFragmentManager().beginTransaction().add(R.id.fragContainer, new FragCalander(), FragCalander.class.getName()).commitAllowingStateLoss();
                }
            } else mBestLocationProvider.stopLocationUpdates();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = ActMain.this;
        setContentView(R.layout.act_main);
        localStorage = new LocalStorage(this);
        findViews();
        // Order matters: findViews must fill tabContainer and lblProfileName before initTabs and
        // setProfileDetails use them, and localStorage must exist before setProfileDetails and
        // initInterests read it.
        initTabs();
        setProfileDetails();
        initInterests();
    }

    public LocalStorage getLocalStorage() {
        return localStorage;
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Assign a animation and play it on a View
            YoYo.with(Techniques.Flash)
                    .duration(500)
                    .playOn(v);
            // Tags are the strings "1" to "9" set by initTabs, and tag - 1 indexes the parallel
            // arrays; e.g. tag "3" gives COLORS[2], TITLES[2] and interest id "3".
            final int tag = Integer.parseInt(v.getTag().toString());
            switch (tag) {
                case 9: {
                    // Popping first empties the back stack, so each tab shows one page over the
                    // calendar base. The zero-delay post runs the replace after this click
                    // returns, queued behind the pops already scheduled.
                    ClearFragments();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final FragContact fragContact = new FragContact();
                            FragmentTransaction ft = root.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
                                    R.anim.slide_out_right);
                            // Adding to the back stack lets Back, or the home button, return to
                            // the calendar, which was added without one.
                            ft.addToBackStack(FragContact.class.getName());
                            ft.replace(R.id.fragContainer, fragContact, FragContact.class.getName());
                            ft.commit();
                        }
                    }, 0);
                    break;
                }
                // Tab 7 opens a restaurant list instead of the generic events list but carries the
                // same Interests data.
                case 7: {
                    ClearFragments();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final FragRestaurants fragRestaurants = new FragRestaurants();
                            final Interests interests = new Interests();
                            interests.setColor(COLORS[tag - 1]);
                            interests.setId(String.valueOf(tag));
                            interests.setName(getString(TITLES[tag - 1]));
                            fragRestaurants.setInterest(interests);
                            FragmentTransaction ft = root.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
                                    R.anim.slide_out_right);
                            ft.addToBackStack(FragRestaurants.class.getName());
                            ft.replace(R.id.fragContainer, fragRestaurants, FragRestaurants.class.getName());
                            ft.commit();
                        }
                    }, 0);
                    break;
                }
                // Covers tags 1 to 6 and 8, each opening FragEvents for that category.
                default: {
                    ClearFragments();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final FragEvents fragEvents = new FragEvents();
                            final Interests interests = new Interests();
                            interests.setColor(COLORS[tag - 1]);
                            interests.setId(String.valueOf(tag));
                            interests.setName(getString(TITLES[tag - 1]));
                            fragEvents.setInterest(interests);
                            FragmentTransaction ft = root.getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right,
                                    R.anim.slide_out_right);
                            ft.addToBackStack(FragEvents.class.getName());
                            ft.replace(R.id.fragContainer, fragEvents, FragEvents.class.getName());
                            ft.commit();
                        }
                    }, 0);
                    break;
                }
            }
        }
    };

    private void initTabs() {
        // Clearing first means a repeat call rebuilds the nine tabs instead of appending another
        // set.
        tabContainer.removeAllViews();
        for (int i = 0; i < TITLES.length; i++) {
            final View view = LayoutInflater.from(this).inflate(R.layout.cell_footer_items, null);
            view.setClickable(true);
            // Stored as a 1-based string that tabClickListener parses back to pick the page and
            // the array index.
            view.setTag(String.valueOf(i + 1));
            view.setOnClickListener(tabClickListener);
            ((TextView) view.findViewById(R.id.lbl)).setText(TITLES[i]);
            ((ImageView) view.findViewById(R.id.img)).setImageResource(ICONS[i]);
            ((LinearLayout) view.findViewById(R.id.tab)).setBackgroundColor(getResources().getColor(COLORS[i]));
            tabContainer.addView(view);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending croutons for this activity are dropped before it is destroyed, so none is shown
        // for it or keeps a reference to it.
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }

    private void setProfileDetails() {
        lblProfileName.setText(localStorage.GetItem(LocalStorage.USERNAME));
        // The stored image value is appended to the web root URL; placeholders come from
        // defaultOptions.
        ImageLoader.getInstance().displayImage(IRoidWebHelper.ROOT_URL + localStorage.GetItem(LocalStorage.USERIMAGE), imgProfile, defaultOptions);
    }

    /**
     * popBackStack only schedules a pop, so the entry count stays fixed during the loop and one
     * pop is queued per entry; e.g. two entries give two pops and a return of 500, while an empty
     * stack gives 0.
     */
    private int ClearFragments() {
        int animationTiming = 0;
        boolean hasMoreFragment = false;
        final FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            try {
                fm.popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
            hasMoreFragment = true;
        }
        if (hasMoreFragment)
            animationTiming = 500;
        return animationTiming;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Emptying the back stack leaves only the calendar base visible.
        if (v == btnHome) {
            ClearFragments();
        } else if (v == loProfilePic) {
            // Action ids 1 and 2 below pick the interests dialog or logout; other ids do nothing.
            final QuickAction quickAction = new QuickAction(root, 1);
            quickAction.addActionItem(new ActionItem(1, root.getString(R.string.change_interests), root.getResources().getDrawable(R.drawable.interests_icon)));
            quickAction.addActionItem(new ActionItem(2, root.getString(R.string.logout), root.getResources().getDrawable(R.drawable.logout_icon)));
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    switch (actionId) {
                        case 1:
                            ShowInterestsDialog();
                            break;
                        case 2:
                            // Logout wipes all stored values, finishes this screen and opens
                            // ActLogin with a slide transition.
                            final LocalStorage ls = new LocalStorage(root);
                            ls.Clear();
                            final Intent intent = new Intent(root, ActLogin.class);
                            finish();
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                            break;
                        default:
                            break;
                    }
                }
            });
            quickAction.show(loProfilePic);
        }
    }

    /**
     * Holds the selectable interests built by initInterests; ShowInterestsDialog reads it, and its
     * Save button overwrites the selected flags.
     */
    private ArrayList<Interests> arrInterests = new ArrayList<>();

    private void initInterests() {
        // Stops one short of TITLES.length, giving ids "1" to "8" for the eight categories before
        // the contact tab.
        for (int i = 0; i < TITLES.length - 1; i++) {// all interests except contactanos
            final String my_int = root.getLocalStorage().GetItem(LocalStorage.INTERESTS);
            final Interests obj = new Interests();
            obj.setId("" + (i + 1));
            obj.setName(getString(TITLES[i]));
            // Selection is a substring test on the stored interests text, e.g. a stored "2,5"
            // selects ids 2 and 5.
            obj.setSelected(my_int.contains(obj.getId()));
            arrInterests.add(obj);
        }
    }

    private void ShowInterestsDialog() {
        CharSequence[] arr = new CharSequence[arrInterests.size()];
        // A working copy of the flags that the dialog edits, indexed like arr and arrInterests.
        final boolean[] selection = new boolean[arrInterests.size()];
        int i = 0;
        for (Interests s : arrInterests) {
            arr[i] = s.getName();
            selection[i++] = s.isSelected();
        }
        new AlertDialog.Builder(root).setTitle(R.string.select_).setPositiveButton(R.string.save_, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // arrInterests takes the new flags before the request runs, and a failed request
                // does not restore the earlier ones.
                for (int j = 0; j < selection.length; j++)
                    arrInterests.get(j).setSelected(selection[j]);
                // Selected ids are joined with commas and the trailing comma is cut, e.g. ids 2
                // and 5 give "2,5"; with none selected an empty string is sent.
                String int_tags = "";
                for (Interests i : arrInterests) {
                    if (i.isSelected())
                        int_tags += i.getId() + ",";
                }
                if (int_tags.length() > 0) {
                    int_tags = int_tags.substring(0, int_tags.length() - 1);
                }
                // Sends the stored user id and the id list, which UpdateInterests reads as
                // params[0] and params[1].
                new UpdateInterests().execute(root.getLocalStorage().GetItem(LocalStorage.USERID), int_tags);
            }
        }).setNegativeButton(android.R.string.no, null).setMultiChoiceItems(arr, selection, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Toggles are kept apart until Save copies them into arrInterests; Cancel drops them.
                selection[which] = isChecked;
            }
        }).show();
    }

    private boolean IS_THERE_ANY_ONGOING_RQUEST = false;

    /**
     * AsyncTask - updates the user's interests on the server in the
     * background.
     */
    private class UpdateInterests extends AsyncTask<String, Void, String> {
        private IRoidLoader iRoidLoader;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            IS_THERE_ANY_ONGOING_RQUEST = true;
            // Each task shows its own loader on the UI thread and dismisses it in onPostExecute.
            iRoidLoader = new IRoidLoader(root);
            iRoidLoader.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and returns the raw response text; onPostExecute treats null
            // as a failure.
            return new IRoidWebHelper().UpdateInterests(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            IS_THERE_ANY_ONGOING_RQUEST = false;
            if (iRoidLoader.isShowing())
                iRoidLoader.dismiss();
            try {
                // A null response, a reply that is not JSON or one lacking the expected keys ends
                // in the generic error crouton. A parsed reply whose flag is not "true" shows the
                // server's msg, and a successful update shows nothing.
                if (result == null) {
                    IRoidAppHelper.Crouton(root, R.string.error);
                    return;
                }
                final JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.getString("flag").equals("true")) {
                    IRoidAppHelper.Crouton(root, jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                IRoidAppHelper.Crouton(root, R.string.error);
            }
        }
    }

}
