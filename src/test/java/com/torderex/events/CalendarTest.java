package com.torderex.events;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torderex.events.fragments.FragCalander;
import com.torderex.events.fragments.FragCalander1;
import com.torderex.events.helper.LocalStorage;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Calendar FragCalander, search from the calendar, FragCalander1 (Caldroid). */
public class CalendarTest extends AppTestBase {
	/**
	 * Storage key under which the calendar caches fetched events in these tests; a non-empty value
	 * is the tests' sign that a fetch has finished.
	 */
	private static final String CACHE = LocalStorage.EVENTS + "__1";

	private static JSONArray dataEvents() throws Exception {
		return data().getJSONArray("events");
	}

	/** Days of the month (0-based) that hold events in the data file. */
	private static Set<Integer> eventDays(int year, int month) throws Exception {
		Set<Integer> days = new HashSet<>();
		JSONArray events = dataEvents();
		for (int i = 0; i < events.length(); i++) {
			String d = events.getJSONObject(i).getString("_datetime");
			// _datetime is read as yyyy-MM-dd: characters 0-4 give the year, 5-7 the 1-based
			// month, 8-10 the day. Month is compared as month + 1 because Calendar months start at
			// 0, so "2026-12-12 23:00:00" with year 2026 and month 11 adds day 12.
			if (Integer.parseInt(d.substring(0, 4)) == year && Integer.parseInt(d.substring(5, 7)) == month + 1)
				days.add(Integer.parseInt(d.substring(8, 10)));
		}
		return days;
	}

