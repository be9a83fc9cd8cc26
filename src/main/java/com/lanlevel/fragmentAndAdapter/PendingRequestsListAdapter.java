/*
 * List adapter for pending follow requests in FollowedByFragment. Each row shows the requester's
 * name, phone number and either a loaded avatar or a coloured initial. Its accept and reject
 * buttons set the item's state and hand the item back to the parent fragment, which does the
 * update or the deletion.
 */
package com.lanlevel.fragmentAndAdapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevel.android.R;
import com.lanlevel.model.Following;
import com.lanlevel.model.FollowingList;
import com.lanlevel.util.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.util.Locale;

public class PendingRequestsListAdapter extends BaseAdapter {

    public static final String TAG = PendingRequestsListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private int mResource;
    private FollowingList mFollowingsList;
    /**
     * The accept and reject buttons call back into this parent fragment with the changed item.
     */
    public FollowedByFragment mParent;

    public PendingRequestsListAdapter(FollowedByFragment parent, int resource, FollowingList list) {
        mInflater = LayoutInflater.from(parent.getActivity());
        mFollowingsList = list;
        mResource = resource;
        mParent = parent;
    }

    public int getCount() {
        // The row count and the items are read straight from the FollowingList passed in, so the
        // adapter keeps no copy of its own.
        return mFollowingsList.getNumberOfFollowings();
    }

    public Object getItem(int position) {
        return mFollowingsList.getFollowingAtIndex(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Following followingItem = (Following) getItem(position);
        ViewHolder holder;

        // Recycled rows are reused, so the resets below clear the text, the initial and the image
        // left over from whichever item the row showed before.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
        }

        holder = new ViewHolder();
        holder.followerName = (TextView) convertView.findViewById(R.id.follower_name);
        holder.followerEmail = (TextView) convertView.findViewById(R.id.follower_email_address);
        holder.followerAvatar = (ImageView) convertView.findViewById(R.id.memberitem_icon);
        holder.avatarInitial = (TextView) convertView.findViewById(R.id.follower_initial);
        holder.accept = (Button) convertView.findViewById(R.id.dds_accept);
        holder.reject = (Button) convertView.findViewById(R.id.dds_reject);

        // These resets run before the fill so that a branch which skips a view still leaves it
        // blank. The avatar initial stays hidden unless the no-photo branch shows it.
        holder.followerName.setText(null);
        holder.avatarInitial.setText(null);
        holder.avatarInitial.setVisibility(View.GONE);
        holder.followerAvatar.setImageResource(android.R.color.transparent);
        holder.followerEmail.setText(null);

        holder.followerName.setText(UIUtil.followedUserName(followingItem.follower));
        // The contact line is filled from the follower's phone number.
        holder.followerEmail.setText(followingItem.follower.phone_number);
        String photoURL = followingItem.follower.avatar;

        // Only a non-empty, valid URL goes to the image loader. Any other value falls through to
        // the coloured initial instead.
        if (photoURL != null && photoURL.length() > 0 && URLUtil.isValidUrl(photoURL)) {
            holder.followerAvatar.setImageResource(android.R.color.transparent);
            try {
                // The loaded images are cached in memory and drawn with a corner radius of 75. The
                // default avatar is shown for an empty URI and for a failed load.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.avatar)
                .showImageOnFail(R.drawable.avatar)
                .displayer(new RoundedBitmapDisplayer(75))
                .build();
                ImageLoader.getInstance().displayImage(photoURL, holder.followerAvatar, options);
            } catch (Exception ex) {
                holder.followerAvatar.setImageResource(R.drawable.avatar);
            }
        } else {
            // Without a photo, the avatar background is tinted and the first character of the
            // display name is shown upper-cased in the default locale. For example, "maria" shows
            // "M".
            try {
                ((GradientDrawable)holder.followerAvatar.getBackground()).setColor(
                    Color.parseColor("#a3a0bb"));
                holder.avatarInitial.setText(UIUtil.followedUserName(followingItem.follower)
                    .subSequence(0, 1).toString().toUpperCase(Locale.getDefault()));
                holder.avatarInitial.setVisibility(View.VISIBLE);
            } catch (IllegalArgumentException | NullPointerException ex) {
                holder.followerAvatar.setImageResource(R.drawable.avatar);
            }
        }

        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is set on the shared item before the parent is called, so
                // updateFollowingStatus receives the item already marked "accept".
                followingItem.state = "accept";
                mParent.updateFollowingStatus(followingItem);
            }
        });

        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is set to "reject" first, and then the parent is asked to delete the
                // following.
                followingItem.state = "reject";
                mParent.deleteFollowing(followingItem);
            }
        });

        return convertView;
    }

    /**
     * Groups the row's views for one getView call. The class is Serializable with a fixed
     * serialVersionUID and a key string, but getView builds a fresh instance on each call and does
     * not store it.
     */
    static class ViewHolder implements Serializable {
        private static final long serialVersionUID = 366543755L;
        public static final String serializableKey = "com.lanlevel.model.PendingRequestsListAdapter.ViewHolder";
        TextView followerName;
        TextView followerEmail;
        ImageView followerAvatar;
        TextView avatarInitial;
        Button accept;
        Button reject;
    }

}
