package com.lanlevel.activity;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
public class OnBoardingActivity extends Activity {
	int mPosition;
	void onSwitch() {}
	void moveNext() {}
	void proceedToPremiumSpecial() {}
	void sideSwipe(View v, MotionEvent e) {}
}
