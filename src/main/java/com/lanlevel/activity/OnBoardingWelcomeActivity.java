package com.lanlevel.activity;
import android.app.Activity;
public class OnBoardingWelcomeActivity extends Activity {
	void proceedToNextActivity() {}
}
