/*
 * Seek bar listener for the frequency dialog. It snaps the slider to steps of 5, writes the
 * matching frequency into the settings fragment's shared field, and refreshes the dialog title
 * text.
 */
package com.lanlevel.fragmentAndAdapter;

import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevel.android.R;

class FrequencySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final FrequencyClickListener clickListener;
    private final SeekBar seekBarFrequency;
    private final TextView title;

    FrequencySeekBarListener(FrequencyClickListener clickListener, SeekBar seekBarFrequency, TextView title) {
        this.clickListener = clickListener;
        this.seekBarFrequency = seekBarFrequency;
        this.title = title;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int min = 5;
        // progress / min is integer division, so the value is truncated down to a multiple of 5,
        // and Math.round has nothing left to round. For example, progress 13 gives 13 / 5 = 2, so
        // the interval is 10.
        int interval = min * (Math.round(progress / min));
        // Calling setProgress re-enters this method with the snapped value. That second pass
        // yields the same interval, so the snapping settles.
        seekBarFrequency.setProgress(interval);
        // The 5 offset undoes the subtraction made in FrequencyClickListener. Interval 10 stores
        // frequency 15, and progress 0 stores the minimum of 5.
        clickListener.settingsFragment.mTrackingFrequencySelected = (interval + min);

        title.setText(String.format(clickListener
            .settingsFragment.getResources().getString(R.string.settings_frequency_value_title),
            Math.round(clickListener.settingsFragment.mTrackingFrequencySelected)));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
