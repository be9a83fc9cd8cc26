/*
 * Feeds one fragment per group to a ViewPager, with the group name as the page title and a fixed
 * group icon. updateGroupList swaps in new data and edit mode. After that, getItemPosition updates
 * each live fragment in place when its index still exists, or drops it when it does not. getCount
 * and getItem report nothing until a group list is set.
 */
package com.lanlevel.fragmentAndAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.View;

import com.lanlevel.android.R;
import com.lanlevel.model.Group;
import com.lanlevel.model.GroupList;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.Vector;

public class FollowingPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
    private Context mContext;

    private Vector<View> pages;

    private GroupList mGroupList;

    public GroupsFragment.GroupFragmentDelegate mGroupFragmentDelegate;

    private boolean mIsEditing = false;

    private static final String TAG = "FollowingPagerAdapter";

    public FollowingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return mGroupList != null ? mGroupList.getNumberOfGroups() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // Each new fragment gets the group, its index, the shared delegate and the edit mode in
        // force when it is created.
        return mGroupList == null ? null : GroupsFragment.newInstance(mGroupList.getGroupAtIndex(position),
                position, mGroupFragmentDelegate, mIsEditing);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        if (mGroupList == null) {
            title = "";
        } else {
            Group g = mGroupList.getGroupAtIndex(position);
            if (g != null) {
                // Named groups get a leading space; an unnamed slot gets a one-based label, so
                // index 0 becomes "Group 1".
                title += " " + g.name;
            } else {
                title = "Group " + (position + 1);
            }
        }
        return title;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.avatar_group;
    }

    /**
     * Only stores the data; the pager redraws after notifyDataSetChanged, which calls
     * getItemPosition for each live fragment.
     */
    public void updateGroupList(GroupList mGroupList, boolean isEditing) {
        Log.d(TAG, "following pager ADAPTER change data");
        this.mGroupList = null;
        this.mGroupList = mGroupList;
        this.mIsEditing = isEditing;
    }

    @Override
    public int getItemPosition(Object object) {
        GroupsFragment fragmentToRefresh = (GroupsFragment) object;
        int groupPosition = fragmentToRefresh.mGroupPosition;
        Log.d(TAG, "Get item position called, should refresh fragment content at " + groupPosition);
        int result = POSITION_NONE;
        // Example: with 3 groups shrinking to 2, the fragment at index 2 gets POSITION_NONE and is
        // removed, while those at 0 and 1 keep their place and get new data in place.
        boolean isValidGroupPosition = (groupPosition >= 0) && (groupPosition < mGroupList.getNumberOfGroups());
        if (isValidGroupPosition) {
            Group groupAtPosition = mGroupList.getGroupAtIndex(groupPosition);
            fragmentToRefresh.updateGroupData(groupAtPosition, mIsEditing);
            result = groupPosition;
        }
        return result;
    }
}
