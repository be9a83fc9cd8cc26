/*
 * Shows the premium offer: the button leads to HomeActivity through proceedToHomeActivity, and
 * touches on the layout go to sideSwipe. sideSwipe reuses OnBoardingActivity.swipeDirection with
 * this activity's own down position.
 */
package com.lanlevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.lanlevel.android.R;

/**
 * The premium offer at the end of the onboarding; the button or a forward swipe goes on to Home, a
 * back swipe closes it.
 */
public class PremiumSpecialActivity extends Activity {
	/**
	 * Start point of the current touch, kept from its down event to its up event for
	 * swipeDirection.
	 */
	private final float[] mDown = new float[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium_special);
		findViewById(R.id.btnPremiumHome).setOnClickListener(new PremiumSpecialActivityHomeClickListener(this));
		findViewById(R.id.layoutPremium).setOnTouchListener(new PremiumSpecialActivitySideSwipeListener(this));
	}

	void proceedToHomeActivity() {
		startActivity(new Intent(this, HomeActivity.class));
		// Finishing keeps the offer off the back stack behind Home.
		finish();
	}

	void sideSwipe(View v, MotionEvent e) {
		int direction = OnBoardingActivity.swipeDirection(v, mDown, e);
		if (direction > 0) {
			proceedToHomeActivity();
		} else if (direction < 0) {
			// A back swipe only closes the offer; because OnBoardingActivity finished itself, this
			// does not return to the pages.
			finish();
		}
	}
}
