package com.lanlevel.fragmentAndAdapter;
import android.support.v4.app.Fragment;
import com.lanlevel.model.Following;
public class FollowedByFragment extends Fragment {
	void updateFollowingStatus(Following f) {}
	void deleteFollowing(Following f) {}
	void loadFollowingListData() {}
}
