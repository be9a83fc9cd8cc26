package com.lanlevel.activity;
import android.app.Activity;
public class ChangePhoneNumberActivity extends Activity {
	void confirmPinCode() {}
	void showDialingCodeDialog() {}
	void submitPhoneNumber(boolean confirmed) {}
}
