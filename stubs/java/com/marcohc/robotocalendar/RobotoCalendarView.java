/* Stand-in for the RobotoCalendarView library (not served by any registry): a month view built in code (header with arrows, weekday row, 6x7 day grid) with current/selected day and underline marks. */
package com.marcohc.robotocalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Test hooks (view tags): "leftButton", "rightButton", "monthTitle" (TextView); each day of the
 * shown month is a TextView tagged "day" + dayOfMonth (text = the number, click = onDateSelected),
 * and below it an ImageView tagged "underline" + dayOfMonth, VISIBLE with the marked drawable as
 * its image (getDrawable()) when marked, INVISIBLE otherwise. Cells outside the month are blank
 * and untagged. Weeks start on Monday.
 */
public class RobotoCalendarView extends LinearLayout {

    public interface RobotoCalendarListener {
        void onDateSelected(Date date);

        void onRightButtonClick();

        void onLeftButtonClick();
    }

    private static final int TEXT = 0xFF333333, CURRENT = 0xFFD32F2F, SELECTED_BG = 0xFFDDDDDD;

    private RobotoCalendarListener listener;
    private final TextView title;
    private final TextView[] dayViews = new TextView[42];
    private final ImageView[] underlines = new ImageView[42];
    private int year, month, offset, daysInMonth;
    private int currentDay, selectedDay;
    private final HashMap<Integer, Drawable> marks = new HashMap<Integer, Drawable>();
    private Date currentDate;

    public RobotoCalendarView(Context context) {
        this(context, null);
    }

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView left = arrow("\u2039", "leftButton");
        title = cell(18);
        title.setTag("monthTitle");
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView right = arrow("\u203A", "rightButton");
        header.addView(left);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(right);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) listener.onLeftButtonClick();
            }
        });
        right.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) listener.onRightButtonClick();
            }
        });

        LinearLayout weekdays = new LinearLayout(context);
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            String n = names[i == 6 ? Calendar.SUNDAY : Calendar.MONDAY + i].replace(".", "");
            TextView t = cell(12);
            t.setText(n.substring(0, Math.min(3, n.length())).toUpperCase(Locale.getDefault()));
            weekdays.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                final int i = r * 7 + c;
                LinearLayout box = new LinearLayout(context);
                box.setOrientation(VERTICAL);
                dayViews[i] = cell(15);
                underlines[i] = new ImageView(context);
                underlines[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                box.addView(dayViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                box.addView(underlines[i], new LayoutParams(LayoutParams.MATCH_PARENT, dp(6)));
                OnClickListener tap = new OnClickListener() {
                    public void onClick(View v) {
                        int day = i - offset + 1;
                        if (listener != null && day >= 1 && day <= daysInMonth) {
                            listener.onDateSelected(dateOf(day));
                        }
                    }
                };
                dayViews[i].setOnClickListener(tap);
                box.setOnClickListener(tap);
                row.addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        initializeCalendar(Calendar.getInstance());
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        this.listener = listener;
    }

    /** Shows the month of the given calendar; the selection and underlines are cleared. */
    public void initializeCalendar(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        offset = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        daysInMonth = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        String name = new DateFormatSymbols(Locale.getDefault()).getMonths()[month];
        title.setText(name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1) + " " + year);
        selectedDay = 0;
        marks.clear();
        currentDay = currentDate == null ? 0 : dayInMonth(currentDate);
        render();
    }

    public void markDayAsCurrentDay(Date date) {
        int d = dayInMonth(date);
        if (d == 0) return;
        currentDate = date;
        currentDay = d;
        render();
    }

    public void markDayAsSelectedDay(Date date) {
        int d = dayInMonth(date);
        if (d == 0) return;
        selectedDay = d;
        render();
    }

    public void markFirstUnderlineWithStyle(Drawable drawable, Date date) {
        int d = dayInMonth(date);
        if (d == 0) return;
        marks.put(d, drawable);
        render();
    }

    private void render() {
        for (int i = 0; i < 42; i++) {
            int day = i - offset + 1;
            boolean in = day >= 1 && day <= daysInMonth;
            TextView t = dayViews[i];
            t.setText(in ? String.valueOf(day) : "");
            t.setTag(in ? "day" + day : null);
            t.setClickable(in);
            t.setTextColor(in && day == currentDay ? CURRENT : TEXT);
            t.setTypeface(in && day == currentDay ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            t.setBackgroundColor(in && day == selectedDay ? SELECTED_BG : Color.TRANSPARENT);
            ((View) t.getParent()).setClickable(in);
            Drawable mark = in ? marks.get(day) : null;
            underlines[i].setTag(in ? "underline" + day : null);
            underlines[i].setImageDrawable(mark);
            underlines[i].setVisibility(mark != null ? VISIBLE : INVISIBLE);
        }
    }

    /** Day of month of the date if it lies in the shown month, else 0. */
    private int dayInMonth(Date date) {
        if (date == null) return 0;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month ? c.get(Calendar.DAY_OF_MONTH) : 0;
    }

    private Date dateOf(int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    private TextView arrow(String text, String tag) {
        TextView t = cell(26);
        t.setText(text);
        t.setTag(tag);
        t.setPadding(dp(16), dp(4), dp(16), dp(4));
        t.setClickable(true);
        return t;
    }

    private TextView cell(int sp) {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER);
        t.setTextColor(TEXT);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setPadding(0, dp(6), 0, dp(2));
        return t;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
