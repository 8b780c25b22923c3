/*
 * Fills each list row with one food category's name, read by position from the list given to the
 * constructor, which the ArrayAdapter base also holds.
 */
package com.torderex.events.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torderex.events.R;
import com.torderex.events.customviews.TextViewNormal;
import com.torderex.events.framework.FoodCategory;

import java.util.List;

/**
 * Food category rows showing the category name.
 */
public class AdapterFoodCategory extends ArrayAdapter<FoodCategory> {

	private List<FoodCategory> objects;

	public AdapterFoodCategory(Context context, int resource, List<FoodCategory> objects) {
		super(context, resource, objects);
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is and only a missing one is inflated, so the name
			// below is set on every call either way.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_food_category, null);
		}
		((TextViewNormal) convertView.findViewById(R.id.lblname)).setText(objects.get(position).getName());
		return convertView;
	}
}
