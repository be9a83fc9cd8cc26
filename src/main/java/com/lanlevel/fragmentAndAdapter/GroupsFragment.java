package com.lanlevel.fragmentAndAdapter;
import android.support.v4.app.Fragment;
import com.lanlevel.model.Group;
public class GroupsFragment extends Fragment {
	public interface GroupFragmentDelegate extends FollowingListAdapter.MemberListAdapterDelegate {}
	int mGroupPosition;
	static GroupsFragment newInstance(Group group, int position, GroupFragmentDelegate delegate, boolean isEditing) { return new GroupsFragment(); }
	void updateGroupData(Group group, boolean isEditing) {}
}
