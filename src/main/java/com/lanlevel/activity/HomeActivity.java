/*
 * The main screen after sign-in. Four bar buttons show one of four stacked sections by visibility:
 * a pager of Following pages, an expandable Groups list, Followed by, and Settings. Both group
 * views are fed from mGroupList, which loadGroups fetches on every resume and after every change.
 * The pager and list adapters call back into this activity as their delegate to add, move or
 * delete members and to rename or delete groups. Each such request ends in reloadCallback, which
 * shows the processing dialog and reloads. The activity also starts the settings avatar change and
 * uploads the result.
 */
package com.lanlevel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lanlevel.android.R;
import com.lanlevel.common.Callback;
import com.lanlevel.common.HTTPClient;
import com.lanlevel.common.ProcessingCallback;
import com.lanlevel.fragmentAndAdapter.FollowedByFragment;
import com.lanlevel.fragmentAndAdapter.FollowingPagerAdapter;
import com.lanlevel.fragmentAndAdapter.GroupsFragment;
import com.lanlevel.fragmentAndAdapter.GroupsListAdapter;
import com.lanlevel.fragmentAndAdapter.SettingsFragment;
import com.lanlevel.locationpoller.LocationPollerService;
import com.lanlevel.model.APISuccess;
import com.lanlevel.model.AvatarImage;
import com.lanlevel.model.Following;
import com.lanlevel.model.GroupItem;
import com.lanlevel.model.GroupList;
import com.lanlevel.model.RegistrationItem;
import com.lanlevel.util.AppRater;
import com.lanlevel.util.HeaderScrollView;
import com.lanlevel.util.ListDisplayDialog;
import com.lanlevel.util.LocationUtils;
import com.lanlevel.util.UIUtil;

/**
 * Home: a bar of four buttons switching the Following pages, the Groups list, Followed by and
 * Settings. Both group views act on the same GroupList and ask this activity to change it.
 */
