package com.lanlevel.activity;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import com.lanlevel.util.SessionUtil;
public class MobileLoginActivity extends Activity {
	boolean mNewUser;
	SessionUtil sessionUtil;
	Dialog mDialog;
	Activity mActivity;
	EditText mPinCode;
	void confirmPinCode(String pin) {}
	void chooseProfileAvatar() {}
	void confirmPhoneNumber() {}
	void proceedToHomeActivity() {}
	void showDialingCodeDialog() {}
	void updateUserProfile() {}
}
