/*
 * Shows Following entries as list rows and sends row actions to a delegate. The constructor and
 * updateMemberData fill a private copy of the entries that getCount and getView read, and getView
 * inflates or reuses a row for populateViewWithMember. That method resets texts and visibilities a
 * recycled row may still carry, then fills it either as an add-member row for a dummy entry or as
 * a member row with avatar, status dot, last location, battery and invitation state. Taps call
 * mDelegate when set, passing the index stored by updateExtraGroupInfo; mIsEditing decides whether
 * the delete and move buttons show.
 */
package com.lanlevel.fragmentAndAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevel.android.R;
import com.lanlevel.common.FolrApplication;
import com.lanlevel.locationpoller.PermissionSettings;
import com.lanlevel.model.Following;
import com.lanlevel.util.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class for adapting group data with member info
 */
public class FollowingListAdapter extends ArrayAdapter<Following> {
    /**
     * Callbacks the rows raise; the position arguments are mGroupPosition and the row's index in
     * mFollowingList at bind time.
     */
    public interface MemberListAdapterDelegate {
        void needsToChangeUserGroup(int mGroupPosition, int childPosition);

        void needsToShowMemberDetail(Following followingForUpdate);

        void needsToDeleteFollowing(Following followingForUpdate, int mGroupPosition, int childPosition);

        void needsToAddContactToGroupAtPosition(int groupPosition);

        void needsToDisplayGroupEditIcons();

        void needsToShowMemberEditIcons();
    }

    private int mLayoutResourceID;

    /**
     * Read only while binding, so a change shows on rows only after they are drawn again.
     */
    public boolean mIsEditing = false;

    private Context mContext;

    private ArrayList<Following> mFollowingList;

    /**
     * Index passed to every delegate callback; stays 0 until updateExtraGroupInfo sets it.
     */
    private int mGroupPosition;

    /**
     * May be null; every listener checks it before calling, so taps do nothing until it is set.
     */
    public MemberListAdapterDelegate mDelegate;

    private static final String TAG = "MemberListAdapter";

    /**
     * Read once per adapter and used to pick between setBackgroundDrawable and setBackground.
     */
    private int sdk = Build.VERSION.SDK_INT;

    public FollowingListAdapter(Context context, int layoutResourceID, ArrayList<Following> follows) {
        super(context, layoutResourceID, follows);
        this.mLayoutResourceID = layoutResourceID;
        this.mContext = context;
        // The field is always null at this point; the copy means later edits to the caller's list
        // are not seen until updateMemberData.
        if (mFollowingList == null) {
            mFollowingList = new ArrayList<Following>();
        }
        mFollowingList.clear();
        mFollowingList.addAll(follows);
    }

    public void updateExtraGroupInfo(int groupPosition) {
        this.mGroupPosition = groupPosition;
    }

    /**
     * Replaces the rows' data but does not notify the list, so notifyDataSetChanged is needed
     * before rows redraw.
     */
    public void updateMemberData(ArrayList<Following> follows) {
        if (mFollowingList == null) {
            mFollowingList = new ArrayList<Following>();
        }
        mFollowingList.clear();
        mFollowingList.addAll(follows);
    }

    @Override
    public int getCount() {
        return mFollowingList == null ? 0 : mFollowingList.size();
    }

    @Override
    public View getView(int childPosition, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The cast requires the adapter to be built with an Activity context; any other
            // Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // Passing the parent with attachToRoot false gives the row its parent's layout params
            // without adding it to the parent.
            row = inflater.inflate(mLayoutResourceID, parent, false);
        }

        Following child = mFollowingList.get(childPosition);

