/* Stand-in for the Caldroid library (not served with the members the app calls): callbacks of CaldroidFragment. */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

    public abstract void onSelectDate(Date date, View view);

    public void onChangeMonth(int month, int year) {
    }

    public void onLongClickDate(Date date, View view) {
    }

    public void onCaldroidViewCreated() {
    }
}
