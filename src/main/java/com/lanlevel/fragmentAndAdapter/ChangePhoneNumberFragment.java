/*
 * Passes both actions on to the hosting ChangePhoneNumberActivity, so the fragment must only be
 * attached to that activity, or the cast throws ClassCastException.
 */
package com.lanlevel.fragmentAndAdapter;

import android.support.v4.app.Fragment;

import com.lanlevel.activity.ChangePhoneNumberActivity;

/**
 * The number step of changing the phone number; ChangePhoneNumberActivity does the work.
 */
public class ChangePhoneNumberFragment extends Fragment {

	void submitPhoneNumber(boolean confirmed) {
		((ChangePhoneNumberActivity) getActivity()).submitPhoneNumber(confirmed);
	}

	void showDialingCodeDialog() {
		((ChangePhoneNumberActivity) getActivity()).showDialingCodeDialog();
	}
}
