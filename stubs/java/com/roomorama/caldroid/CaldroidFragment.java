/* Stand-in for the Caldroid library (not served with the members the app calls): a plain fragment that keeps the settings and date marks it is given and shows a header (arrows + month title). */
package com.roomorama.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/** Arrows change the shown month and call onChangeMonth(month 1-12, year); the title has tag "monthTitle". */
public class CaldroidFragment extends Fragment {

    public static final String MONTH = "month", YEAR = "year", ENABLE_SWIPE = "enableSwipe",
            SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
    public static final int ENGLISH = 0, SPANISH = 1;

    private int imgLeft, imgRight, language = ENGLISH, month, year;
    private CaldroidListener listener;
    private Button leftButton, rightButton;
    private TextView title;
    private final ArrayList<Date> selectedDates = new ArrayList<Date>();
    private final HashMap<Date, Integer> backgroundForDate = new HashMap<Date, Integer>();
    private final HashMap<Date, Integer> textColorForDate = new HashMap<Date, Integer>();

    public CaldroidFragment() {
        Calendar now = Calendar.getInstance();
        month = now.get(Calendar.MONTH) + 1;
        year = now.get(Calendar.YEAR);
    }

    public void setImgLeft(int resId) {
        imgLeft = resId;
    }

    public void setImgRight(int resId) {
        imgRight = resId;
    }

    public void SetLanguage(int code) {
        language = code;
    }

    public void setCaldroidListener(CaldroidListener listener) {
        this.listener = listener;
    }

    public Button getLeftArrowButton() {
        return leftButton;
    }

    /** Selects the days from..to (both included), replacing the previous selection. */
    public void setSelectedDates(Date from, Date to) {
        selectedDates.clear();
        for (Date d = day(from); !d.after(day(to)); d = new Date(d.getTime() + 86400000L)) {
            selectedDates.add(day(d));
        }
    }

    public void clearSelectedDates() {
        selectedDates.clear();
    }

    public void setBackgroundResourceForDate(int resId, Date date) {
        backgroundForDate.put(day(date), resId);
    }

    public void setTextColorForDate(int colorResId, Date date) {
        textColorForDate.put(day(date), colorResId);
    }

    public void RefreshDaysAdapter() {
        refreshView();
    }

    /** Redraws the header; does nothing before the view exists. */
    public void refreshView() {
        if (title == null) return;
        // Only the month title and arrow backgrounds are redrawn. The stored selection, background
        // marks and text colour marks are never drawn, whereas Caldroid's refreshView redraws its
        // grid of days with them.
        Locale locale = language == SPANISH ? new Locale("es") : Locale.ENGLISH;
        String name = new DateFormatSymbols(locale).getMonths()[month - 1];
        title.setText(name.substring(0, 1).toUpperCase(locale) + name.substring(1) + " " + year);
        if (imgLeft != 0) leftButton.setBackgroundResource(imgLeft);
        if (imgRight != 0) rightButton.setBackgroundResource(imgRight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Only MONTH and YEAR are read from the arguments here. ENABLE_SWIPE and
            // SIX_WEEKS_IN_CALENDAR are ignored, whereas Caldroid applies them to its paging and
            // to the number of rows in its grid.
            month = args.getInt(MONTH, month);
            year = args.getInt(YEAR, year);
        }
        // The view is only this header row, with no weekday names and no grid of days, so
        // onSelectDate and onLongClickDate are never called. Caldroid shows the month's days below
        // the header and reports taps on them.
        LinearLayout header = new LinearLayout(getActivity());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(Color.WHITE);
        leftButton = arrow("<", -1);
        title = new TextView(getActivity());
        title.setTag("monthTitle");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        rightButton = arrow(">", 1);
        header.addView(leftButton);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(rightButton);
        refreshView();
        if (listener != null) listener.onCaldroidViewCreated();
        return header;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        title = null;
    }

    private Button arrow(String text, final int step) {
        Button b = new Button(getActivity());
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                month += step;
                if (month < 1) { month = 12; year--; }
                if (month > 12) { month = 1; year++; }
                refreshView();
                if (listener != null) listener.onChangeMonth(month, year);
            }
        });
        return b;
    }

    private static Date day(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
