/*
 * Shows a followed person's last day of locations. The child FolrMapFragment calls onMapReady,
 * which requests the history between now minus 24 hours and now. showHistory then reverses the
 * list and hands the same array to the timeline, the visual view, the map markers and the list
 * adapter. The selected reading is _currentHistoryIndex, shared by marker taps and the seek bar;
 * marker position p stands for index p - 1.
 */
package com.lanlevel.fragmentAndAdapter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevel.android.R;
import com.lanlevel.common.HTTPClient;
import com.lanlevel.common.ProcessingCallback;
import com.lanlevel.model.Following;
import com.lanlevel.model.LocationList;
import com.lanlevel.model.LocationLog;
import com.lanlevel.util.TimelineView;
import com.lanlevel.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The followed person's last 24 hours: numbered markers on a child map, the timeline with its seek
 * bar, the line view and a list over the map. The history loads once the map is ready for markers.
 */
public class HistoryFragment extends Fragment implements FolrMapFragment.OnMapReadyListener, FolrMapFragment.FolrMapDelegate,
		HistoryVisualView.HistoryViewDelegate, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	TimelineView mTimeLine;
	SeekBar mSeekBar;
	/**
	 * Index into the history of the selected reading; it starts at 0.
	 */
	int _currentHistoryIndex;
	private Following mFollowing;
	private FolrMapFragment mMapFragment;
	private ListView mHistoryList;
	private TextView mHistoryViewTitle;
	private HistoryVisualView mHistoryVisualView;
	/**
	 * Null until the history has loaded.
	 */
	private LocationList mLocationList;
	private Dialog mDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_history, container, false);
		mFollowing = (Following) getArguments().getSerializable(Following.serializableKey);
		mTimeLine = (TimelineView) v.findViewById(R.id.history_timeline);
		mSeekBar = (SeekBar) v.findViewById(R.id.history_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mHistoryList = (ListView) v.findViewById(R.id.history_list);
		mHistoryViewTitle = (TextView) v.findViewById(R.id.history_view_title);
		v.findViewById(R.id.history_list_button).setOnClickListener(this);

		// 20 dp of padding; the visual view is as wide as the screen and 100 dp tall.
		int padding = FolrMapFragment.convertToPixels(getActivity(), 20);
		mHistoryVisualView = new HistoryVisualView(getActivity(), (RelativeLayout) v.findViewById(R.id.history_visual_view),
				getResources().getDisplayMetrics().widthPixels, FolrMapFragment.convertToPixels(getActivity(), 100), padding, padding, this);

		mMapFragment = FolrMapFragment.newInstance(this);
		// Added through the child fragment manager, so the map lives and dies with this fragment.
		getChildFragmentManager().beginTransaction().replace(R.id.history_map, mMapFragment).commit();
		return v;
	}

	@Override
	public void onMapReady() {
		// The English locale keeps the formatted digits ASCII whatever the device language is.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
		Date now = new Date();
		mDialog = UIUtil.showProcessingDialog(getActivity());
		// The window runs from now minus 24 * 60 * 60 * 1000 = 86400000 ms up to now.
		HTTPClient.followingsHISTORY(mFollowing.id, format.format(new Date(now.getTime() - 24 * 60 * 60 * 1000L)), format.format(now),
				LocationList.class, new ProcessingCallback(getActivity(), mDialog) {
			protected void succeeded(Object result) {
				showHistory((LocationList) result);
			}
		});
	}

	void showHistory(LocationList list) {
		mLocationList = list;
		// The order is reversed before the array is handed out, so every view indexes the readings
		// the same way.
		list.reverseOrderByTimeToNow();
		mTimeLine.setHistoryLocationArray(list.history);
		mHistoryVisualView.setHistoryLocationArray(list.history);
		// The markers are numbered from 1, which gives the index + 1 mapping used in
		// mapMarkerClicked and onProgressChanged.
		mMapFragment.addMarkersWithLocationLogArray(list.history);
		mHistoryList.setAdapter(new LocationHistoryListAdapter(this, R.layout.list_item_history, list, mMapFragment));
	}

	void showHideHistoryList(boolean show) {
		mHistoryList.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each tap flips the list between visible and gone.
		showHideHistoryList(mHistoryList.getVisibility() != View.VISIBLE);
	}

	/** Position 0 is the moving marker; the numbered markers follow from 1, then the selection markers. */
	@Override
	public void mapMarkerClicked(int position) {
		// Example: with 10 readings, position 3 selects index 2, while position 11 or more belongs
		// to the selection markers and is ignored.
		if (position == 0 || position > mLocationList.getSize()) return;
		_currentHistoryIndex = position - 1;
		// A progress set from code reaches onProgressChanged with fromUser false, so the selection
		// is not run a second time.
		mSeekBar.setProgress((int) (mSeekBar.getMax() * mTimeLine.scaleFromIndex(_currentHistoryIndex)));
		mHistoryVisualView.animateFromTo(mLocationList.getLocationAtIndex(_currentHistoryIndex), _currentHistoryIndex);
	}

	@Override
	public void showHistoryViewTitle(float foundMaxDistance) {
		mHistoryViewTitle.setText(UIUtil.friendlyDistance(foundMaxDistance));
	}

	/** Only the user's moves select; the list and marker taps set the progress themselves. */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!fromUser || mLocationList == null) return;
		// Example: with a max of 100, progress 50 is scale 0.5, which the timeline turns into an
		// index.
		int index = mTimeLine.indexFromScale(progress / (float) seekBar.getMax());
		// While the user drags within the same reading, nothing is redrawn.
		if (index == _currentHistoryIndex) return;
		_currentHistoryIndex = index;
		LocationLog log = mLocationList.getLocationAtIndex(index);
		// index + 1 matches the numbering of the markers.
		mMapFragment.addMarkerWithLocationLogInfo(log, true, index + 1);
		mHistoryVisualView.animateFromTo(log, index);
	}

	/**
	 * Nothing happens when a drag starts or stops; onProgressChanged follows it the whole way.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
