/*
 * Click handler that only forwards to the settings fragment's confirmLogUserOut.
 */
package com.lanlevel.fragmentAndAdapter;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {

    final SettingsFragment settingsFragment;

    LogoutClickListener(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    public void onClick(View v) {
        this.settingsFragment.confirmLogUserOut();
    }

}
