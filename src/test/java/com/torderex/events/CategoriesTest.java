/*
 * Robolectric tests that drive the main activity through its category tabs and compare each list
 * against the data file the tests share. Tabs 1 to 6 and 8 open FragEvents, tab 7 opens
 * FragRestaurants, and one test pushes a FragFoodsCategories screen by hand. Shown titles are read
 * back with titles() and compared with expected(), which filters one array of the data file by a
 * key. The service's recorded actions are counted around a round trip to prove the list was not
 * requested again.
 */
package com.torderex.events;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torderex.events.fragments.FragFoodsCategories;
import com.torderex.events.framework.Events;
import com.torderex.events.framework.Interests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Category tabs, food tab, food categories. */
public class CategoriesTest extends AppTestBase {

	@Test
	public void categoryTabsListTheirEventsAndOpenDetails() throws Exception {
		ActMain m = startMain();
		Fragment f = null;
		// Tab 7 is left out because it opens the restaurant screen instead. f keeps the last list
		// opened, tab 8, for the steps after the loop.
		for (int tab : new int[] { 1, 2, 3, 4, 5, 6, 8 }) {
			f = open(m, tab, "FragEvents");
			ListView l = loaded(f);
			// Expected titles are the events whose type equals the tab number as text, in file
			// order; for example, tab 3 keeps the entries with type "3".
			assertEquals(expected("events", "type", "" + tab), titles(l));
			// TITLES is indexed from zero, so tab n shows its title from index n - 1.
			assertEquals(m.getString(m.getTITLES()[tab - 1]), text(f.getView(), R.id.lbltitle));
			// Each row's distance label must be the item's distance with "Km" appended and no
			// space between them.
			for (int i = 0; i < l.getAdapter().getCount(); i++)
				assertEquals(((Events) l.getAdapter().getItem(i)).getDistance() + "Km", text(l.getAdapter().getView(i, null, l), R.id.lbldistance));
			// Row 0 must also show exactly one digit after the point, such as 2.5Km, so a bare
			// integer or two decimals would fail here.
			assertTrue(text(l.getAdapter().getView(0, null, l), R.id.lbldistance).matches("\\d+\\.\\dKm"));
		}
		// tab 8 (Otros): its one event -> details -> back to the list (no new request) -> back to the calendar
		int requests = service.actions().size();
		Fragment d = tap(m, loaded(f), 0);
		assertEquals("Taller de cer\u00e1mica", text(d.getView(), R.id.lblname));
		assertEquals("Otros", text(d.getView(), R.id.lbltitle));
		d.getView().findViewById(R.id.lblBack).performClick();
		// Both conditions are needed: the details fragment must be gone and the list it covered
		// must be resumed again.
		waitFor(() -> fragment(m, "FragEventDetails") == null && fragment(m, "FragEvents").isResumed());
		assertEquals(1, loaded(fragment(m, "FragEvents")).getCount());
		assertEquals(requests, service.actions().size());
		fragment(m, "FragEvents").getView().findViewById(R.id.btnBack2).performClick();
		waitFor(() -> fragment(m, "FragEvents") == null && fragment(m, "FragCalander").isResumed());
	}

