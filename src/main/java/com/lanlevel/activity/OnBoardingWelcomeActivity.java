/*
 * Shows the welcome layout, and on the first touch of it starts OnBoardingActivity and finishes
 * itself.
 */
package com.lanlevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlevel.android.R;

/**
 * The welcome screen a new user sees after sign-in; a touch anywhere goes on to the onboarding pages.
 */
public class OnBoardingWelcomeActivity extends Activity {
	/**
	 * Set by the first proceedToNextActivity call and never cleared, so the pages start once per
	 * instance of this screen.
	 */
	private boolean mProceeded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_boarding_welcome);
		findViewById(R.id.layoutWelcome).setOnTouchListener(new OnBoardingWelcomeActivityTouchListener(this));
	}

	void proceedToNextActivity() {
		// The listener fires on every touch event; only the first one starts the pages
		if (mProceeded) {
			return;
		}
		mProceeded = true;
		startActivity(new Intent(this, OnBoardingActivity.class));
		// Finishing keeps the welcome screen off the back stack, so back from the pages does not
		// show it again.
		finish();
	}
}
