/*
 * Click handler that asks the settings fragment's host activity to show image edit options. It
 * casts that activity to HomeActivity, so the fragment must be hosted by one.
 */
package com.lanlevel.fragmentAndAdapter;

import android.view.View;

import com.lanlevel.activity.HomeActivity;

class AvatarEditClickListener implements View.OnClickListener {

    final SettingsFragment settingsFragment;

    AvatarEditClickListener(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    public void onClick(View v) {
        ((HomeActivity)this.settingsFragment.getActivity()).displayImageEditOptions();
    }

}
