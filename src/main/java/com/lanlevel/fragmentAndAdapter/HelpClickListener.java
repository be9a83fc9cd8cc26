/*
 * Click handler that opens HelpActivity from the settings fragment.
 */
package com.lanlevel.fragmentAndAdapter;

import android.content.Intent;
import android.view.View;

import com.lanlevel.activity.HelpActivity;
import com.lanlevel.common.FolrApplication;

class HelpClickListener implements View.OnClickListener {

    final SettingsFragment settingsFragment;

    HelpClickListener(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    public void onClick(View v) {
        // The application context is used to build the intent, and the launch itself goes through
        // the fragment's startActivity.
        Intent helpIntent = new Intent(FolrApplication.getAppContext(), HelpActivity.class);
        this.settingsFragment.startActivity(helpIntent);
    }

}
