/*
 * Builds and shows a dialog for choosing the tracking frequency, held in the settings fragment's
 * mTrackingFrequencySelected. The seek bar listener and the save button listener both get this
 * object, and through it reach that shared field on the fragment. The seek bar edits the field
 * live, and the save button persists it.
 */
package com.lanlevel.fragmentAndAdapter;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevel.android.R;

class FrequencyClickListener implements View.OnClickListener {

    final SettingsFragment settingsFragment;

    FrequencyClickListener(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    public void onClick(View v) {
        Dialog dialog = new Dialog(this.settingsFragment.getActivity());
        View layout = this.settingsFragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_tracking_frequency_seekbar, null);
        SeekBar seekBarFrequency = (SeekBar)layout.findViewById(R.id.seekBarFrequency);
        // The seek bar starts at zero for the lowest frequency of 5, so progress is frequency
        // minus 5. For example, a stored 15 gives progress 10, and FrequencySeekBarListener adds
        // the 5 back.
        seekBarFrequency.setProgress(Math.round(this.settingsFragment.mTrackingFrequencySelected) - 5);
        TextView title = (TextView)layout.findViewById(R.id.txtFrequencyTitle);
        title.setText(String.format(this.settingsFragment.getResources().getString(R.string.settings_frequency_value_title), Math.round(this.settingsFragment.mTrackingFrequencySelected)));
        Button ok = (Button)layout.findViewById(R.id.btnSaveFrequency);
        dialog.setTitle(this.settingsFragment.getResources().getString(R.string.settings_set_frequency_dialog));
        // The listener is attached after the initial setProgress, so that opening the dialog does
        // not run the snapping logic or rewrite the fragment's value.
        seekBarFrequency.setOnSeekBarChangeListener(new FrequencySeekBarListener(this, seekBarFrequency, title));
        dialog.setContentView(layout);
        ok.setOnClickListener(new FrequencySaveClickListener(this, dialog));
        dialog.show();
    }

}
