/*
 * Shows five onboarding pages, each a heading and a description from string arrays and an image
 * from IMAGES, all picked by mPosition. onCreate gives the three switchers their view factories
 * and wires the five indicator buttons, the next and premium buttons and a touch listener on the
 * layout to listener classes of this package. It then calls onSwitch to draw page 0. Every change
 * of mPosition must be followed by onSwitch, which redraws the texts, the image and the indicator
 * colours. Moving forward past the last page replaces this activity with PremiumSpecialActivity.
 */
package com.lanlevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.TextSwitcher;

import com.lanlevel.android.R;

/**
 * Five onboarding pages (heading, image, description), moved through by the next button, the
 * position indicators or a side swipe; after the last page comes the premium offer.
 */
public class OnBoardingActivity extends Activity {
	/**
	 * The length of IMAGES sets the page count: moveNext stops at IMAGES.length - 1, so both
	 * string arrays and the indicator ids need at least that many entries.
	 */
	private static final int[] IMAGES = { R.drawable.onboarding_page_0, R.drawable.onboarding_page_1,
			R.drawable.onboarding_page_2, R.drawable.onboarding_page_3, R.drawable.onboarding_page_4 };

	/**
	 * Index of the shown page, from 0 to IMAGES.length - 1; as an int field it starts at 0, the
	 * first page.
	 */
	int mPosition;
	private TextSwitcher mHeading, mDescription;
	private ImageSwitcher mImage;
	private Button[] mIndicators;
	/**
	 * The x and y of the last ACTION_DOWN, kept between touch events so that swipeDirection can
	 * measure the move when ACTION_UP arrives.
	 */
	private final float[] mDown = new float[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_boarding);
		mHeading = (TextSwitcher) findViewById(R.id.switcherHeading);
		mHeading.setFactory(new OnBoardingActivityHeadingViewFactory(this));
		mDescription = (TextSwitcher) findViewById(R.id.switcherDescription);
		mDescription.setFactory(new OnBoardingActivityDescriptionViewFactory(this));
		mImage = (ImageSwitcher) findViewById(R.id.switcherImage);
		mImage.setFactory(new OnBoardingActivityImageViewFactory(this));

		// ids and listeners are paired by index, so indicator i gets the listener for position i;
		// both arrays must keep the same order and length.
		int[] ids = { R.id.btnPosition0, R.id.btnPosition1, R.id.btnPosition2, R.id.btnPosition3, R.id.btnPosition4 };
		View.OnClickListener[] listeners = { new OnBoardingActivityPosition0Listener(this), new OnBoardingActivityPosition1Listener(this),
				new OnBoardingActivityPosition2Listener(this), new OnBoardingActivityPosition3Listener(this),
				new OnBoardingActivityPosition4Listener(this) };
		mIndicators = new Button[ids.length];
		for (int i = 0; i < ids.length; i++) {
			mIndicators[i] = (Button) findViewById(ids[i]);
			mIndicators[i].setOnClickListener(listeners[i]);
		}
		findViewById(R.id.btnNext).setOnClickListener(new OnBoardingActivityMoveNextListener(this));
		findViewById(R.id.btnPremium).setOnClickListener(new OnBoardingActivityPremiumSpecialListener(this));
		findViewById(R.id.layoutOnBoarding).setOnTouchListener(new OnBoardingActivitySideSwipeListener(this));
		// Draws the first page; until the first setText and setImageResource calls the switchers
		// show nothing.
		onSwitch();
	}

	void onSwitch() {
		// The arrays are read again on every switch, so each must have an entry at every index up
		// to IMAGES.length - 1.
		mHeading.setText(getResources().getStringArray(R.array.onboarding_headings)[mPosition]);
		mDescription.setText(getResources().getStringArray(R.array.onboarding_descriptions)[mPosition]);
		mImage.setImageResource(IMAGES[mPosition]);
		for (int i = 0; i < mIndicators.length; i++) {
			// Only the indicator of the shown page is purple, and all the others are dark gray.
			mIndicators[i].setTextColor(i == mPosition ? getResources().getColor(R.color.folr_new_purple) : Color.DKGRAY);
		}
	}

	void moveNext() {
		// With five pages, mPosition 4 is the last, so a next action there leaves for the offer
		// instead of going past the end.
		if (mPosition < IMAGES.length - 1) {
			mPosition++;
			onSwitch();
		} else {
			proceedToPremiumSpecial();
		}
	}

	void proceedToPremiumSpecial() {
		startActivity(new Intent(this, PremiumSpecialActivity.class));
		// Finishing takes the pages off the back stack, so leaving the offer does not come back to
		// them.
		finish();
	}

	void sideSwipe(View v, MotionEvent e) {
		int direction = swipeDirection(v, mDown, e);
		if (direction > 0) {
			moveNext();
		} else if (direction < 0 && mPosition > 0) {
			mPosition--;
			onSwitch();
		}
	}

	/**
	 * Keeps the down position in down; on the up returns 1 for a swipe to the left (forward), -1
	 * for one to the right (back), else 0. A swipe is mainly horizontal and at least 50 dp long.
	 */
	static int swipeDirection(View v, float[] down, MotionEvent e) {
		// Only the down and up events matter: the down stores the start point, and the up compares
		// against it.
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			down[0] = e.getX();
			down[1] = e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = e.getX() - down[0];
			// Example: with density 2 the threshold is 100 px; an up at dx = -120 and dy = 30
			// returns 1 (forward), while dx = -80, or dx = -120 with dy = 150, returns 0.
			if (Math.abs(dx) > Math.abs(e.getY() - down[1]) && Math.abs(dx) > 50 * v.getResources().getDisplayMetrics().density) {
				return dx < 0 ? 1 : -1;
			}
		}
		// Moves, cancels, and ups that are short or mostly vertical all give 0.
		return 0;
	}
}
