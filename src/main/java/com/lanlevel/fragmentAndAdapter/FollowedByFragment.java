/*
 * On every onResume, loads the followings in which the user is followed, saves them through
 * PermissionSettings and splits them by isNew into a pending list and a granted list.
 * updateFollowingStatus and deleteFollowing send one change each, and through FollowedByCallback
 * they reload both lists on success, so the lists always show the server's state. Every request
 * passes the previous mDialog to UIUtil.showProcessingDialog and stores the dialog it returns.
 */
package com.lanlevel.fragmentAndAdapter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanlevel.android.R;
import com.lanlevel.common.HTTPClient;
import com.lanlevel.common.ProcessingCallback;
import com.lanlevel.locationpoller.PermissionSettings;
import com.lanlevel.model.APIResult;
import com.lanlevel.model.Following;
import com.lanlevel.model.FollowingList;
import com.lanlevel.util.UIUtil;

import java.util.ArrayList;

/**
 * The people who follow the user: pending requests on top, the granted ones below.
 */
public class FollowedByFragment extends Fragment {

	private ListView mPendingList;
	private ListView mFollowedByList;
	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_followed_by, container, false);
		mPendingList = (ListView) view.findViewById(R.id.listPendingRequests);
		mFollowedByList = (ListView) view.findViewById(R.id.listFollowedBy);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadFollowingListData();
	}

	/**
	 * Loads the followings where the user is followed, stores them as the device's permissions
	 * and splits them into the two lists.
	 */
	void loadFollowingListData() {
		// The returned dialog is stored before the callback is built, so ProcessingCallback hides
		// the dialog of this request.
		mDialog = UIUtil.showProcessingDialog(getActivity(), mDialog);
		HTTPClient.followingsGET(true, false, FollowingList.class, new ProcessingCallback(getActivity(), mDialog) {
			@Override
			protected void succeeded(Object object) {
				// The answer can arrive after the fragment is detached; then the result is
				// dropped, since getActivity and the lists would no longer serve.
				if (!isAdded()) return;
				FollowingList all = (FollowingList) object;
				// All followings are saved, whatever their state, before they are split.
				PermissionSettings.saveFollowedSettingsToDevice(getActivity(), all);
				FollowingList pending = new FollowingList();
				FollowingList granted = new FollowingList();
				// New lists on every load, so a reload replaces the rows instead of adding to
				// them.
				pending.followings = new ArrayList<Following>();
				granted.followings = new ArrayList<Following>();
				for (int i = 0; i < all.getNumberOfFollowings(); i++) {
					Following f = all.getFollowingAtIndex(i);
					(f.isNew() ? pending : granted).followings.add(f);
				}
				// New adapters replace the old ones on every load.
				mPendingList.setAdapter(new PendingRequestsListAdapter(FollowedByFragment.this, R.layout.list_item_pending_request, pending));
				mFollowedByList.setAdapter(new FollowedByListAdapter(FollowedByFragment.this, R.layout.list_item_followed_by, granted));
			}
		});
	}

	/**
	 * Sends the state set on the following (accept, reject, ...) and reloads.
	 */
	void updateFollowingStatus(Following f) {
		mDialog = UIUtil.showProcessingDialog(getActivity(), mDialog);
		HTTPClient.followingsPATCH3(f, APIResult.class, new FollowedByCallback());
	}

	void deleteFollowing(Following f) {
		mDialog = UIUtil.showProcessingDialog(getActivity(), mDialog);
		HTTPClient.followingsDELETE(f.id, APIResult.class, new FollowedByCallback());
	}

	/**
	 * Reloads the lists on success; shows errors.
	 */
	private class FollowedByCallback extends ProcessingCallback {
		FollowedByCallback() {
			// mDialog is read at construction, and both callers build the callback right after
			// storing the new dialog, so it is that dialog which gets hidden.
			super(getActivity(), mDialog);
		}

		@Override
		protected void succeeded(Object object) {
			// A success reloads the whole list instead of changing rows locally.
			loadFollowingListData();
		}
	}
}
