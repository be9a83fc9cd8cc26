/*
 * List adapter that turns a LocationList into history rows for HistoryFragment. Each row shows a
 * numbered time span and either an untracked gap or an address with stay, speed, accuracy and
 * battery details. Tapping a tracked row moves the parent's timeline seek bar to that entry,
 * places a numbered marker on the map fragment and hides the list.
 */
package com.lanlevel.fragmentAndAdapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevel.android.R;
import com.lanlevel.common.FolrApplication;
import com.lanlevel.model.LocationList;
import com.lanlevel.model.LocationLog;
import com.lanlevel.util.UIUtil;

import java.util.Date;

public class LocationHistoryListAdapter extends BaseAdapter {

    public static final String TAG = LocationHistoryListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private int mResource;
    /**
     * This field is static, so every adapter instance shares one list, and constructing a new
     * adapter replaces the data for any older instance too.
     */
    private static LocationList mLocationList;
    /**
     * Static and shared like the list. The click handlers reach the parent's seek bar, timeline
     * and current index through this field.
     */
    public static HistoryFragment mParent;
    public static FolrMapFragment mMapFragment;
    /**
     * The platform level, read once per adapter, decides below whether setBackground or the older
     * setBackgroundDrawable is used.
     */
    private int sdk = android.os.Build.VERSION.SDK_INT;

    public LocationHistoryListAdapter(HistoryFragment parent, int resource, LocationList list, FolrMapFragment mapFragment) {
        mInflater = LayoutInflater.from(parent.getActivity());
        mLocationList = list;
        mResource = resource;
        mParent = parent;
        mMapFragment = mapFragment;
    }

    public int getCount() {
        // The row count comes straight from the shared list, so any change to that list shows up
        // when the adapter is next asked for its size.
        return mLocationList.getSize();
    }

    public Object getItem(int position) {
        return mLocationList.getLocationAtIndex(position);
    }

