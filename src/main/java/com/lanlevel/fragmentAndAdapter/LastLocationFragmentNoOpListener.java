/*
 * Click listener that holds a LastLocationFragment but does nothing when its view is tapped.
 */
package com.lanlevel.fragmentAndAdapter;

import android.view.View;

class LastLocationFragmentNoOpListener implements View.OnClickListener {
	
	final LastLocationFragment fragment;
	
	LastLocationFragmentNoOpListener(LastLocationFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
	}
}
