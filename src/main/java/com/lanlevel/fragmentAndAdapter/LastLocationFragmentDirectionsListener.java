/*
 * Click listener that passes any tap on its view to showDirections of the LastLocationFragment it
 * was built with.
 */
package com.lanlevel.fragmentAndAdapter;

import android.view.View;

class LastLocationFragmentDirectionsListener implements View.OnClickListener {
	
	final LastLocationFragment fragment;
	
	LastLocationFragmentDirectionsListener(LastLocationFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
			fragment.showDirections();
	}
}
