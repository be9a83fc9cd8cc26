/*
 * Click handler that opens SendFeedbackActivity from the settings screen, launching it through the
 * settings fragment.
 */
package com.lanlevel.fragmentAndAdapter;

import android.content.Intent;
import android.view.View;

import com.lanlevel.activity.SendFeedbackActivity;
import com.lanlevel.common.FolrApplication;

class FeedbackClickListener implements View.OnClickListener {

    final SettingsFragment settingsFragment;

    FeedbackClickListener(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    public void onClick(View v) {
        // The intent is built from the application context, not the fragment's activity, so
        // building it does not depend on getActivity().
        Intent helpIntent = new Intent(FolrApplication.getAppContext(), SendFeedbackActivity.class);
        this.settingsFragment.startActivity(helpIntent);
    }

}
