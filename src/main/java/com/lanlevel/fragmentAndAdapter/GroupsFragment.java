/*
 * One page of the Following pager, showing one group's members in a ListView with a
 * FollowingListAdapter. newInstance puts the group, position, delegate and editing flag into
 * fields, and the group and position also into the arguments. When the system rebuilds the page,
 * the fields are empty and onCreate restores them from the arguments, taking the delegate from the
 * host activity. updateGroupData swaps in new data on a page that already exists.
 */
package com.lanlevel.fragmentAndAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanlevel.android.R;
import com.lanlevel.model.Group;

/**
 * One page of the Following pager: the members of one group, with the "add member" row.
 */
public class GroupsFragment extends Fragment {

	/**
	 * Adds nothing to MemberListAdapterDelegate; on a rebuild onCreate casts the host activity to
	 * it, so the host must implement it.
	 */
	public interface GroupFragmentDelegate extends FollowingListAdapter.MemberListAdapterDelegate {}

	int mGroupPosition;
	private Group mGroup;
	private boolean mIsEditing;
	private GroupFragmentDelegate mDelegate;
	private FollowingListAdapter mAdapter;

	static GroupsFragment newInstance(Group group, int position, GroupFragmentDelegate delegate, boolean isEditing) {
		GroupsFragment fragment = new GroupsFragment();
		// Also kept as arguments, read back when the system rebuilds the page (e.g. after rotation)
		Bundle args = new Bundle();
		args.putSerializable(Group.serializableKey, group);
		args.putInt("position", position);
		fragment.setArguments(args);
		fragment.mGroup = group;
		fragment.mGroupPosition = position;
		fragment.mIsEditing = isEditing;
		fragment.mDelegate = delegate;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty mGroup means the fragment was not made through newInstance in this process;
		// mIsEditing then keeps its default, false.
		if (mGroup == null) {
			mGroup = (Group) getArguments().getSerializable(Group.serializableKey);
			mGroupPosition = getArguments().getInt("position");
			// Throws ClassCastException if the host activity does not implement the delegate.
			mDelegate = (GroupFragmentDelegate) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		mAdapter = new FollowingListAdapter(getActivity(), R.layout.list_adapter_following, mGroup.followings);
		mAdapter.mDelegate = mDelegate;
		mAdapter.updateExtraGroupInfo(mGroupPosition);
		mAdapter.mIsEditing = mIsEditing;
		// A new adapter is made each time the view is built, so it always takes the latest mGroup
		// and mIsEditing.
		list.setAdapter(mAdapter);
		return list;
	}

	void updateGroupData(Group group, boolean isEditing) {
		mGroup = group;
		mIsEditing = isEditing;
		// Before onCreateView there is no adapter yet; the new data then stays in mGroup and
		// mIsEditing and is used when the view is built.
		if (mAdapter != null) {
			mAdapter.updateMemberData(group.followings);
			mAdapter.mIsEditing = isEditing;
			mAdapter.notifyDataSetChanged();
		}
	}
}
