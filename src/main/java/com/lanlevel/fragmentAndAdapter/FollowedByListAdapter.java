/*
 * Binds a list of follow records into reusable rows, each showing the follower's name, an avatar
 * or initial, an underlined from/until time, seven weekday cells, a permission switch and a
 * tracking indicator. Row listeners open dialog fragments for times, weekdays and removal. They
 * pass the record and the row's ViewHolder through argument bundles, and the dialogs edit the
 * record, redraw the row through the static display helpers and send the change to the server. The
 * list and parent fragment sit in static fields so those static helpers and nested dialogs can
 * reach them. The constructor must therefore run before any of them is used.
 */
package com.lanlevel.fragmentAndAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanlevel.android.R;
import com.lanlevel.common.Callback;
import com.lanlevel.common.FolrApplication;
import com.lanlevel.common.HTTPClient;
import com.lanlevel.locationpoller.PermissionSettings;
import com.lanlevel.model.APIResult;
import com.lanlevel.model.Following;
import com.lanlevel.model.FollowingList;
import com.lanlevel.util.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/* 
 * Adapter for the list of members the user has given permission to follow them
 */
public class FollowedByListAdapter extends BaseAdapter {
	public static final String TAG = FollowedByListAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	/**
	 * Static so the status-update callback in the static updateFollowingStatus can find entries by
	 * id; every new adapter replaces it for all instances.
	 */
	private static FollowingList mFollowingsList;
	private int mResource;

	/**
	 * Set by the constructor and read by the static helpers and dialog fragments for resources,
	 * the activity and list reloads, so none of them works before an adapter exists.
	 */
	public static FollowedByFragment mParent;

	/**
	 * Holds a row's child views. It is Serializable only so it can be put into dialog argument
	 * bundles. The views are transient, so none is carried if a bundle gets serialized.
	 */
	static class ViewHolder implements Serializable {
		private static final long serialVersionUID = 366545655L;
		transient TextView followerName;
		transient TextView avatarInitial;
		transient ImageView followerAvatar;
		transient TextView followFrom;
		transient TextView followUntil;
		transient Switch FollowingGiven;
		transient ImageView removeFollowing;
		transient LinearLayout days;
		transient LinearLayout cardListItem;
		transient TextView mon;
		transient TextView tue;
		transient TextView wed;
		transient TextView thu;
		transient TextView fri;
		transient TextView sat;
		transient TextView sun;
		public static final String serializableKey = "com.lanlevel.model.FollowingMeListAdapter.ViewHolder";
		transient View trackingColor;
		transient TextView trackingText;
	}

	/**
	 * Takes the inflater from the parent's activity and overwrites both static fields. The log
	 * call reads followings.followings directly, so a list without that inner collection fails
	 * here.
	 */
	public FollowedByListAdapter(FollowedByFragment mParent, int resource,
			FollowingList followings) {
		this.mInflater = LayoutInflater.from(mParent.getActivity());
		FollowedByListAdapter.mFollowingsList = followings;
		this.mResource = resource;
		FollowedByListAdapter.mParent = mParent;
		Log.d(TAG, "FollowingList count" + followings.followings.size());
	}
	@Override
	public int getCount() {
		// Delegates to the shared list, so the row count follows whatever list the newest adapter
		// was given.
		return mFollowingsList.getNumberOfFollowings();
	}

	@Override
	public Object getItem(int i) {
		return mFollowingsList.getFollowingAtIndex(i);
	}

    @Override
    public boolean hasStableIds() {
        // Declared stable because getItemId derives from each record's id instead of its position,
        // so an id follows its record when the list changes order.
        return true;
    }

    @Override
	public long getItemId(int i) {
		// The id comes from the record rather than the index, which is what makes the stable-id
		// claim above hold.
		return Long.valueOf(mFollowingsList.getFollowingAtIndex(i).id);
	}

