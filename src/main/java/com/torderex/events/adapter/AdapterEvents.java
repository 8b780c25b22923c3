/*
 * Fills an event list with rows that show each event's title, its distance in kilometres and an
 * image from the web root joined to the event's image path. Rows are recycled through a ViewHolder
 * kept in the view's tag. Images go through the shared ImageLoader with memory caching only. A
 * placeholder is shown while an image loads, and a default image replaces it when loading fails.
 */
package com.torderex.events.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torderex.events.R;
import com.torderex.events.customviews.AutoImageView;
import com.torderex.events.customviews.TextViewNormal;
import com.torderex.events.framework.Events;
import com.torderex.events.helper.IRoidWebHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class AdapterEvents extends ArrayAdapter<Events> {

	private List<Events> objects;

	private ImageLoader imageLoader;

	/**
	 * Cache in memory but not on disk, so after the memory cache is cleared an image is fetched
	 * from the network again.
	 */
	public DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).build();

	public AdapterEvents(Context context, int resource, List<Events> objects) {
		super(context, resource, objects);
		this.objects = objects;
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		final ViewHolder holder;

		if (v == null) {
			holder = new ViewHolder();
			convertView = v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_event, null);
			holder.img = (AutoImageView) convertView.findViewById(R.id.img);
			holder.lbldistance = (TextViewNormal) convertView.findViewById(R.id.lbldistance);
			holder.lblname = (TextViewNormal) convertView.findViewById(R.id.lblname);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The unit is appended with no space, so a distance of 12 shows as "12Km".
		holder.lbldistance.setText(objects.get(position).getDistance() + "Km");
		holder.lblname.setText(objects.get(position).getTitle());

		// Resetting to the transparent placeholder keeps a recycled row from showing the previous
		// event's image while the new one loads.
		holder.img.setImageResource(R.drawable.tras_bg);

		imageLoader.displayImage(IRoidWebHelper.ROOT_URL + objects.get(position).getImage(), holder.img, defaultOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On a failed load the row shows the bundled default1 image instead of staying on
				// the transparent placeholder.
				holder.img.setImageResource(R.drawable.default1);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

		return v;
	}

	class ViewHolder {

		TextViewNormal lbldistance, lblname;
		AutoImageView img;
	}
}
