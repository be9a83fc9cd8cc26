/*
 * Click handler that only forwards to the settings fragment's displayUserNameChangeDialog.
 */
package com.lanlevel.fragmentAndAdapter;

import android.view.View;

class UserNameClickListener implements View.OnClickListener {

    final SettingsFragment settingsFragment;

    UserNameClickListener(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    public void onClick(View v) {
        this.settingsFragment.displayUserNameChangeDialog();
    }

}