public class HomeActivity extends FragmentActivity implements GroupsFragment.GroupFragmentDelegate,
		GroupsListAdapter.GroupListAdapterDelegate {

	/**
	 * Sections and their buttons are matched by index; index 3 is Settings, which showSection
	 * creates on first use.
	 */
	private static final int[] SECTIONS = { R.id.sectionFollowing, R.id.sectionGroups, R.id.sectionFollowedBy, R.id.sectionSettings };
	private static final int[] BUTTONS = { R.id.btnFollowing, R.id.btnGroups, R.id.btnFollowedBy, R.id.btnSettings };

	/**
	 * Starts empty so the list adapter can be built in onCreate before the first load; loadGroups
	 * later replaces the reference.
	 */
	GroupList mGroupList = new GroupList();
	/**
	 * Flipped by the edit delegate calls and passed to the pager adapter with every group list
	 * update.
	 */
	boolean mIsEditing = false;
	FollowingPagerAdapter pagerAdapter;
	GroupsListAdapter groupsListAdapter;
	HeaderScrollView header;
	ExpandableListView groupsListView;
	FollowedByFragment followedByFragment;
	SettingsFragment settingsFragment;
	Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		header = (HeaderScrollView) findViewById(R.id.header);
		pagerAdapter = new FollowingPagerAdapter(getSupportFragmentManager());
		pagerAdapter.mGroupFragmentDelegate = this;
		((ViewPager) findViewById(R.id.pager)).setAdapter(pagerAdapter);

		groupsListAdapter = new GroupsListAdapter(this, mGroupList, this);
		groupsListView = (ExpandableListView) findViewById(R.id.groupsList);
		groupsListView.setAdapter(groupsListAdapter);
		findViewById(R.id.btnAddGroup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null current name leaves the input empty for a new group.
				askGroupName(null, new NameListener() {
					public void nameEntered(String name) {
						// reloadCallback runs only once a name is entered, so the processing
						// dialog appears after the name dialog closes.
						HTTPClient.groupsPOST(name, GroupItem.class, reloadCallback());
					}
				});
			}
		});

		for (int i = 0; i < BUTTONS.length; i++) {
			// Copied to a final local so each anonymous listener keeps its own index.
			final int section = i;
			findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showSection(section);
				}
			});
		}

		// Fragments the system restored (e.g. after rotation)
		followedByFragment = (FollowedByFragment) getSupportFragmentManager().findFragmentById(R.id.sectionFollowedBy);
		settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.sectionSettings);
		// Followed by is added at once: its list puts the followers' tracking windows on the device.
		if (followedByFragment == null) {
			followedByFragment = new FollowedByFragment();
			addFragment(R.id.sectionFollowedBy, followedByFragment);
		}

		// Schedules the location poller service and triggers its broadcast receiver at once, then
		// checks GPS and passes the launch to AppRater.
		LocationPollerService.setServiceAlarm(this);
		LocationUtils.invokeLocationPollerBroadcastReceiver();
		UIUtil.checkGPSOn(this);
		AppRater.app_launched(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Groups reload on every resume, so changes made in other screens, such as an invitation
		// sent from ContactsActivity, show on return.
		loadGroups();
	}

	void showSection(int section) {
		for (int i = 0; i < SECTIONS.length; i++) {
			// Only the chosen section is visible; the others are set to GONE rather than removed,
			// so their fragments keep their state.
			findViewById(SECTIONS[i]).setVisibility(i == section ? View.VISIBLE : View.GONE);
		}
		// The settings section does its own loading, so it is added when first shown.
		if (section == 3 && settingsFragment == null) {
			settingsFragment = new SettingsFragment();
			addFragment(R.id.sectionSettings, settingsFragment);
		}
	}

	private void addFragment(int containerId, Fragment fragment) {
		// Committed without a back-stack entry, so Back leaves the activity instead of removing a
		// section.
		getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
	}

	void loadGroups() {
		mDialog = UIUtil.showProcessingDialog(this, mDialog);
		HTTPClient.groupsGET(GroupList.class, new ProcessingCallback(this, mDialog) {
			protected void succeeded(Object result) {
				mGroupList = (GroupList) result;
				// Applied to the fresh list before any view sees it, so both adapters get the same
				// contents.
				mGroupList.addEmptyGroupFollowing();
				pagerAdapter.updateGroupList(mGroupList, mIsEditing);
				pagerAdapter.notifyDataSetChanged();
				// The list adapter gets the new list object; it was built with the empty list from
				// the field initializer.
				groupsListAdapter.updateGroupListData(mGroupList);
				// The delete and move buttons of the group modes sit on the member rows.
				for (int i = 0; i < mGroupList.getNumberOfGroups(); i++) {
					groupsListView.expandGroup(i);
				}
				// The header is rebuilt from the same groups array, with this activity passed
				// along.
				header.updateUIWithGroupArray(mGroupList.groups, HomeActivity.this);

				// A push message that arrived while signed out is shown once, now that the user is signed in.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
				// Read and removed in the same success path, so the message appears once; commit
				// writes the removal synchronously.
				String pending = prefs.getString("pending_folr_notification", null);
				if (pending != null) {
					new AlertDialog.Builder(HomeActivity.this).setMessage(pending).setPositiveButton(R.string.ok, null).show();
					prefs.edit().remove("pending_folr_notification").commit();
				}
			}
		});
	}

	/** Shows the processing dialog for a change; on success reloads the groups. */
	private Callback reloadCallback() {
		// The dialog appears when the callback is built, which is when the request is sent; on
		// success loadGroups shows it again for the fetch.
		mDialog = UIUtil.showProcessingDialog(this, mDialog);
		return new ProcessingCallback(this, mDialog) {
			protected void succeeded(Object result) {
				loadGroups();
			}
		};
	}

	private interface NameListener {
		void nameEntered(String name);
	}

	private void askGroupName(String current, final NameListener listener) {
		final EditText input = new EditText(this);
		input.setText(current);
		new AlertDialog.Builder(this).setTitle(R.string.group_name).setView(input)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The name is trimmed of surrounding spaces before it reaches the
						// listener.
						listener.nameEntered(input.getText().toString().trim());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	// Delegate of the group pages and the groups list

	public void needsToAddContactToGroupAtPosition(int groupPosition) {
		Intent intent = new Intent(this, ContactsActivity.class);
		// Passes the group id under the "group_id" extra that ContactsActivity reads.
		intent.putExtra("group_id", mGroupList.getGroupIDAtIndex(groupPosition));
		startActivity(intent);
	}

	public void needsToShowMemberDetail(Following follow) {
		Intent intent = new Intent(this, FollowingDetailActivity.class);
		// FollowingDetailActivity reads this Serializable extra and refetches the details by its
		// id.
		intent.putExtra(Following.serializableKey, follow);
		startActivity(intent);
	}

	public void needsToDeleteFollowing(final Following follow, int groupPosition, int memberPosition) {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.confirm_delete_following, UIUtil.followedUserName(follow.followed)))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Runs only after the user confirms with yes; the delete then reloads the
						// groups.
						HTTPClient.followingsDELETE(follow.id, APISuccess.class, reloadCallback());
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	public void needsToChangeUserGroup(int fromGroupIndex, int memberIndex) {
		final Following follow = mGroupList.getFollowingAtIndex(fromGroupIndex, memberIndex);
		// Group names are listed by index, so the index picked in the dialog is also the index of
		// the target group.
		final String[] names = new String[mGroupList.getNumberOfGroups()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mGroupList.getGroupAtIndex(i).name;
		}
		ListDisplayDialog.show(this, getString(R.string.move), names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// For example, picking the second name (which = 1) sends the member's following id
				// together with the id of group 1, then reloads.
				HTTPClient.followingsPATCH2(follow.id, mGroupList.getGroupIDAtIndex(which), APISuccess.class, reloadCallback());
			}
		});
	}

	public void needsToDisplayGroupEditIcons() {
		// Each call flips editing on or off; the pager gets the new flag with the same group list
		// and redraws.
		mIsEditing = !mIsEditing;
		pagerAdapter.updateGroupList(mGroupList, mIsEditing);
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Member edit icons share the same toggle as the group edit icons.
	 */
	public void needsToShowMemberEditIcons() {
		needsToDisplayGroupEditIcons();
	}

	public void needsToShowMenuOptions(View anchorView, View contextView, final int clickedIndex) {
		// The group id is read once when the menu opens, and the rename and delete choices both
		// use it.
		final String groupID = mGroupList.getGroupIDAtIndex(clickedIndex);
		ListDisplayDialog.show(this, mGroupList.getGroupAtIndex(clickedIndex).name,
				getResources().getStringArray(R.array.group_menu_options), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Choices by position in group_menu_options: 0 adds a contact, 1 renames, 2
				// deletes the group, 3 enters delete-member mode, and any later position enters
				// move-member mode.
				if (which == 0) {
					needsToAddContactToGroupAtPosition(clickedIndex);
				} else if (which == 1) {
					askGroupName(mGroupList.getGroupAtIndex(clickedIndex).name, new NameListener() {
						public void nameEntered(String name) {
							HTTPClient.groupsPATCH(groupID, name, GroupItem.class, reloadCallback());
						}
					});
				} else if (which == 2) {
					HTTPClient.groupsDELETE(groupID, APISuccess.class, reloadCallback());
				} else if (which == 3) {
					// These two modes only mark the group in the list adapter; no request is sent
					// here.
					groupsListAdapter.setGroupToDeleteMember(clickedIndex);
				} else {
					groupsListAdapter.setGroupToMoveMember(clickedIndex);
				}
			}
		});
	}

	// Avatar change, asked for by the settings section

	public void displayImageEditOptions() {
		ListDisplayDialog.show(this, getString(R.string.change_avatar),
				getResources().getStringArray(R.array.avatar_options), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Option 0 takes a photo; any other option opens the gallery.
				if (which == 0) {
					AvatarPicker.takePhoto(HomeActivity.this);
				} else {
					AvatarPicker.choosePhoto(HomeActivity.this);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// fromResult returns null for other request codes and for cancelled or unreadable results,
		// so only a finished avatar reaches the upload.
		AvatarImage avatar = AvatarPicker.fromResult(this, requestCode, resultCode, data);
		if (avatar != null) {
			mDialog = UIUtil.showProcessingDialog(this, mDialog);
			HTTPClient.registrationsPATCH4(avatar.getImageFile(), RegistrationItem.class, new ProcessingCallback(this, mDialog) {
				protected void succeeded(Object result) {
					// Reloads the profile so the settings section shows the uploaded avatar.
					settingsFragment.loadProfile();
				}
			});
		}
	}
}
