/*
 * Supplies the pages of a JazzyViewPager from a list of banners: each page shows the banner's
 * title and an image loaded from the web root joined to the banner's path, and a tap opens the
 * details screen for the banner's event. Each page is registered with the pager under its position
 * when created, and removal and matching rely on that registration. The page count follows the
 * list's size.
 */
package com.torderex.events.adapter;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torderex.events.ActMain;
import com.torderex.events.R;
import com.torderex.events.customviews.TextViewNormal;
import com.torderex.events.fragments.FragEventDetails;
import com.torderex.events.framework.Banner;
import com.torderex.events.framework.Interests;
import com.torderex.events.helper.IRoidWebHelper;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdapterBanners extends PagerAdapter {
	
	private ArrayList<Banner> arrSpecial;
	private ImageLoader loader = ImageLoader.getInstance();
	public DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).build();
	private ActMain context;
	private JazzyViewPager mJazzy;


	public AdapterBanners(Context context, ArrayList<Banner> arrSpecial, JazzyViewPager mJazzy) {
		this.arrSpecial = arrSpecial;
		// The context must be an ActMain, since the click handler needs its colour table and
		// fragment manager; any other context fails with a ClassCastException here.
		this.context = (ActMain) context;
		this.mJazzy = mJazzy;
	}

	@Override
	public Object instantiateItem(ViewGroup viewgroup, final int position) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.cell_banner, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.img);
		TextViewNormal lblDescription = (TextViewNormal) view.findViewById(R.id.lblname);
		lblDescription.setText(arrSpecial.get(position).getTitle());
		// The URL is the web root joined directly to the stored banner path, with no separator
		// added.
		loader.displayImage(IRoidWebHelper.ROOT_URL + arrSpecial.get(position).getBanner(), imageView);

		view.setClickable(true);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragEventDetails fragEventDetails = new FragEventDetails();
				Interests interest = new Interests();
				// Event type must be a numeric string starting at 1. Type "3" picks COLORS index
				// 2, and a non-numeric or out-of-range type leaves the details screen closed.
				try {
					interest.setColor(context.getCOLORS()[Integer.parseInt(arrSpecial.get(position).getEvent().getType()) - 1]);
				} catch (RuntimeException e) {
					return;
				}
				// The event type doubles as the interest id and its category as the name, the same
				// type that picked the colour above.
				interest.setId(arrSpecial.get(position).getEvent().getType());
				interest.setName(arrSpecial.get(position).getEvent().getCategory());
				fragEventDetails.setInterest(interest);
				fragEventDetails.setEvents(arrSpecial.get(position).getEvent());
				FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				// Because of the back stack, Back restores the previous fragment in fragContainer
				// and plays the pop animations slide_in_right and slide_out_right.
				ft.addToBackStack(FragEventDetails.class.getName());
				ft.replace(R.id.fragContainer, fragEventDetails, FragEventDetails.class.getName());
				ft.commit();

			}
		});

		viewgroup.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Registering the view by position lets the pager run its transition effects on it and
		// lets destroyItem find it again by position.
		mJazzy.setObjectForPosition(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		// The view to remove is taken from the pager's position registry from instantiateItem, not
		// from obj.
		container.removeView(mJazzy.findViewFromObject(position));
	}

	@Override
	public int getCount() {
		return arrSpecial.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The pager may wrap a page in an OutlineContainer, and then the page's own view is the
		// container's first child, so that child is compared with obj.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == obj;
		} else {
			return view == obj;
		}
	}

}