	@Test
	public void eventListWithoutMatchesShowsEmptyMessage() throws Exception {
		ActMain m = startMain();
		View cal = fragment(m, "FragCalander").getView();
		((TextView) cal.findViewById(R.id.txtSearch)).setText("zzzz");
		cal.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> resumed(m, "FragEvents"));
		// The empty label is found at once, but the wait polls isShown because the label must
		// become visible, not just exist in the layout.
		TextView empty = withText(fragment(m, "FragEvents").getView(), m.getString(R.string.gnot_record));
		waitFor(() -> empty.isShown());
		assertEquals(0, ((ListView) fragment(m, "FragEvents").getView().findViewById(R.id.lstEvents)).getCount());
	}

	@Test
	public void refusedEventListEndsLoadingAndShowsServiceMessage() throws Exception {
		ActMain m = startMain();
		// The reply is queued before the tab opens, so the event request gets a refusal with flag
		// "false" whose msg must reach the screen.
		answer("{\"flag\":\"false\",\"msg\":\"Servicio en mantenimiento\"}");
		Fragment f = open(m, 1, "FragEvents");
		waitFor(() -> withText(m.getWindow().getDecorView(), "Servicio en mantenimiento") != null);
		TextView empty = withText(f.getView(), m.getString(R.string.gnot_record));
		waitFor(() -> empty.isShown());
		// After a refusal, the loading text must be hidden while the empty message shows, so the
		// screen does not stay in a loading state.
		assertFalse(withText(f.getView(), m.getString(R.string.loading)).isShown());
	}

	@Test
	public void foodTabFiltersRestaurantsByFoodCategory() throws Exception {
		ActMain m = startMain();
		Fragment f = open(m, 7, "FragRestaurants");
		ListView l = loaded(f);
		// A null value makes expected() return every restaurant, unfiltered.
		assertEquals(expected("restaurants", "food_category", null), titles(l));
		assertEquals("Comida", text(f.getView(), R.id.lbltitle));
		AlertDialog dialog = foodDialog(f);
		// Row 0 of the dialog is the all-food entry, so real categories start at row 1.
		assertEquals("Toda la comida", dialog.getListView().getAdapter().getItem(0).toString());
		assertEquals("Tapas", dialog.getListView().getAdapter().getItem(1).toString());
		shadowOf(dialog).clickOnItem(1);
		waitFor(() -> ((ListView) f.getView().findViewById(R.id.lstEvents)).getCount() > 0);
		assertEquals("Tapas", text(f.getView(), R.id.lblFood));
		// Choosing Tapas, row 1, keeps the restaurants whose food_category is "1".
		assertEquals(expected("restaurants", "food_category", "1"), titles(loaded(f)));
		// row 0 of the dialog: all food again
		shadowOf(foodDialog(f)).clickOnItem(0);
		// The wait ends only at 6 rows, the full list after row 0 is chosen again.
		waitFor(() -> ((ListView) f.getView().findViewById(R.id.lstEvents)).getCount() == 6);
		assertEquals("Toda la comida", text(f.getView(), R.id.lblFood));
		Fragment d = tap(m, loaded(f), 0);
		assertEquals("Taberna La Latina", text(d.getView(), R.id.lblname));
	}

	@Test
	public void foodCategoriesOpenTheirRestaurants() throws Exception {
		ActMain m = startMain();
		FragFoodsCategories cats = new FragFoodsCategories();
		Interests food = new Interests();
		// Interest "7" takes index 6 of the colour and title arrays, the same zero-based shift the
		// tabs use.
		food.setColor(m.getCOLORS()[6]);
		food.setId("7");
		food.setName(m.getString(m.getTITLES()[6]));
		cats.setInterest(food);
		// The screen is added to the back stack and tagged with the class name, so fragment(m,
		// ...) and back navigation can find it.
		m.getSupportFragmentManager().beginTransaction().addToBackStack(null)
				.replace(R.id.fragContainer, cats, FragFoodsCategories.class.getName()).commit();
		waitFor(() -> cats.isResumed());
		ListView l = (ListView) cats.getView().findViewById(R.id.lstFoodsCategories);
		waitFor(() -> l.getCount() == 5);
		assertEquals("Cocina asi\u00e1tica", text(l.getAdapter().getView(2, null, l), R.id.lblname));
		// Position 2 is the third category; its restaurants have food_category "3", so in this
		// data the category id is the position plus one.
		l.performItemClick(l.getChildAt(2), 2, 2);
		waitFor(() -> resumed(m, "FragRestaurants"));
		Fragment r = fragment(m, "FragRestaurants");
		assertEquals(expected("restaurants", "food_category", "3"), titles(loaded(r)));
		assertEquals("Comida", text(r.getView(), R.id.lbltitle));
	}

	private static AlertDialog foodDialog(Fragment f) throws Exception {
		// The previous dialog is kept so the wait can tell a newly opened one apart by reference,
		// which also works when none existed before (null).
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// the dialog opens once the food categories have arrived
		waitFor(() -> {
			// The click is repeated on every poll, because clicks made before the categories
			// arrive open nothing.
			f.getView().findViewById(R.id.lblFood).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != before;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Every adapter item is cast to Events, so this also reads restaurant lists, whose items are
	 * Events too.
	 */
	private static List<String> titles(ListView l) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++)
			out.add(((Events) l.getAdapter().getItem(i)).getTitle());
		return out;
	}

	/** Titles of the data file's entries of that list whose key has the value (null: all). */
	private static List<String> expected(String list, String key, String value) throws Exception {
		JSONArray all = data().getJSONArray(list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < all.length(); i++)
			if (value == null || value.equals(all.getJSONObject(i).getString(key)))
				out.add(all.getJSONObject(i).getString("title"));
		return out;
	}
}
