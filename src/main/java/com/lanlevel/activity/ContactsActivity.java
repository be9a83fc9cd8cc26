package com.lanlevel.activity;
import android.app.Activity;
public class ContactsActivity extends Activity {
	static final String TAG = "ContactsActivity";
	boolean mReciprocal;
	void showDialingCodeDialog() {}
}
