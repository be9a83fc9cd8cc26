/*
 * Click listener that hides the last-location details by calling showLastLocationDetails(false) on
 * the LastLocationFragment it holds.
 */
package com.lanlevel.fragmentAndAdapter;

import android.view.View;

class LastLocationFragmentHideDetailsListener implements View.OnClickListener {
	
	final LastLocationFragment fragment;
	
	LastLocationFragmentHideDetailsListener(LastLocationFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.showLastLocationDetails(false);
	}
}