	private static void assertMonth(View cal, int year, int month) throws Exception {
		String title = ((TextView) cal.findViewWithTag("monthTitle")).getText().toString().toLowerCase();
		// Case is ignored, and the title must begin with the default locale's full month name and
		// end with a space and the year.
		assertTrue(title, title.startsWith(new DateFormatSymbols().getMonths()[month].toLowerCase()) && title.endsWith(" " + year));
		Set<Integer> days = eventDays(year, month);
		// Every day of the month is checked both ways, an underline on each day with events and
		// none elsewhere; getActualMaximum gives 28 to 31, e.g. 31 for December.
		int n = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= n; d++)
			assertEquals("day " + d, days.contains(d), cal.findViewWithTag("underline" + d).getVisibility() == View.VISIBLE);
	}

	/** Arrow clicks from the shown month to the given one (0-based month), the shown month being `from`. */
	private static void moveMonths(View cal, Calendar from, int year, int month) {
		// Months are counted as year * 12 + month, so from June 2025 (24305) to January 2027
		// (24324) is 19 clicks right; a negative count clicks left instead.
		int steps = year * 12 + month - (from.get(Calendar.YEAR) * 12 + from.get(Calendar.MONTH));
		for (int i = 0; i < Math.abs(steps); i++)
			cal.findViewWithTag(steps > 0 ? "rightButton" : "leftButton").performClick();
	}

	private static String shownTitle(ActMain main) {
		return ((TextView) fragment(main, "FragEventDetails").getView().findViewById(R.id.lblname)).getText().toString();
	}

	@Test
	public void bannerTapOpensLinkedEvent() throws Exception {
		ActMain main = startMain();
		View pager = main.findViewById(R.id.pgrBanners);
		waitFor(() -> withText(pager, "Concierto de A\u00f1o Nuevo") != null);
		((View) withText(pager, "Concierto de A\u00f1o Nuevo").getParent()).performClick();
		waitFor(() -> resumed(main, "FragEventDetails"));
		assertEquals("Concierto de A\u00f1o Nuevo", shownTitle(main));
		// The title bar shows the linked event's category name, here Conciertos, rather than the
		// event's own title.
		assertEquals("Conciertos", ((TextView) main.findViewById(R.id.lbltitle)).getText().toString());
	}

	@Test
	public void monthMarkersArrowsAndDayTaps() throws Exception {
		ActMain main = startMain();
		View cal = main.findViewById(R.id.robotoCalendarPicker);
		LocalStorage storage = main.getLocalStorage();
		// Waits for the cache to fill so the underlines reflect fetched data before the month is
		// checked.
		waitFor(() -> !storage.GetItem(CACHE).isEmpty());
		Calendar now = Calendar.getInstance();
		assertMonth(cal, now.get(Calendar.YEAR), now.get(Calendar.MONTH));

		// Going to January 2027 and then one step left to December 2026 exercises both arrows and
		// a year boundary.
		moveMonths(cal, now, 2027, 0);
		assertMonth(cal, 2027, 0);
		cal.findViewWithTag("leftButton").performClick();
		assertMonth(cal, 2026, 11);

		// The test relies on day 1 of December 2026 holding no events, so comparing the latest
		// dialog before and after the tap shows no pop-up opened.
		Dialog before = ShadowDialog.getLatestDialog();
		cal.findViewWithTag("day1").performClick();
		settle();
		assertSame(before, ShadowDialog.getLatestDialog());

		cal.findViewWithTag("day12").performClick();
		Dialog pop = ShadowDialog.getLatestDialog();
		assertNotSame(before, pop);
		assertTrue(pop.isShowing());
		ListView rows = pop.findViewById(R.id.lslEvents);
		assertEquals(3, rows.getAdapter().getCount());
		// Lets the pop-up's list lay out its rows so getChildAt returns a real row view.
		settle();
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		waitFor(() -> resumed(main, "FragEventDetails"));
		// Opening an event from the pop-up must also close the pop-up.
		assertFalse(pop.isShowing());
		assertEquals("Ciclo de cine cl\u00e1sico", shownTitle(main));
	}

	/** Day 12 of Dec 2026 in each calendar lists its three events and one of an unknown type; none opens it. */
	@Test
	public void undatedEventAndUnknownTypeNeitherCrashNorOpen() throws Exception {
		JSONObject data = data();
		JSONObject undated = new JSONObject(dataEvents().getJSONObject(0).toString()).put("id", "90").put("_datetime", "pronto");
		// Two extra events go into a copy of the data: id 90 with a _datetime that is no date, and
		// id 91 of type "0" late on 12 December 2026, expected as the day's last row.
		JSONObject unknown = new JSONObject(dataEvents().getJSONObject(1).toString()).put("id", "91").put("type", "0").put("_datetime", "2026-12-12 23:00:00");
		data.getJSONArray("events").put(undated).put(unknown);
		// The edited data is served only for this test; resetImageLoader points the app back at
		// the shared service afterwards.
		serve(data);
		ActMain main = startMain();
		View cal = main.findViewById(R.id.robotoCalendarPicker);
		waitFor(() -> !main.getLocalStorage().GetItem(CACHE).isEmpty());
		moveMonths(cal, Calendar.getInstance(), 2026, 11);
		cal.findViewWithTag("day12").performClick();
		assertUnknownTypeStaysInList(main);

		// The same day is then checked in the Caldroid calendar, swapped into the container in
		// place of the first one.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, new FragCalander1(), "c1").commit();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(CaldroidFragment.class.getName()) != null);
		settle();
		// The date listener is called directly, as a tap on that day would.
		listener(main).onSelectDate(new GregorianCalendar(2026, 11, 12).getTime(), null);
		assertUnknownTypeStaysInList(main);
	}

	private static void assertUnknownTypeStaysInList(ActMain main) throws Exception {
		Dialog pop = ShadowDialog.getLatestDialog();
		ListView rows = pop.findViewById(R.id.lslEvents);
		// Four rows: the day's three dated events plus the unknown type; the undated event appears
		// in neither calendar.
		assertEquals(4, rows.getAdapter().getCount());
		settle();
		rows.performItemClick(rows.getChildAt(3), 3, 3);
		settle();
		assertTrue(pop.isShowing());
		// A tap on the unknown-type row leaves the pop-up open and adds no details fragment.
		assertNull(fragment(main, "FragEventDetails"));
		pop.dismiss();
	}

	/** The date listener that FragCalander1 gave the Caldroid stand-in. */
	private static CaldroidListener listener(ActMain main) throws Exception {
		// CaldroidFragment keeps its listener in a private field, so reflection is the only way
		// the test can reach it.
		java.lang.reflect.Field field = CaldroidFragment.class.getDeclaredField("listener");
		field.setAccessible(true);
		return (CaldroidListener) field.get(main.getSupportFragmentManager().findFragmentByTag(CaldroidFragment.class.getName()));
	}

	@Test
	public void cachedEventsFirstThenRefreshAndSync() throws Exception {
		// a cached event on a day of this month that has none in the data file
		Calendar now = Calendar.getInstance();
		Set<Integer> busy = eventDays(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
		// Picks the first day of this month without an event in the data file, e.g. day 3 when
		// days 1 and 2 are busy, so an underline there can only come from the cache.
		int day = 1;
		while (busy.contains(day))
			day++;
		// %1$tY-%1$tm gives this year and two-digit month, e.g. "2025-06-03 10:00:00" for day 3.
		String when = String.format("%1$tY-%1$tm-%2$02d 10:00:00", now, day);
		LocalStorage storage = new LocalStorage(app());
		storage.AddItem(CACHE, new JSONArray().put(new JSONObject().put("id", "99").put("type", "1").put("title", "Cached").put("_datetime", when)).toString());

		ActMain main = startMain();
		View cal = main.findViewById(R.id.robotoCalendarPicker);
		// The cached event is underlined straight after start, before the fetched list replaces
		// the cache.
		assertEquals(View.VISIBLE, cal.findViewWithTag("underline" + day).getVisibility());
		// Once the cache holds exactly the data file's events, the refresh is done and the
		// cached-only day must no longer open a pop-up.
		waitFor(() -> new JSONArray(storage.GetItem(CACHE)).length() == dataEvents().length());
		Dialog before = ShadowDialog.getLatestDialog();
		cal.findViewWithTag("day" + day).performClick();
		assertSame("the refreshed list has no event that day", before, ShadowDialog.getLatestDialog());

		int fetches = count("GET_EVENTS");
		// Emptying the cache and calling SyncCal must refill it with exactly one more GET_EVENTS
		// request.
		storage.AddItem(CACHE, "[]");
		((FragCalander) fragment(main, "FragCalander")).SyncCal("");
		waitFor(() -> new JSONArray(storage.GetItem(CACHE)).length() == dataEvents().length());
		assertEquals(fetches + 1, count("GET_EVENTS"));
	}

	@Test
	public void searchFromCalendar() throws Exception {
		ActMain main = startMain();
		EditText text = main.findViewById(R.id.txtSearch);
		View cancel = main.findViewById(R.id.btnCancel);
		// A search with an empty box opens no events list.
		main.findViewById(R.id.btnSearch).performClick();
		settle();
		assertNull(fragment(main, "FragEvents"));

		text.setText("jazz");
		// The cancel button appears once text is typed, and tapping it clears the box and hides
		// the button again.
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		assertEquals("", text.getText().toString());
		assertEquals(View.GONE, cancel.getVisibility());

		text.setText("jazz");
		main.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> resumed(main, "FragEvents"));
		View events = fragment(main, "FragEvents").getView();
		ListView list = events.findViewById(R.id.lstEvents);
		// The events list opened by search hides its title bar and carries the query into its own
		// search box.
		assertEquals(View.GONE, events.findViewById(R.id.titlebar).getVisibility());
		assertEquals("jazz", ((EditText) events.findViewById(R.id.txtSearch)).getText().toString());
		// In the data file only the event with id 4 matches "jazz".
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("4", ((com.torderex.events.framework.Events) list.getAdapter().getItem(0)).getId());

		((EditText) events.findViewById(R.id.txtSearch)).setText("navide\u00f1o");
		// A second search from the list itself, with a non-ASCII query, must narrow the results to
		// event 1.
		events.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1
				&& "1".equals(((com.torderex.events.framework.Events) list.getAdapter().getItem(0)).getId()));
	}

	@Test
	public void caldroidCalendarOpensAndLoadsEvents() throws Exception {
		ActMain main = startMain();
		// Blanking the cache first means the later non-empty check proves FragCalander1 fetched
		// the events itself.
		main.getLocalStorage().AddItem(CACHE, "");
		main.getSupportFragmentManager().beginTransaction().replace(R.id.fragContainer, new FragCalander1(), "c1").commit();
		waitFor(() -> !main.getLocalStorage().GetItem(CACHE).isEmpty());
		CaldroidFragment caldroid = (CaldroidFragment) main.getSupportFragmentManager().findFragmentByTag(CaldroidFragment.class.getName());
		assertTrue(caldroid.isResumed());
		// Caldroid's view must sit directly inside the loCalander container of the hosting
		// fragment.
		assertSame(main.getSupportFragmentManager().findFragmentByTag("c1").getView().findViewById(R.id.loCalander), caldroid.getView().getParent());

		Dialog before = ShadowDialog.getLatestDialog();
		listener(main).onSelectDate(new GregorianCalendar(2026, 11, 12).getTime(), null);
		assertNotSame(before, ShadowDialog.getLatestDialog());
		// The pop-up for 12 December 2026 lists the same three events as the first calendar
		// showed.
		assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lslEvents)).getAdapter().getCount());
	}
}