        populateViewWithMember(row, child, childPosition);
        return row;
    }

    @SuppressLint("NewApi")
    private void populateViewWithMember(View row, final Following child, final int childPosition) {

        TextView txtTitle = (TextView) row.findViewById(R.id.drawer_item_text);
        ImageView avatar = (ImageView) row.findViewById(R.id.drawer_memberitem_icon);
        View tracking_color = row.findViewById(R.id.tracking_color);
        TextView txtAddress = (TextView) row.findViewById(R.id.drawer_item_address);
        TextView txtAge = (TextView) row.findViewById(R.id.drawer_item_updated);
        TextView txtAge2 = (TextView) row.findViewById(R.id.drawer_item_updated2);

        TextView txtInvited = (TextView) row.findViewById(R.id.drawer_item_invited);

        TextView txtMemberInitial = (TextView) row.findViewById(R.id.member_initial);

        TextView txtDeleteInvite = (TextView) row.findViewById(R.id.delete_item_invited);

        TextView txtPercentage = (TextView) row.findViewById(R.id.percentage);
        LinearLayout battery_parent = (LinearLayout) row.findViewById(R.id.battery_parent);
        LinearLayout battery = (LinearLayout) row.findViewById(R.id.battery);

        // Rows are recycled, so texts, the initial letter, the cancel-invite label and the battery
        // from a previous entry are cleared before either branch runs.
        txtTitle.setVisibility(View.VISIBLE);
        txtMemberInitial.setVisibility(View.GONE);
        txtTitle.setText(null);
        txtAddress.setText(null);
        txtAge.setText(null);
        txtAge2.setText(null);
        txtInvited.setText(null);
        txtMemberInitial.setText(null);
        txtDeleteInvite.setText(null);
        txtPercentage.setText(null);
        txtDeleteInvite.setVisibility(View.GONE);

        battery_parent.setVisibility(View.GONE);

        // Clears any avatar image a previous bind or the image loader left on this view.
        avatar.setImageResource(android.R.color.transparent);

        // A dummy entry is the add-member row: only the avatar icon and the centered prompt stay
        // visible.
        if (child.isDummy()) {
            avatar.setImageResource(R.drawable.ic_add_group_member);
            txtInvited.setVisibility(View.GONE);
            txtDeleteInvite.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);
            txtAge.setVisibility(View.GONE);
            txtAge2.setVisibility(View.GONE);
            tracking_color.setVisibility(View.GONE);
            txtAddress.setText(mContext.getResources().getString(R.string.add_group_member));
            txtAddress.setVisibility(View.VISIBLE);
            // Center text!
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            txtAddress.setLayoutParams(params);
            txtAge.setVisibility(View.GONE);
            txtAge2.setVisibility(View.GONE);
            // The delete and move buttons are hidden because a recycled member row may have shown
            // them.
            ImageView memberDeleteButton = (ImageView) row.findViewById(R.id.member_delete_button);

            memberDeleteButton.setVisibility(View.GONE);

            ImageView member_move_button = (ImageView) row.findViewById(R.id.member_move_button);

            member_move_button.setVisibility(View.GONE);

            // Both the avatar and the whole row open the add-contact flow for this adapter's group
            // index.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        mDelegate.needsToAddContactToGroupAtPosition(mGroupPosition);
                    }
                }
            });

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        mDelegate.needsToAddContactToGroupAtPosition(mGroupPosition);
                    }
                }
            });

        } else {
            // Undoes what the add-member row set on a recycled view
            avatar.setOnClickListener(null);
            // setOnClickListener made the avatar clickable, so clickability is cleared too;
            // otherwise the avatar would still take taps on a member row.
            avatar.setClickable(false);
            // Restores wrap-content height, replacing the full-size centered params the add-member
            // branch may have set on this view.
            txtAddress.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            String usersName = UIUtil.followedUserName(child.followed);
            txtTitle.setText(usersName);

            String photoURL = child.followed.avatar;

            // Only a non-empty, valid URL goes to the image loader; otherwise the row shows the
            // first letter of the name.
            if ((photoURL != null) && (photoURL.length() > 0) && URLUtil.isValidUrl(photoURL)) {

                try {
                    // Cached in memory, the default avatar for an empty or failed load, and
                    // corners rounded with radius 75.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                            .showImageForEmptyUri(R.drawable.avatar)
                            .showImageOnFail(R.drawable.avatar)
                            .displayer(new RoundedBitmapDisplayer(75))
                            .build();
                    ImageLoader.getInstance().displayImage(photoURL, avatar, options);
                } catch (Exception e) {
                    avatar.setImageResource(R.drawable.avatar);
                }

            }
            else{
                try{
                    ((GradientDrawable) avatar.getBackground()).setColor(Color.parseColor("#a3a0bb"));
                    txtMemberInitial.setText(usersName.subSequence(0,1).toString().toUpperCase(Locale.getDefault()));
                    txtMemberInitial.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    avatar.setImageResource(R.drawable.avatar);
                }

            }

            // Status dot: green when online, red when offline, grey otherwise
            ((GradientDrawable) tracking_color.getBackground()).setColor(Color.TRANSPARENT);
            // The comparison ignores case, so "Online" and "ONLINE" also get the green dot; a null
            // state falls to grey.
            if ((child.followed.state != null) && (child.followed.state.toLowerCase(Locale.ENGLISH).equals("online"))) {
                ((GradientDrawable) tracking_color.getBackground()).setColor(FolrApplication.getAppContext()
                        .getResources().getColor(R.color.accept_button));

            } else if ((child.followed.state != null)
                    && (child.followed.state.toLowerCase(Locale.ENGLISH).equals("offline"))) {
                ((GradientDrawable) tracking_color.getBackground()).setColor(FolrApplication.getAppContext()
                        .getResources().getColor(R.color.dark_red));

            } else {
                ((GradientDrawable) tracking_color.getBackground()).setColor(FolrApplication.getAppContext()
                        .getResources().getColor(R.color.light_grey));

            }

            // Shown for every member here; the pending and rejected branches below hide it again.
            tracking_color.setVisibility(View.VISIBLE);

            // With a last location the row shows the address, age and accuracy, and hides the
            // invitation line.
            if (child.last_location != null) {
                txtAddress.setText(mContext.getResources().getString(R.string.was_at) + " " + child.last_location.address);
                txtAge.setText(String.format(mContext.getResources().getString(R.string.ago),
                        child.last_location.capturedAtAge()));
                // accuracy is held as a string and parsed with Float.valueOf both here and for the
                // threshold below.
                txtAge2.setText(UIUtil.friendlyAccuracy(Float.valueOf(child.last_location.accuracy)));

                // Above 1000 the accuracy text gets the inaccurate color; for example "1500" does,
                // "300" does not. Otherwise txtAge's colors are copied to undo a tint left on a
                // recycled row.
                if (Float.valueOf(child.last_location.accuracy) > 1000) {
                    txtAge2.setTextColor(mContext.getResources().getColor(R.color.inaccurate));
                } else {
                    txtAge2.setTextColor(txtAge.getTextColors());
                }

                txtAddress.setVisibility(View.VISIBLE);
                txtAge.setVisibility(View.VISIBLE);
                txtAge2.setVisibility(View.VISIBLE);
                txtInvited.setVisibility(View.GONE);

                // Draw a battery icon filled according to the reported level
                try {
                    if ((child.last_location.battery_level != null) && (UIUtil.isNumeric(child.last_location.battery_level))) {
                        Float level = Float.valueOf(child.last_location.battery_level);

                        // Draws the battery into a fresh 60 by 100 bitmap each bind: an outline
                        // and cap in stroke style, then a filled level bar.
                        Bitmap bg = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(bg);
                        Paint paint = new Paint();
                        paint.setColor(mContext.getResources().getColor(R.color.folr_new_purple));
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(0, 90, 25, 6, paint);
                        canvas.drawRect(7, 0, 18, 6, paint);
                        // Fill color steps at 50 and 25: 50 or more, 25 to 49.99, and below 25
                        // each get their own color.
                        if (level >= 50) {
                            paint.setColor(Color.parseColor("#67c683"));
                        } else if (level >= 25) {
                            paint.setColor(Color.parseColor("#f9b067"));
                        } else {
                            paint.setColor(Color.parseColor("#eb6769"));
                        }
                        paint.setStyle(Paint.Style.FILL);
                        // The bar rises from y=87 by 0.78 pixels per percent: level 100 reaches
                        // y=9 (78 pixels high), level 50 reaches y=48.
                        canvas.drawRect(3, 87, 23, (float) (87 - 0.78 * level), paint);
                        Drawable d = new BitmapDrawable(mContext.getResources(), bg);
                        // setBackground exists only from API 16, so older devices use
                        // setBackgroundDrawable.
                        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            battery.setBackgroundDrawable(d);
                        } else {
                            battery.setBackground(d);
                        }
                        // Rounded to a whole percent: 73.6 shows "74%".
                        txtPercentage.setText(Math.round(level) + "%");
                        battery_parent.setVisibility(View.VISIBLE);
                    } else {
                        // A missing or non-numeric level clears the drawable and hides the battery
                        // group.
                        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            battery.setBackgroundDrawable(null);
                        } else {
                            battery.setBackground(null);
                        }
                        txtPercentage.setText(null);
                        battery_parent.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    txtPercentage.setText(null);
                    battery_parent.setVisibility(View.GONE);
                }
            } else {
                // Without a location the state line explains why. The checks run in order:
                // "offline", then "deleted" (both case-sensitive), then no follow permission (same
                // text as offline), else no reading yet.
                txtAddress.setVisibility(View.GONE);
                txtAge.setVisibility(View.GONE);
                txtAge2.setVisibility(View.GONE);

                if ("offline".equals(child.followed.state)) {
                    txtInvited.setText(mContext.getResources().getString(R.string.no_location_state_offline));
                } else if ("deleted".equals(child.followed.state)) {
                    txtInvited.setText(mContext.getResources().getString(R.string.no_location_state_deleted));
                } else if (!PermissionSettings.amPermittedToFollow(child)) {
                    txtInvited.setText(mContext.getResources().getString(R.string.no_location_state_offline));
                } else {
                    txtInvited.setText(mContext.getResources().getString(R.string.no_location_reading));
                }
                // no last location
                txtInvited.setVisibility(View.VISIBLE);
            }

            // Checked after the location branch, so pending and rejected text overrides the state
            // or location line set above and hides the status dot.
            if (child.isNew()) {
                // pending status
                txtInvited.setText(mContext.getResources().getString(R.string.invited));
                txtInvited.setVisibility(View.VISIBLE);

                txtDeleteInvite.setVisibility(View.VISIBLE);
                txtDeleteInvite.setText(mContext.getResources().getString(R.string.cancel_invitation));
                tracking_color.setVisibility(View.GONE);

                // Cancelling an invitation uses the same delete callback as the delete button,
                // with this entry and its positions.
                txtDeleteInvite.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mDelegate != null) {
                            mDelegate.needsToDeleteFollowing(child, mGroupPosition, childPosition);
                        }
                    }
                });
            } else if (child.isRejected()) {
                // rejected status of permission
                Log.d(TAG, "no_permission");
                txtInvited.setText(mContext.getResources().getString(R.string.no_permission));
                txtInvited.setVisibility(View.VISIBLE);
                tracking_color.setVisibility(View.GONE);
            }

            // Set on every bind so the listener holds this row's current entry, not the one a
            // recycled row showed before.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        mDelegate.needsToShowMemberDetail(child);
                    }
                }
            });

            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mDelegate != null) {
                        mDelegate.needsToDisplayGroupEditIcons();
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            ImageView memberDeleteButton = (ImageView) row.findViewById(R.id.member_delete_button);
            // Made visible again after the add-member branch may have hidden it on this recycled
            // view; whether it shows is decided by its parent below.
            memberDeleteButton.setVisibility(View.VISIBLE);
            memberDeleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        mDelegate.needsToDeleteFollowing(child, mGroupPosition, childPosition);
                    }
                }
            });

            ImageView member_move_button = (ImageView) row.findViewById(R.id.member_move_button);
            member_move_button.setVisibility(View.VISIBLE);
            // Moving passes only the group index and row index, not the entry itself.
            member_move_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        mDelegate.needsToChangeUserGroup(mGroupPosition, childPosition);
                    }
                }
            });

            // Edit mode toggles the buttons' parent containers; the buttons themselves are always
            // set visible above.
            if (mIsEditing) {
                row.findViewById(R.id.member_delete_button_parent).setVisibility(View.VISIBLE);
                row.findViewById(R.id.member_move_button_parent).setVisibility(View.VISIBLE);
            } else {
                row.findViewById(R.id.member_delete_button_parent).setVisibility(View.GONE);
                row.findViewById(R.id.member_move_button_parent).setVisibility(View.GONE);
            }
        }
    }
}
