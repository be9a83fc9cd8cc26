/*
 * Save button handler for the frequency dialog. It persists the fragment's currently selected
 * frequency, restarts the location poller's alarm, and closes the dialog.
 */
package com.lanlevel.fragmentAndAdapter;

import android.app.Dialog;
import android.view.View;

import com.lanlevel.locationpoller.LocationPollerService;

class FrequencySaveClickListener implements View.OnClickListener {

    final FrequencyClickListener clickListener;
    private final Dialog dialog;

    FrequencySaveClickListener(FrequencyClickListener clickListener, Dialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        this.clickListener.settingsFragment.sessionUtil.updateTrackingFrequency(
            this.clickListener.settingsFragment.mTrackingFrequencySelected);
        // The alarm is cancelled and then set again only after the new frequency has been stored,
        // so the re-set alarm is scheduled after the saved value is in place.
        LocationPollerService.cancelServiceAlarm(this.clickListener.settingsFragment.getActivity());
        LocationPollerService.setServiceAlarm(this.clickListener.settingsFragment.getActivity());
        this.dialog.dismiss();
    }

}
