package com.lanlevel.fragmentAndAdapter;
import android.support.v4.app.Fragment;
import android.widget.SeekBar;
import com.lanlevel.util.TimelineView;
public class HistoryFragment extends Fragment {
	TimelineView mTimeLine;
	SeekBar mSeekBar;
	int _currentHistoryIndex;
	void showHideHistoryList(boolean show) {}
}
