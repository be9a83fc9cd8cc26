/*
 * Shows the last location of the Following passed in the arguments: its address, age, accuracy and
 * speed, or a no-reading text with the directions button hidden. When the child map calls
 * onMapReady, the location gets a marker and the map focuses on it. A marker tap shows the details
 * panel again, the hide button hides it, and directions opens a view intent for the coordinates.
 */
package com.lanlevel.fragmentAndAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevel.android.R;
import com.lanlevel.model.Following;
import com.lanlevel.model.LocationLog;
import com.lanlevel.util.UIUtil;

/**
 * The followed person's last location: a marker on a child map and a details panel that a marker
 * tap shows again after it was hidden.
 */
public class LastLocationFragment extends Fragment implements FolrMapFragment.OnMapReadyListener, FolrMapFragment.FolrMapDelegate {

	private LocationLog mLastLocation;
	private FolrMapFragment mMapFragment;
	private View mDetails;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_last_location, container, false);
		// The arguments must hold a Following under serializableKey; its last_location may be
		// null.
		mLastLocation = ((Following) getArguments().getSerializable(Following.serializableKey)).last_location;
		mDetails = v.findViewById(R.id.last_location_details);
		mDetails.setOnClickListener(new LastLocationFragmentNoOpListener(this));
		v.findViewById(R.id.directions_button).setOnClickListener(new LastLocationFragmentDirectionsListener(this));
		v.findViewById(R.id.hide_details_button).setOnClickListener(new LastLocationFragmentHideDetailsListener(this));

		TextView address = (TextView) v.findViewById(R.id.last_location_address);
		// With no reading, the age, accuracy and speed keep the layout's text, and directions
		// cannot be tapped, since showDirections reads mLastLocation.
		if (mLastLocation == null) {
			address.setText(R.string.no_location_reading);
			v.findViewById(R.id.directions_button).setVisibility(View.GONE);
		} else {
			address.setText(mLastLocation.address);
			((TextView) v.findViewById(R.id.last_location_age)).setText(getString(R.string.ago, mLastLocation.capturedAtAge()));
			((TextView) v.findViewById(R.id.last_location_accuracy)).setText(UIUtil.friendlyAccuracy(Float.valueOf(mLastLocation.accuracy)));
			((TextView) v.findViewById(R.id.last_location_speed)).setText(UIUtil.friendlySpeed(Double.valueOf(mLastLocation.speed)));
		}

		mMapFragment = FolrMapFragment.newInstance(this);
		getChildFragmentManager().beginTransaction().replace(R.id.last_location_map, mMapFragment).commit();
		return v;
	}

	@Override
	public void onMapReady() {
		// The markers are cleared even when there is no location, so the map is then left empty.
		mMapFragment.clearMarkers();
		if (mLastLocation == null) return;
		mMapFragment.addLastLocationMarkerToMap(mLastLocation);
		mMapFragment.setMapOnClickForLastLocation();
		mMapFragment.focusOnLocation(mLastLocation);
	}

	@Override
	public void mapMarkerClicked(int position) {
		// The position is ignored: any marker brings back the details.
		showLastLocationDetails(true);
	}

	void showLastLocationDetails(boolean show) {
		mDetails.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void showDirections() {
		// Builds a maps URL with the coordinates as the destination, and any app that handles view
		// intents for it can open it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
				+ mLastLocation.latitude + "," + mLastLocation.longitude)));
	}
}
