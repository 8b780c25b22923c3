/*
 * Shows one event's details under a title bar colored by its Interests and offers four actions on
 * it. The caller must call setEvents and setInterest before the fragment starts, because
 * findViews, run from onStart, reads both to fill the views and load the image. The loaded bitmap
 * is kept for sharing. The calendar action writes an event through the calendar content provider
 * and records the event in LocalStorage, and findViews reads that record to disable the button on
 * later visits. Reservation opens a mail chooser or an in-app browser, the map button opens a
 * navigation app by URI, and the back label pops the back stack.
 */
package com.torderex.events.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torderex.events.ActMain;
import com.torderex.events.R;
import com.torderex.events.customviews.AutoImageView;
import com.torderex.events.customviews.TextViewNormal;
import com.torderex.events.framework.Events;
import com.torderex.events.framework.Interests;
import com.torderex.events.helper.IRoidAppHelper;
import com.torderex.events.helper.IRoidWebHelper;
import com.torderex.events.helper.LocalStorage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class FragEventDetails extends Fragment implements View.OnClickListener {
	/**
	 * Attribures
	 */
	private ActMain root;
	/**
	 * Supplied by setEvents; every view text and action reads it, so it must be non-null before
	 * onStart.
	 */
	private Events events;
	private TextViewNormal lblname, lblDesc, lblAddress, lblTime, lblBack, lbltitle;
	private AutoImageView img;
	private LinearLayout btnReserve, btnWaze, btnShare, btnCalander;
	/**
	 * Supplies the title text and the title bar color resource, and is passed on to the in-app
	 * browser.
	 */
	private Interests interest;
	private RelativeLayout titlebar;
	/**
	 * Null until the image loader reports success. While it is null, sharing is refused with a
	 * loading notice, and a failed load leaves it null.
	 */
	private Bitmap loadedImage;
	/**
	 * Images are cached in memory only, not on disk.
	 */
	public DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).build();

	public FragEventDetails() {
	}

	/**
	 * set events
	 * @param events
	 */
	public void setEvents(Events events) {
		this.events = events;
	}

	
	/**
	 * set interest
	 * @param interest
	 */
	public void setInterest(Interests interest) {
		this.interest = interest;
	
	}
	/**
	 * find views
	 */
	private void findViews() {
		View view = getView();
		titlebar = (RelativeLayout) view.findViewById(R.id.titlebar);
		lbltitle = (TextViewNormal) view.findViewById(R.id.lbltitle);
		img = (AutoImageView) view.findViewById(R.id.img);
		lblname = (TextViewNormal) view.findViewById(R.id.lblname);
		lblAddress = (TextViewNormal) view.findViewById(R.id.lblAddress);
		lblTime = (TextViewNormal) view.findViewById(R.id.lblTime);
		lblDesc = (TextViewNormal) view.findViewById(R.id.lblDesc);
		btnReserve = (LinearLayout) view.findViewById(R.id.btnReserve);
		btnWaze = (LinearLayout) view.findViewById(R.id.btnWaze);
		btnCalander = (LinearLayout) view.findViewById(R.id.btnCalander);
		btnShare = (LinearLayout) view.findViewById(R.id.btnShare);
		lblBack = (TextViewNormal) view.findViewById(R.id.lblBack);

		lblBack.setOnClickListener(this);
		btnCalander.setOnClickListener(this);
		btnReserve.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnWaze.setOnClickListener(this);

		lblAddress.setText(events.getAddress());
		lblDesc.setText(events.getDescription());
		lblname.setText(events.getTitle());
		lblTime.setText(getString(R.string.time) + " : " + events.get_datetime());
		lbltitle.setText(interest.getName());
		// interest.getColor() holds a color resource id, which is resolved here to a color value.
		titlebar.setBackgroundColor(getResources().getColor(interest.getColor()));

		// The event's image path is appended to the web helper's root URL. If loading fails, a
		// bundled default image is shown instead.
		ImageLoader.getInstance().displayImage(IRoidWebHelper.ROOT_URL + events.getImage(), img, defaultOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				img.setImageResource(R.drawable.default1);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Stored on the fragment so the share action can write it to a file later.
				FragEventDetails.this.loadedImage = loadedImage;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		// disable the calendar button if this event was already added
		LocalStorage storage = new LocalStorage(root);
		// AddEvent stores "true" under "event_" plus the event id, so any non-empty value here
		// means this event was already added and the button is greyed out. For an event with id 7
		// the key is "event_7".
		if (!storage.GetItem("event_" + events.getId()).equals("")) {
			btnCalander.setEnabled(false);
			btnCalander.setClickable(false);
			((TextViewNormal) (getView().findViewById(R.id.lblCalander))).setTextColor(getResources().getColor(R.color.light_gray));
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_event_details, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		root = (ActMain) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		findViews();
	}

	@Override
	public void onClick(View v) {
		if (v == btnCalander) {

			try {
				// get_datetime() must match "yyyy-MM-dd HH:mm:ss" and is read in the device's time
				// zone. If parsing or the insert fails, the button stays enabled; a failed insert
				// shows the error message.
				AddEvent(root, events.getTitle(), events.getDescription(), "", 1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(events.get_datetime()).getTime(), true, false);
				// Runs only after AddEvent returns without throwing, so the button is disabled
				// only after a successful insert.
				btnCalander.setEnabled(false);
				btnCalander.setClickable(false);
				((TextViewNormal) (getView().findViewById(R.id.lblCalander))).setTextColor(getResources().getColor(R.color.light_gray));
				IRoidAppHelper.ShowSweetDialog(root, SweetAlertDialog.SUCCESS_TYPE, getString(R.string.success), getString(R.string.event_add_success), true, null, null);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				IRoidAppHelper.Crouton(root, R.string.error);
			}
		}

		else if (v == btnReserve) {
			String url = events.getReservation();
			// A reservation value that is a valid email address opens a mail chooser with it as
			// recipient. Anything else is treated as a link and opened in the in-app browser with
			// this screen's interest.
			if (IRoidAppHelper.IsValidEmailAddress(url)) {
				try {
					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { events.getReservation() });
					i.setType("text/html");
					root.startActivity(Intent.createChooser(i, "Send Mail"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else {
				FragInAppBrowser inApp = new FragInAppBrowser();
				inApp.setInterest(interest);
				inApp.setLink(url);
				FragmentTransaction ft = root.getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
				ft.addToBackStack(FragInAppBrowser.class.getName());
				ft.replace(R.id.fragContainer, inApp, FragInAppBrowser.class.getName());
				ft.commit();
			}
		}

		else if (v == btnShare) {
			if (loadedImage != null) {
				try {
					// The bitmap is written as a PNG to a fixed file on external storage and
					// attached, with title, time and description as text. PNG is lossless, so the
					// quality value 85 is ignored.
					File mypath = createImageFile();
					FileOutputStream fos = new FileOutputStream(mypath);
					loadedImage.compress(Bitmap.CompressFormat.PNG, 85, fos);
					fos.flush();
					fos.close();
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, events.getTitle() + ":\n" + events.get_datetime() + "\n\n" + events.getDescription());
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mypath));
					sendIntent.setType("text/plain");
					root.startActivity(Intent.createChooser(sendIntent, "Share:"));
				} catch (Exception e) {
					e.printStackTrace();
					IRoidAppHelper.Crouton(root, R.string.error);
				}

			}

			else
				IRoidAppHelper.Crouton(root, R.string.loading);
		}

		else if (v == btnWaze) {
			try {
				// The event's coordinates go into the app URI as latitude,longitude with a fixed z
				// value. When no app handles that URI, the fallback opens the app's store page
				// instead.
				String url = "waze://?ll=" + events.getLat() + "," + events.getLng() + "&z=10";
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);

			} catch (ActivityNotFoundException ex) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
				startActivity(intent);
			}
		}

		else if (v == lblBack) {
			root.getSupportFragmentManager().popBackStack();

		}

	}

	/**
	 * @return the share image file, deleted first if it already exists
	 * @throws IOException
	 */
	private File createImageFile() throws IOException {
		// The same file name is reused for every share, so each share overwrites the previous
		// image.
		File file = new File(Environment.getExternalStorageDirectory() + "/takemeout_shared.png");
		if (file.exists())
			file.delete();
		return file;
	}

	/**
	 * add an event to the device user calendar
	 * @param curActivity
	 * @param title
	 * @param addInfo
	 * @param place
	 * @param status
	 * @param startDate
	 * @param needReminder
	 * @param needMailService
	 * @return
	 */
	public long AddEvent(Activity curActivity, String title, String addInfo, String place, int status, long startDate, boolean needReminder, boolean needMailService) {
		String eventUriString;
		// The SDK level picks the content authority: newer devices use com.android.calendar and
		// older ones use the legacy calendar authority.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			eventUriString = "content://com.android.calendar/events";
		}

		else {
			eventUriString = "content://calendar/events";
		}
		ContentValues eventValues = new ContentValues();

		eventValues.put("calendar_id", 1); // id, We need to choose from
											// our mobile for primary
											// its 1
		eventValues.put("title", title);
		eventValues.put("description", addInfo);
		eventValues.put("eventLocation", place);

		// The event always lasts one hour: 1000 ms × 60 × 60 = 3,600,000 ms is added to the start.
		// For a start of 0 ms, the end is 3600000.
		long endDate = startDate + 1000 * 60 * 60; // For next 1hr

		eventValues.put("dtstart", startDate);
		eventValues.put("dtend", endDate);

		// startDate was read in the device's time zone.
		eventValues.put("eventTimezone", TimeZone.getDefault().getID());
		eventValues.put("eventStatus", status);
		eventValues.put("hasAlarm", 1); // 0 for false, 1 for true

		Uri eventUri = curActivity.getApplicationContext().getContentResolver().insert(Uri.parse(eventUriString), eventValues);
		// The new event id is the last segment of the returned URI. If the insert returns null,
		// this line throws NullPointerException, which onClick reports.
		long eventID = Long.parseLong(eventUri.getLastPathSegment());

		// onClick passes true here, so a reminder row is added for the new event id.
		if (needReminder) {
			/***************
			 * Reminder a number of minutes before the event
			 ***************/
			String reminder = "content://com.android.calendar/reminders";

			ContentValues values = new ContentValues();
			values.put("event_id", eventID);
			values.put("minutes", 5); // Minutes is a integer
			values.put("method", 1); // Alert Methods: Default(0),
											// Alert(1), Email(2),
											// SMS(3)

			curActivity.getApplicationContext().getContentResolver()
					.insert(Uri.parse(reminder), values);

		}

		/***************
		 * Extra attendieues while we need to add them
		 ***************/

		if (needMailService) {
			// Runs only when needMailService is true, which onClick never passes, so this screen
			// adds no attendee row.
			String attendeuesesUriString = "content://com.android.calendar/attendees";

			ContentValues values = new ContentValues();
			values.put("event_id", eventID);
			values.put("attendeeName", "xxxxx"); // Attendieues Name
			values.put("attendeeEmail", "yyyy@gmail.com");// Attendieues
															// Email

			values.put("attendeeRelationship", 0); // Relationship_Attendee(1),
															// Relationship_None(0),
															// Organizer(2),
															// Performer(3),
															// Speaker(4)
			values.put("attendeeType", 0); // None(0), Required(1), Optional(2),
											// Resource(3)
			values.put("attendeeStatus", 0); // NOne(0), Accepted(1),
													// Decline(2),
													// Invited(3),
													// Tentative(4)

			curActivity.getApplicationContext().getContentResolver()
					.insert(Uri.parse(attendeuesesUriString), values);

		}
		// Records the event after the inserts so findViews can disable the button next time. It is
		// reached only if the main insert returned a URI.
		LocalStorage storage = new LocalStorage(root);
		storage.AddItem("event_" + events.getId(), "true");

		return eventID;
	}

}