    /**
     * The row position doubles as the id, so ids are not stable when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
	public View getView(final int position, View convertView, final ViewGroup parent) {
        final LocationLog locationItem = (LocationLog) getItem(position);
        ViewHolder holder;

        // A recycled row is reused as is. Every view that a branch below may hide or recolour is
        // therefore set again on each call, so no values leak in from the previous item.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
        }

        // A fresh holder is filled with findViewById on every call. It is not stored as a tag on
        // the row, so it only groups the lookups for this call.
        holder = new ViewHolder();
        holder.history_date_time = (TextView) convertView.findViewById(R.id.history_date_time);
        holder.history_address = (TextView) convertView.findViewById(R.id.history_address);
        holder.history_updated = (TextView) convertView.findViewById(R.id.history_updated);
        holder.history_updated2 = (TextView) convertView.findViewById(R.id.history_updated2);
        holder.history_color = convertView.findViewById(R.id.history_color);
        holder.percentage = (TextView) convertView.findViewById(R.id.percentage);
        holder.battery_parent = (LinearLayout) convertView.findViewById(R.id.battery_parent);
        holder.battery = (LinearLayout) convertView.findViewById(R.id.battery);

        // duration is treated as minutes. The end time below adds duration × 60000 ms, and nonzero
        // values show as a stay length.
        long timeDifference = locationItem.duration;

        // The label is 1-based. For example, position 0 with duration 30 reads "1) ", followed by
        // a span from capturedAt to 1,800,000 ms later.
        holder.history_date_time.setText((position + 1) + ") "
                + UIUtil.FriendlyFromToDate(locationItem.capturedAtParsed(),
                    new Date(locationItem.capturedAtParsed().getTime() + (locationItem.duration * 60000)) ) );

        // A user_id of "-1" marks an untracked gap. The row gets a dark red marker, the untracked
        // text with the gap's length, and no accuracy or battery details.
        if( locationItem.user_id.equals("-1")) {
            ((GradientDrawable)holder.history_color.getBackground()).setColor(FolrApplication.getAppContext().getResources().getColor(R.color.dark_red));

            holder.history_address.setText( parent.getResources().getString(R.string.untracked)
                + " (" + UIUtil.FriendlyAge(timeDifference) + ")" );

            holder.history_updated.setVisibility(View.GONE);
            holder.history_updated2.setVisibility(View.GONE);
            holder.battery_parent.setVisibility(View.GONE);
        } else {

	        ((GradientDrawable)holder.history_color.getBackground()).setColor(FolrApplication.getAppContext().getResources().getColor(R.color.accept_button));

            holder.history_address.setText( parent.getResources().getString(R.string.was_at)
                + " " + locationItem.address );

            // Only one status line is shown, in this order: a positive stay length first, then "in
            // transit" when the speed parses and is at least 6, otherwise the line is hidden.
            if( timeDifference > 0 ) {
                holder.history_updated.setText(UIUtil.FriendlyAge(locationItem.duration));
                holder.history_updated.setVisibility(View.VISIBLE);
            } else if (UIUtil.isNumeric(locationItem.speed) && Float.valueOf(locationItem.speed) >= 6.0F ) {
                holder.history_updated.setText( mParent.getResources().getString(R.string.in_transit) );
                holder.history_updated.setVisibility(View.VISIBLE);
            } else {
                holder.history_updated.setText("");
                holder.history_updated.setVisibility(View.GONE);
            }

            // Accuracy only shows when it is numeric. Values above 1000 use the inaccurate colour,
            // and anything up to 1000 uses the normal purple.
            if( UIUtil.isNumeric(locationItem.accuracy) ) {
                holder.history_updated2.setText(UIUtil.friendlyAccuracy( Float.valueOf(locationItem.accuracy)) );
                if( Float.valueOf(locationItem.accuracy) > 1000.0F )
                    holder.history_updated2.setTextColor(mParent.getResources().getColor(R.color.inaccurate));
                else
                    holder.history_updated2.setTextColor(mParent.getResources().getColor(R.color.folr_new_purple));

                holder.history_updated2.setVisibility(View.VISIBLE);
            } else {
                holder.history_updated2.setText("");
                holder.history_updated2.setVisibility(View.GONE);
            }

            try {
                // The null check runs before isNumeric, so a missing level takes the hide branch
                // rather than reaching the parse.
                if( locationItem.battery_level != null && UIUtil.isNumeric(locationItem.battery_level)) {
                    Float level = Float.valueOf(locationItem.battery_level);

                    // A 60×100 bitmap is drawn for each row. The body outline spans x 0–25 between
                    // y 6 and 90, and the terminal spans x 7–18 above it, from y 0 to 6.
                    Bitmap bg = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bg);

                    Paint paint = new Paint();
                    paint.setColor(mParent.getResources().getColor(R.color.folr_new_purple));
                    paint.setStyle(Paint.Style.STROKE);

                    // battery body outline and terminal
                    canvas.drawRect(0, 90, 25, 6, paint);
                    canvas.drawRect(7, 0, 18, 6, paint);

                    // There are three fill bands: 50 and above, 25 up to 50, and below 25. A level
                    // of exactly 25 takes the middle colour.
                    if( level >= 50 ) {
                        paint.setColor(Color.parseColor("#67c683"));
                    } else if( level >= 25 ) {
                        paint.setColor(Color.parseColor("#f9b067"));
                    } else {
                        paint.setColor(Color.parseColor("#eb6769"));
                    }

                    // fill height proportional to the battery level
                    paint.setStyle(Paint.Style.FILL);
                    // The fill rises from y 87 by 0.78 px per percent. Level 100 reaches y 9 and
                    // level 50 reaches y 48, so 78 px is the full gauge.
                    canvas.drawRect(3,87, 23,(float) (87.0 - 0.78*level) , paint);

                    BitmapDrawable draw = new BitmapDrawable(mParent.getResources(), bg);
                    // setBackground only exists from JELLY_BEAN, so older platforms use the
                    // deprecated setBackgroundDrawable.
                    if( sdk < Build.VERSION_CODES.JELLY_BEAN)
                    	holder.battery.setBackgroundDrawable(draw);
                    else
                    	holder.battery.setBackground(draw);
                    holder.percentage.setText( Math.round(level) + "%" );
                    holder.battery_parent.setVisibility(View.VISIBLE);
                } else {
                	// The background is cleared here so that a recycled row does not keep the
                	// previous item's battery drawing.
                	if( sdk < Build.VERSION_CODES.JELLY_BEAN)
                		holder.battery.setBackgroundDrawable(null);
                	else
                		holder.battery.setBackground(null);
                    holder.percentage.setText(null);
                    holder.battery_parent.setVisibility(View.GONE);
                }
            } catch( Exception e ) {
                holder.percentage.setText(null);
                holder.battery_parent.setVisibility(View.GONE);
            }
        }


        // A new listener is set on every bind, so a recycled row always acts on the item and
        // position it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Untracked gaps ignore taps, because they have no location to show on the map.
                if(! locationItem.user_id.equals("-1")) {
                    //Location timeLine full scale = 0.0 - 1.0
                    float scale = mParent.mTimeLine.scaleFromIndex(position);

                    //set seekbar progress
                    int progress = (int)( mParent.mSeekBar.getMax() * scale);
                    // The timeline scale of 0.0–1.0 is mapped onto the seek bar's range. For
                    // example, a max of 1000 and a scale of 0.25 give progress 250.
                    mParent.mSeekBar.setProgress( progress );

                    mParent._currentHistoryIndex = position;

                    // The marker number matches the 1-based label shown in the row.
                    mMapFragment.addMarkerWithLocationLogInfo(locationItem, true, position + 1);
                    mParent.showHideHistoryList(false);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's views for a single getView call.
     */
    static class ViewHolder {
        TextView history_date_time;
        TextView history_address;
        TextView history_updated;
        TextView history_updated2;
        TextView percentage;
        View history_color;
        LinearLayout battery_parent;
        LinearLayout battery;
        RelativeLayout history_downup;
    }

}
