/*
 * Click handler that only forwards to the settings fragment's confirmDeleteProfile; it holds no
 * deletion logic of its own.
 */
package com.lanlevel.fragmentAndAdapter;

import android.view.View;

class DeleteProfileClickListener implements View.OnClickListener {

    final SettingsFragment settingsFragment;

    DeleteProfileClickListener(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    public void onClick(View v) {
        this.settingsFragment.confirmDeleteProfile();
    }

}
