/*
 * Shows the user's profile and settings, and wires each view and button to a listener class of
 * this package. onResume reads the tracking frequency from SessionUtil and reloads the profile
 * every time. Renaming and deleting the profile go through HTTPClient with ProcessingCallbacks
 * that share mDialog: a rename reloads the profile, and a deletion ends in logUserOut. logUserOut
 * cancels the poller alarm, clears the session, starts MobileLoginActivity and finishes the host.
 */
package com.lanlevel.fragmentAndAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevel.activity.MobileLoginActivity;
import com.lanlevel.android.R;
import com.lanlevel.common.HTTPClient;
import com.lanlevel.common.ProcessingCallback;
import com.lanlevel.locationpoller.LocationPollerService;
import com.lanlevel.model.APISuccess;
import com.lanlevel.model.RegistrationItem;
import com.lanlevel.model.User;
import com.lanlevel.util.SessionUtil;
import com.lanlevel.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The user's profile (avatar, name, number), the tracking frequency and the account actions.
 */
public class SettingsFragment extends Fragment {

	/**
	 * Created in onCreateView, which runs before onResume and before any click that needs it.
	 */
	SessionUtil sessionUtil;
	/**
	 * Stored as a float and shown rounded: 7.5 shows as 8.
	 */
	float mTrackingFrequencySelected;
	private TextView mName, mPhone, mFrequency;
	private ImageView mAvatar;
	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sessionUtil = new SessionUtil(getActivity());
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		mAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
		mName = (TextView) view.findViewById(R.id.txtName);
		mPhone = (TextView) view.findViewById(R.id.txtPhone);
		mFrequency = (TextView) view.findViewById(R.id.txtFrequency);
		mAvatar.setOnClickListener(new AvatarEditClickListener(this));
		mName.setOnClickListener(new UserNameClickListener(this));
		mPhone.setOnClickListener(new ChangePhoneClickListener(this));
		mFrequency.setOnClickListener(new FrequencyClickListener(this));
		view.findViewById(R.id.btnHelp).setOnClickListener(new HelpClickListener(this));
		view.findViewById(R.id.btnFeedback).setOnClickListener(new FeedbackClickListener(this));
		view.findViewById(R.id.btnLogout).setOnClickListener(new LogoutClickListener(this));
		view.findViewById(R.id.btnDeleteProfile).setOnClickListener(new DeleteProfileClickListener(this));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mTrackingFrequencySelected = sessionUtil.retrieveTrackingFrequency();
		// Math.round of a float gives an int, which fills the integer placeholder of the title.
		mFrequency.setText(String.format(getString(R.string.settings_frequency_value_title), Math.round(mTrackingFrequencySelected)));
		loadProfile();
	}

	/**
	 * Fetches the registration and shows its user.
	 */
	public void loadProfile() {
		// The previous dialog is passed in and the returned one stored, so the callback hides the
		// dialog of this request.
		mDialog = UIUtil.showProcessingDialog(getActivity(), mDialog);
		HTTPClient.registrationsGET(RegistrationItem.class, new ProcessingCallback(getActivity(), mDialog) {
			@Override
			protected void succeeded(Object object) {
				// An answer that arrives after the fragment is detached is dropped.
				if (!isAdded()) return;
				User user = ((RegistrationItem) object).registration.user;
				mName.setText(user.name);
				// Example: country_code 1 and phone_number 5550100 show as "+1 5550100".
				mPhone.setText("+" + user.country_code + " " + user.phone_number);
				// Without an avatar the image view keeps the image it has.
				if (user.avatar != null) ImageLoader.getInstance().displayImage(user.avatar, mAvatar);
			}
		});
	}

	void displayUserNameChangeDialog() {
		final EditText input = new EditText(getActivity());
		// The input is filled with the name shown now.
		input.setText(mName.getText());
		new AlertDialog.Builder(getActivity()).setTitle(R.string.settings_name_dialog).setView(input)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mDialog = UIUtil.showProcessingDialog(getActivity(), mDialog);
				// The name is trimmed first, so an all-blank entry is sent as an empty string.
				HTTPClient.registrationsPATCH2(input.getText().toString().trim(), RegistrationItem.class, new ProcessingCallback(getActivity(), mDialog) {
					@Override
					protected void succeeded(Object object) {
						// The profile is reloaded instead of setting the text, so the screen shows
						// what the server stored.
						loadProfile();
					}
				});
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	void confirmLogUserOut() {
		confirm(R.string.settings_logout_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				logUserOut();
			}
		});
	}

	void confirmDeleteProfile() {
		confirm(R.string.settings_delete_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The request is sent only after the user says yes.
				mDialog = UIUtil.showProcessingDialog(getActivity(), mDialog);
				HTTPClient.registrationsDELETE(APISuccess.class, new ProcessingCallback(getActivity(), mDialog) {
					@Override
					protected void succeeded(Object object) {
						// The local logout happens only after the server confirms the deletion; on
						// a failure the user stays signed in and sees the error.
						logUserOut();
					}
				});
			}
		});
	}

	private void confirm(int message, DialogInterface.OnClickListener yes) {
		// The no button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(getActivity()).setMessage(message)
		.setPositiveButton(R.string.yes, yes).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Stops tracking, forgets the session and returns to the sign-in screen.
	 */
	private void logUserOut() {
		LocationPollerService.cancelServiceAlarm(getActivity());
		sessionUtil.clearSessionAndLogOut(getActivity());
		startActivity(new Intent(getActivity(), MobileLoginActivity.class));
		// Finishing the host keeps the settings off the back stack behind the sign-in screen.
		getActivity().finish();
	}
}
