/*
 * Click handler that opens ChangePhoneNumberActivity, building the intent from the settings
 * fragment's activity and starting it through the fragment.
 */
package com.lanlevel.fragmentAndAdapter;

import android.content.Intent;
import android.view.View;

import com.lanlevel.activity.ChangePhoneNumberActivity;

class ChangePhoneClickListener implements View.OnClickListener {

    final SettingsFragment settingsFragment;

    ChangePhoneClickListener(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    public void onClick(View v) {
        // The fragment's activity is the intent context here, so it must be non-null, meaning the
        // fragment is attached, when the click arrives.
        Intent i = new Intent(this.settingsFragment.getActivity(), ChangePhoneNumberActivity.class);
        this.settingsFragment.startActivity(i);
    }

}
