package com.lanlevel.activity;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
public class SendFeedbackActivity extends Activity {
	EditText mEmailText;
	Dialog mDialog;
	Activity mActivity;
}
