/*
 * Lists events in a popup, one row per event showing its title and a colour swatch chosen by the
 * event's type from the main activity's COLORS table. Each row is inflated once, and its child
 * views are kept in a ViewHolder tag so that recycled rows reuse them.
 */
package com.torderex.events.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torderex.events.ActMain;
import com.torderex.events.R;
import com.torderex.events.customviews.TextViewNormal;
import com.torderex.events.framework.Events;

import java.util.ArrayList;

public class AdapterEventPop extends ArrayAdapter<Events> {

	private ArrayList<Events> objects;

	private ActMain root;

	public AdapterEventPop(Context context, int resource, ArrayList<Events> objects) {
		super(context, resource, objects);
		this.objects = objects;
		// The context must be an ActMain because getView reads its COLORS table.
		root = (ActMain) context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			convertView = v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_event_pop, null);
			ViewHolder newHolder = new ViewHolder();
			newHolder.lblText = (TextViewNormal) convertView.findViewById(R.id.lblText);
			newHolder.imgColor = (ImageView) convertView.findViewById(R.id.imgColor);
			// The tag keeps the child views, so a recycled row skips the findViewById lookups.
			convertView.setTag(newHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.lblText.setText(objects.get(position).getTitle());
		// COLORS holds color resource ids. Type "1" uses index 0, so the type must be a numeric
		// string starting at 1; any other type shows no colour.
		try {
			holder.imgColor.setBackgroundColor(root.getResources().getColor(root.getCOLORS()[Integer.parseInt(objects.get(position).getType()) - 1]));
		} catch (RuntimeException e) {
			// The explicit reset matters for recycled rows, which would otherwise keep the
			// previous event's colour.
			holder.imgColor.setBackgroundColor(Color.TRANSPARENT);
		}

		return v;
	}

	private class ViewHolder {

		TextViewNormal lblText;
		ImageView imgColor;
	}
}
