package com.lanlevel.activity;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
public class PremiumSpecialActivity extends Activity {
	void proceedToHomeActivity() {}
	void sideSwipe(View v, MotionEvent e) {}
}