	/**
	 * Works in two phases. A new row is inflated and its children and listeners are wired once.
	 * Every call, new or recycled, then clears the row and binds it to the record at this
	 * position. Position tags set here let later handlers find the row's current record.
	 */
	@SuppressLint("NewApi") 
	public View getView(final int position,  View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Read before the recycle check so the listeners created for a new row can capture it. The
		// day and time handlers look up the current record again through the days tag.
		final Following followingItem  = (Following) getItem(position);

		if (convertView == null) {
			// Inflated without a parent; the ListView attaches it after this method returns.
			convertView = mInflater.inflate(mResource, null);

			// Creates a ViewHolder and stores references to the child views

			holder = new ViewHolder();
			holder.followerName = (TextView) convertView.findViewById(R.id.follower_name);
			holder.followerAvatar = (ImageView)convertView.findViewById(R.id.drawer_memberitem_icon);
			holder.followFrom = (TextView) convertView.findViewById(R.id.dds_activefrom);
			holder.followUntil = (TextView) convertView.findViewById(R.id.dds_activeTo);
			holder.avatarInitial = (TextView) convertView.findViewById(R.id.follower_initial);
			holder.cardListItem = (LinearLayout) convertView.findViewById(R.id.card_list_item);

			holder.days = (LinearLayout) convertView.findViewById(R.id.days);
			holder.mon = (TextView) convertView.findViewById(R.id.mon);
			holder.tue = (TextView) convertView.findViewById(R.id.tue);
			holder.wed = (TextView) convertView.findViewById(R.id.wed);
			holder.thu = (TextView) convertView.findViewById(R.id.thu);
			holder.fri = (TextView) convertView.findViewById(R.id.fri);
			holder.sat = (TextView) convertView.findViewById(R.id.sat);
			holder.sun = (TextView) convertView.findViewById(R.id.sun);
			holder.trackingColor = convertView.findViewById(R.id.tracking_color);
			holder.trackingText = (TextView) convertView.findViewById(R.id.tracking_text);

			final ViewHolder itemHolder = holder;
			holder.days.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The days area opens the weekday dialog; the time fields below open the time
					// picker in "from" or "to" mode.
					displayWeekDayPicker(followingItem, itemHolder);					
				}
			});

			holder.FollowingGiven = (Switch)convertView.findViewById(R.id.switchPermissionGiven);
			// This also fires when setChecked runs during binding. flipFollowingSwitchControl
			// compares against the stored state and ignores such calls.
			holder.FollowingGiven.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					flipFollowingSwitchControl(buttonView,isChecked, itemHolder);

				}
			});

			holder.removeFollowing = (ImageView)convertView.findViewById(R.id.remove_permission);
			holder.removeFollowing.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					displayRemoveFollowingDialog(followingItem);				
				}
			});

			holder.followFrom.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					displayFromTimePicker(followingItem, itemHolder);
				}
			});

			holder.followUntil.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					displayToTimePicker(followingItem, itemHolder);
				}
			});

			// The holder is kept on the row so a recycled row skips every findViewById call.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	

		// flipFollowingSwitchControl reads this tag to find the record behind the switch.
		holder.FollowingGiven.setTag(position);

		// Set all views to null so we don't see the wrong information when user 
		// scrolls by.

		holder.followerName.setText(null);
		holder.followerName.setTag(position);
		holder.followerAvatar.setImageResource(android.R.color.transparent);
		holder.followFrom.setText(null);
		holder.followFrom.setTag(position);
		holder.followUntil.setText(null);
		holder.followUntil.setTag(position);
		holder.avatarInitial.setText(null);
		holder.avatarInitial.setVisibility(View.GONE);
		holder.trackingText.setTag(position);
		holder.trackingText.setText(null);    	
		((GradientDrawable)holder.trackingColor.getBackground()).setColor(Color.TRANSPARENT);

		// setBackground exists only from Jelly Bean; older devices use setBackgroundDrawable to
		// clear the day cells.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
			holder.mon.setBackground(null);
			holder.tue.setBackground(null);
			holder.wed.setBackground(null);
			holder.thu.setBackground(null);
			holder.fri.setBackground(null);
			holder.sat.setBackground(null);
			holder.sun.setBackground(null);
		} else {
			holder.sun.setBackgroundDrawable(null);
			holder.mon.setBackgroundDrawable(null);
			holder.tue.setBackgroundDrawable(null);
			holder.wed.setBackgroundDrawable(null);
			holder.thu.setBackgroundDrawable(null);
			holder.fri.setBackgroundDrawable(null);
			holder.sat.setBackgroundDrawable(null);
		}

		holder.mon.setTag(position);
		holder.tue.setTag(position);
		holder.wed.setTag(position);
		holder.thu.setTag(position);
		holder.fri.setTag(position);
		holder.sat.setTag(position);
		holder.sun.setTag(position);
		holder.mon.setText(null);
		holder.tue.setText(null);
		holder.wed.setText(null);
		holder.thu.setText(null);
		holder.fri.setText(null);
		holder.sat.setText(null);
		holder.sun.setText(null);

		// The time and weekday pickers read this tag to find the row's current record.
		holder.days.setTag(position);
		// Either isAccepted or a state of exactly "enable" turns the switch on. The toggle handler
		// also treats "accepted" and any state starting with "enable" as on.
		boolean given = followingItem.isAccepted() || followingItem.state.equals("enable");
		holder.FollowingGiven.setChecked(given);

		// Below Jelly Bean the card background keeps its layout default whatever the switch shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (given)
				holder.cardListItem.setBackground(mParent.getResources().getDrawable(R.drawable.group_member_list_item));
			else
				holder.cardListItem.setBackground(mParent.getResources().getDrawable(R.drawable.group_member_list_item_disabled));
		}
		// Recomputed on every bind because whether following is allowed depends on the record's
		// current times, days and state.
		FollowedByListAdapter.displayTrackingColor(holder, followingItem);

		// With null weekdays the day cells keep the blank text and empty background set during the
		// reset above.
		if (followingItem.weekdays != null)
		{
			FollowedByListAdapter.displayActiveDays(holder, followingItem);    		
		}

		holder.followerName.setText(UIUtil.followedUserName(followingItem.follower));

		//check if a valid photo url is available
		String photoURL = followingItem.follower.avatar;
		// Only a non-empty, valid URL goes to the image loader; anything else shows a coloured
		// circle with the name's first letter.
		if (photoURL != null && photoURL.length() >0 && URLUtil.isValidUrl(photoURL))
		{
			//set the background transparent
			holder.followerAvatar.setImageResource(android.R.color.transparent);
			try
			{
				// No memory caching is used, the stock avatar replaces an empty URI or a failed
				// load, and corners are rounded with radius 75.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.showImageForEmptyUri(R.drawable.avatar)
				.showImageOnFail(R.drawable.avatar)
				.displayer(new RoundedBitmapDisplayer(75))
				.build();
				ImageLoader.getInstance().displayImage(photoURL, holder.followerAvatar, options);
			}
			catch (Exception ex){
				holder.followerAvatar.setImageResource(R.drawable.avatar);    			
			}              
		}
		else
		{
			try {
				((GradientDrawable)holder.followerAvatar.getBackground()).setColor(Color.parseColor("#a3a0bb"));
				// Takes the first character of the display name, upper-cased in the default
				// locale; "anna" shows "A". A null name or bad colour falls back to the stock
				// avatar.
				holder.avatarInitial.setText(UIUtil.followedUserName(followingItem.follower).subSequence(0, 1).toString().toUpperCase(Locale.getDefault()));
				holder.avatarInitial.setVisibility(View.VISIBLE);  
			} catch(IllegalArgumentException iae){
				holder.followerAvatar.setImageResource(R.drawable.avatar);
			} catch(NullPointerException npe){
				holder.followerAvatar.setImageResource(R.drawable.avatar);
			}
		}

		// A value with at most two parts is shown as is. Otherwise only hours and minutes are
		// kept, so "08:30:00" shows "08:30".
		String[] arrFrom = followingItem.follow_from.split(":");
		if (arrFrom.length<=2)
			holder.followFrom.setText(Html.fromHtml("<u>" + followingItem.follow_from + "</u>"));
		else
			holder.followFrom.setText(Html.fromHtml("<u>" + arrFrom[0] + ":" + arrFrom[1] + "</u>"));

		// Same trimming as for the start time: "17:00:00" shows "17:00", while "17:00" is shown as
		// given.
		String[] arrTo = followingItem.follow_to.split(":");
		if (arrTo.length<=2)
			holder.followUntil.setText(Html.fromHtml("<u>" + followingItem.follow_to + "</u>"));
		else
			holder.followUntil.setText(Html.fromHtml("<u>" + arrTo[0] + ":" + arrTo[1] + "</u>"));

		// Set again on every bind so the listener captures this position's record; the one set at
		// inflation holds the record the row first showed.
		holder.removeFollowing.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				displayRemoveFollowingDialog(followingItem);				
			}
		});
		return convertView;
	}


	/**
	 * Finds the record through the switch's position tag, then acts only when the switch disagrees
	 * with the stored state. Example: state "disable" and now checked matches none of the ignore
	 * cases, so state becomes "enable". The tracking colour is redrawn, the status is saved and
	 * sent, and the card background changes. State "enabled" while checked is ignored.
	 */
	@SuppressLint("NewApi") 
	private void flipFollowingSwitchControl(CompoundButton buttonView,
			boolean isChecked, ViewHolder holder) {
		try
		{
			int getPosition = (Integer) buttonView.getTag();
			Following followingItem2 = (Following) getItem(getPosition);

			// Checked with "accepted", "enable" or "enabled", or unchecked with any other state,
			// means nothing changed. This also absorbs the callback from setChecked during
			// binding.
			if ((followingItem2.state.equals("accepted") && buttonView.isChecked())
					|| (followingItem2.state.startsWith("enable") && buttonView.isChecked())
					|| (!followingItem2.state.equals("accepted") && !followingItem2.state.startsWith("enable") && !buttonView.isChecked()))
			{
				//Ignore this call. The state is already set to what it is asked for (above)

			}
			else
			{
				// Only "enable" or "disable" is written here, whatever the earlier state was.
				followingItem2.state = buttonView.isChecked() ? "enable" : "disable";
				displayTrackingColor(holder, followingItem2);
				// Sent before the card background changes; the request runs asynchronously and its
				// result only updates the shared list.
				updateFollowingStatus(followingItem2, holder);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					if (followingItem2.state.equals("enable"))
						holder.cardListItem.setBackground(mParent.getResources().getDrawable(R.drawable.group_member_list_item));
					else
						holder.cardListItem.setBackground(mParent.getResources().getDrawable(R.drawable.group_member_list_item_disabled));
				}
			}
		}
		catch(Exception ex) {

		}
	}

	/**
	 * Only the record goes into the bundle, so the dialog's getInt("index") yields the Bundle
	 * default of 0. The fragment tag is the formatted confirmation title with the follower's name.
	 */
	private void displayRemoveFollowingDialog(Following followingItem) {
		Log.d(TAG, "removeFollowing OnClickListener");
		Bundle bundle = new Bundle();
		bundle.putSerializable("followingItem", followingItem);
		DialogFragment newFragment = new FollowedByListAdapter.confirmRemoveFollowing();
		newFragment.setArguments(bundle);
		newFragment.show(FollowedByListAdapter.mParent.getActivity().getSupportFragmentManager(), String.format(FollowedByListAdapter.mParent.getResources().getString(R.string.confirm_permission_removal_title),UIUtil.followedUserName(followingItem.follower)));
	}

	/**
	 * Ignores the captured record and uses the one at the row's days tag, since a recycled row's
	 * listeners keep the record they were created with. Parses follow_from into hour and minute
	 * for the picker's start value: "07:45:00" gives 7 and 45. Fewer than two parts, or an empty
	 * part, leaves 0:00.
	 */
	private void displayFromTimePicker(Following followingItem, ViewHolder holder) {
		int getPosition = (Integer) holder.days.getTag();
		Following followingItem2 = (Following) getItem(getPosition);

		Bundle bundle = new Bundle();
		int mHour = 0;
		int mMinute = 0;
		String[] arrFrom = followingItem2.follow_from.split(":");
		if (arrFrom != null && arrFrom.length >= 2 && !arrFrom[0].isEmpty() && !arrFrom[1].isEmpty())
		{
			mHour = Integer.valueOf(arrFrom[0]);
			mMinute = Integer.valueOf(arrFrom[1]);
		}

		bundle.putString("fromTo", "from");
		bundle.putInt("hour", mHour);
		bundle.putSerializable("followingItem", followingItem2);
		// The holder fits in the bundle because ViewHolder is Serializable; the picker later
		// writes the chosen time into its followFrom view.
		bundle.putSerializable("holder", holder);
		bundle.putInt("minute", mMinute);
		DialogFragment newFragment = new FollowedByListAdapter.TimePickerFragment();
		newFragment.setArguments(bundle);
		newFragment.show(FollowedByListAdapter.mParent.getActivity().getSupportFragmentManager(), FollowedByListAdapter.mParent.getResources().getString(R.string.from_time));
	}

	/**
	 * Mirrors the "from" picker for follow_to: "22:15" gives hour 22 and minute 15. "fromTo" is
	 * set to "to" so onTimeSet updates the until field.
	 */
	private void displayToTimePicker(Following followingItem, ViewHolder holder) {
		int getPosition = (Integer) holder.days.getTag();
		Following followingItem2 = (Following) getItem(getPosition);

		Bundle bundle = new Bundle();
		int mHour = 0;
		int mMinute = 0;
		String[] arrTo = followingItem2.follow_to.split(":");
		if (arrTo != null && arrTo.length >= 2 && !arrTo[0].isEmpty() && !arrTo[1].isEmpty())
		{
			mHour = Integer.valueOf(arrTo[0]);
			mMinute = Integer.valueOf(arrTo[1]);
		}

		bundle.putString("fromTo", "to");
		bundle.putInt("hour", mHour);
		bundle.putSerializable("followingItem", followingItem2);
		bundle.putSerializable("holder", holder);
		bundle.putInt("minute", mMinute);
		DialogFragment newFragment = new FollowedByListAdapter.TimePickerFragment();
		newFragment.setArguments(bundle);
		newFragment.show(FollowedByListAdapter.mParent.getActivity().getSupportFragmentManager(), FollowedByListAdapter.mParent.getResources().getString(R.string.to_time));
	}

	/**
	 * Passes the weekday string, the current record and the holder to WeekPicker. A null position
	 * tag unboxes to a NullPointerException, which is handled by reloading the list from the
	 * parent instead.
	 */
	private void displayWeekDayPicker(Following followingItem, ViewHolder holder) {
		try
		{
			int getPosition = (Integer) holder.days.getTag();
			Following followingItem2 = (Following) getItem(getPosition);

			Bundle bundle = new Bundle();
			bundle.putString("days", followingItem2.weekdays);
			bundle.putSerializable("followingItem", followingItem2);
			bundle.putSerializable("holder", holder);

			DialogFragment newFragment = new WeekPicker();
			newFragment.setArguments(bundle);
			newFragment.show(mParent.getActivity().getSupportFragmentManager(), mParent.getResources().getString(R.string.dow_title));
		}
		catch(NullPointerException npe)
		{
			mParent.loadFollowingListData();
		}
	}

	/**
	 * Static so the dialogs can call it without an adapter instance. When PermissionSettings
	 * allows following this record, it shows the accept colour with the "currently following"
	 * text, otherwise light grey with the "not following" text. It needs mParent to be set for the
	 * strings.
	 */
	static void displayTrackingColor(ViewHolder holder, Following followingItem) {
		if (PermissionSettings.amPermittedToFollow(followingItem))
		{
			((GradientDrawable)holder.trackingColor.getBackground()).setColor(FolrApplication.getAppContext().getResources().getColor(R.color.accept_button));
			holder.trackingText.setText(mParent.getResources().getString(R.string.currently_following));
		}
		else
		{
			((GradientDrawable)holder.trackingColor.getBackground()).setColor(FolrApplication.getAppContext().getResources().getColor(R.color.light_grey));
			holder.trackingText.setText(mParent.getResources().getString(R.string.currently_not_following));
		}
	}

	@SuppressLint("NewApi") 
	static void displayActiveDays(ViewHolder holder, Following followingItem) {
		// Checked once here instead of in each of the seven branches below.
		boolean jellyBeanAndUpwards = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			jellyBeanAndUpwards=true;
		}

		holder.mon.setText(mParent.getResources().getString(R.string.monday_short));
		holder.tue.setText(mParent.getResources().getString(R.string.tuesday_short));
		holder.wed.setText(mParent.getResources().getString(R.string.wednesday_short));
		holder.thu.setText(mParent.getResources().getString(R.string.thursday_short));
		holder.fri.setText(mParent.getResources().getString(R.string.friday_short));
		holder.sat.setText(mParent.getResources().getString(R.string.saturday_short));
		holder.sun.setText(mParent.getResources().getString(R.string.sunday_short));

		if (followingItem.weekdays.indexOf("mon") == -1) {
			if (jellyBeanAndUpwards) {
				holder.mon.setBackground(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			} else {
				holder.mon.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			}           		
		}
		else {
			if (jellyBeanAndUpwards) {
				holder.mon.setBackground(mParent.getResources().getDrawable(R.drawable.background_active_day));
			} else {
				holder.mon.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_active_day));
			}
		}

		if (followingItem.weekdays.indexOf("tue") == -1) {
			if (jellyBeanAndUpwards) {
				holder.tue.setBackground(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			} else {
				holder.tue.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			}           		
		} else {
			if (jellyBeanAndUpwards) {
				holder.tue.setBackground(mParent.getResources().getDrawable(R.drawable.background_active_day));
			} else {
				holder.tue.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_active_day));
			}
		}

		if (followingItem.weekdays.indexOf("wed") == -1) {
			if (jellyBeanAndUpwards) {
				holder.wed.setBackground(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			} else {
				holder.wed.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			}          		
		} else {
			if (jellyBeanAndUpwards) {
				holder.wed.setBackground(mParent.getResources().getDrawable(R.drawable.background_active_day));
			} else {
				holder.wed.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_active_day));
			}

		}

		if (followingItem.weekdays.indexOf("thu") == -1) {
			if (jellyBeanAndUpwards) {
				holder.thu.setBackground(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			} else {
				holder.thu.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			}
		} else {
			if (jellyBeanAndUpwards) {
				holder.thu.setBackground(mParent.getResources().getDrawable(R.drawable.background_active_day));
			} else {
				holder.thu.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_active_day));
			}
		}

		if (followingItem.weekdays.indexOf("fri") == -1) {
			if (jellyBeanAndUpwards) {
				holder.fri.setBackground(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			} else {
				holder.fri.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			}          		
		} else {
			if (jellyBeanAndUpwards) {
				holder.fri.setBackground(mParent.getResources().getDrawable(R.drawable.background_active_day));
			} else {
				holder.fri.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_active_day));
			}

		}

		if (followingItem.weekdays.indexOf("sat") == -1) {
			if (jellyBeanAndUpwards) {
				holder.sat.setBackground(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			} else {
				holder.sat.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			}
		} else {
			if (jellyBeanAndUpwards) {
				holder.sat.setBackground(mParent.getResources().getDrawable(R.drawable.background_active_day));
			} else {
				holder.sat.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_active_day));
			}
		}

		if (followingItem.weekdays.indexOf("sun") == -1) {
			if (jellyBeanAndUpwards) {
				holder.sun.setBackground(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			} else {
				holder.sun.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_inactive_day));
			}
		} else {
			if (jellyBeanAndUpwards) {
				holder.sun.setBackground(mParent.getResources().getDrawable(R.drawable.background_active_day));
			} else {
				holder.sun.setBackgroundDrawable(mParent.getResources().getDrawable(R.drawable.background_active_day));
			}
		}
	}

	/**
	 * Saves the record to the device before sending it, so the local settings hold the new state
	 * even when the request fails. On a successful update, the server's returned state is copied
	 * onto the shared-list entry with the same id. Server errors are shown through UIUtil, local
	 * failures and any exception thrown while starting the request as toasts.
	 */
	private static void updateFollowingStatus(Following followingItem, final ViewHolder holder) {
		if (followingItem!=null){
			try 
			{
				PermissionSettings.saveSingleFollowedSettingsToDevice(followingItem);
				HTTPClient.getInstance().followingsPATCH3(followingItem, Following.class, new Callback() {
					@Override
					public void onSuccess(Object object) {
						Log.d(TAG,"onSuccess updateFollowingStatus" + object.toString());                        
						if (object instanceof APIResult)
						{
							if (((APIResult)object).isFollowingUpdateSuccess())
							{
								Following f = ((APIResult)object).following;
								mFollowingsList.getFollowingAtId(f.id).state = f.state;
							}
						}                        
					}

					@Override
					public void onFailure(Object object, int status) {
						Log.d(TAG,object.toString());
						UIUtil.displayError(mParent.getActivity(), object, status);
					}

					@Override
					public void onLocalFailure(String message) {
						UIUtil.ShowToast(mParent.getActivity(), message);
					}
				});
			} catch (Exception ex) {
				UIUtil.ShowToast(mParent.getActivity(), FolrApplication.getAppContext().getResources().getString(R.string.general_error));                
			}
		}
	}

	/**
	 * Used by the time and weekday dialogs. Like updateFollowingStatus it saves locally first, but
	 * it sends through followingsPATCH and a successful reply changes nothing beyond the log line.
	 */
	static void updateFollowingDetails(Following followingItem) {
		if (followingItem!=null){
			try 
			{
				PermissionSettings.saveSingleFollowedSettingsToDevice(followingItem);
				HTTPClient.getInstance().followingsPATCH(followingItem, Following.class, new Callback() {
					@Override
					public void onSuccess(Object object) {
						Log.d(TAG,"onSuccess updateFollowingDetails" + object.toString());                        
						if (object instanceof APIResult)
						{
							if (((APIResult)object).isFollowingUpdateSuccess())
							{
							}
						}                        
					}

					@Override
					public void onFailure(Object object, int status) {
						Log.d(TAG,object.toString());
						UIUtil.displayError(mParent.getActivity(), object, status);
					}

					@Override
					public void onLocalFailure(String message) {
						UIUtil.ShowToast(mParent.getActivity(), message);
					}
				});
			} catch (Exception ex) {
				UIUtil.ShowToast(mParent.getActivity(), FolrApplication.getAppContext().getResources().getString(R.string.general_error));                
			}
		}        
	}

	/**
	 * Saves the record locally, which the confirm dialog has just reset to state "new", then
	 * deletes it on the server by id. Only a successful APIResult shows the confirmation toast and
	 * reloads the whole list through the parent. The index argument is not read.
	 */
	static void removefollowingItem(Following followingItem, final int index) {
		if (followingItem!=null){
			try 
			{
				PermissionSettings.saveSingleFollowedSettingsToDevice(followingItem);
				HTTPClient.getInstance().followingsDELETE(followingItem.id, APIResult.class, new Callback() {
					@Override
					public void onSuccess(Object object) {
						if ((object instanceof APIResult) && ((APIResult)object).isSuccess())
						{                            
							UIUtil.ShowToast(mParent.getActivity(), mParent.getResources().getString(R.string.permission_removed_successfully));
							mParent.loadFollowingListData();
						}
					}

					@Override
					public void onFailure(Object object, int status) {
						Log.d(TAG,object.toString());
						UIUtil.displayError(mParent.getActivity(), object, status);
					}

					@Override
					public void onLocalFailure(String message) {
						UIUtil.ShowToast(mParent.getActivity(), message);
					}
				});
			} catch (Exception ex) {
				UIUtil.ShowToast(mParent.getActivity(), FolrApplication.getAppContext().getResources().getString(R.string.general_error));                
			}
		}
	} 

	/**
	 * Reads its arguments in onCreateDialog into fields that onTimeSet uses later. The picker
	 * starts at the stored time and follows the device's 12- or 24-hour setting.
	 */
	public static class TimePickerFragment extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {

		private Following _followingItem;
		private ViewHolder _holder;
		/**
		 * Starts empty, so if no arguments were read onTimeSet matches neither mode and does
		 * nothing.
		 */
		private String _fromTo = "";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the stored time as the initial values for the picker
			Bundle args = getArguments();

			int hour = args.getInt("hour");
			int minute = args.getInt("minute");
			_fromTo = args.getString("fromTo");
			_followingItem = (Following)args.getSerializable("followingItem");
			_holder = (ViewHolder)args.getSerializable("holder");

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,
					DateFormat.is24HourFormat(getActivity()));
		}

		/**
		 * Writes the chosen time, formatted by UIUtil.FriendlyTime, into follow_from or follow_to,
		 * updates the matching underlined field, recomputes the tracking indicator and sends the
		 * details. A null record skips all of it.
		 */
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (_fromTo.equals("from"))
			{
				if (_followingItem!=null){
					_followingItem.follow_from = UIUtil.FriendlyTime(hourOfDay,minute);
					Log.d(TAG, _followingItem.follow_from);
					_holder.followFrom.setText(Html.fromHtml("<u>" + _followingItem.follow_from + "</u>"));
					FollowedByListAdapter.displayTrackingColor(_holder, _followingItem);
					FollowedByListAdapter.updateFollowingDetails(_followingItem);
				}
			}
			else if (_fromTo.equals("to"))
			{
				if (_followingItem!=null){
					_followingItem.follow_to = UIUtil.FriendlyTime(hourOfDay,minute);
					_holder.followUntil.setText(Html.fromHtml("<u>" + _followingItem.follow_to + "</u>"));
					FollowedByListAdapter.displayTrackingColor(_holder, _followingItem);
					FollowedByListAdapter.updateFollowingDetails(_followingItem);
				}
			}

		}

	}

	/**
	 * Builds a multi-choice list of the seven days from the record's weekday string. Toggles stay
	 * local until OK, which writes the new string back, redraws the row and sends the change.
	 */
	public static class WeekPicker extends DialogFragment {
		Following _followingItem;
		ViewHolder _holder;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle bundle = getArguments();
			String days = bundle.getString("days");

			_followingItem = (Following)bundle.getSerializable("followingItem");
			_holder = (ViewHolder)bundle.getSerializable("holder");

			// Monday is index 0 and Sunday index 6. The list's click index is written straight
			// into this array, so the list items are taken in the same order.
			final boolean[] checkedItems = new boolean[7];
			checkedItems[0] = (days.indexOf("mon")!=-1);
			checkedItems[1] = (days.indexOf("tue")!=-1);
			checkedItems[2] = (days.indexOf("wed")!=-1);
			checkedItems[3] = (days.indexOf("thu")!=-1);
			checkedItems[4] = (days.indexOf("fri")!=-1);
			checkedItems[5] = (days.indexOf("sat")!=-1);
			checkedItems[6] = (days.indexOf("sun")!=-1);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(R.string.dow_title)
			.setMultiChoiceItems(R.array.follow_me_days_of_week, checkedItems,
					new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					// Only the local array changes here; Cancel drops these toggles because
					// nothing was written to the record.
					checkedItems[which] = isChecked;
				}
			})
			// Set the action buttons
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Store the selected days as a comma separated list and push the change
					ArrayList<String> newDowsList = new ArrayList<String>();
					if (checkedItems[0]) newDowsList.add("mon");
					if (checkedItems[1]) newDowsList.add("tue");
					if (checkedItems[2]) newDowsList.add("wed");
					if (checkedItems[3]) newDowsList.add("thu");
					if (checkedItems[4]) newDowsList.add("fri");
					if (checkedItems[5]) newDowsList.add("sat");
					if (checkedItems[6]) newDowsList.add("sun");

					// ArrayList.toString gives "[mon, wed]", and stripping the brackets and the
					// space after each comma leaves "mon,wed". With no day checked the result is
					// an empty string, so every cell shows as inactive.
					_followingItem.weekdays = newDowsList.toString().replace("[", "").replace( "]", "" ).replace(", ", ",");
					// Redraw the day cells and tracking indicator before the asynchronous update,
					// so the row shows the choice at once.
					FollowedByListAdapter.displayActiveDays(_holder, _followingItem);
					FollowedByListAdapter.displayTrackingColor(_holder, _followingItem);
					FollowedByListAdapter.updateFollowingDetails(_followingItem);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog, nothing to do
				}
			});

			return builder.create();
		}
	}

	/**
	 * Asks for confirmation with the follower's name in the message. Yes sets the state to "new"
	 * on the stored record and asks removefollowingItem to delete the record from the bundle. No
	 * does nothing.
	 */
	public static class confirmRemoveFollowing extends DialogFragment {
		Following _followingItem;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Bundle bundle = getArguments();

			_followingItem = (Following)bundle.getSerializable("followingItem");
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(String.format(getResources().getString(R.string.confirm_permission_removal_title), UIUtil.followedUserName(_followingItem.follower)))
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Following followingItem = (Following)bundle.getSerializable("followingItem");
					// Never put into the bundle by displayRemoveFollowingDialog, so this reads the
					// default 0.
					int index = bundle.getInt("index");
					_followingItem.state = "new";
					FollowedByListAdapter.removefollowingItem(followingItem, index);
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User cancelled the dialog
				}
			});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

}
