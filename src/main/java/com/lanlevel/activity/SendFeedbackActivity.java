/*
 * Shows one feedback text field and gives the send button to
 * SendFeedbackActivitySendClickListener. The fields have package access for that listener, and any
 * dialog left in mDialog is hidden on destroy.
 */
package com.lanlevel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import com.lanlevel.android.R;
import com.lanlevel.util.UIUtil;

/**
 * A text field for feedback, sent by e-mail.
 */
public class SendFeedbackActivity extends Activity {
	EditText mEmailText;
	/**
	 * Processing dialog of a send; onDestroy hides whatever is stored here.
	 */
	Dialog mDialog;
	Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_feedback);
		mActivity = this;
		mEmailText = (EditText) findViewById(R.id.txtFeedback);
		findViewById(R.id.btnSend).setOnClickListener(new SendFeedbackActivitySendClickListener(this));
	}

	@Override
	protected void onDestroy() {
		// Hidden before super.onDestroy runs.
		UIUtil.hideProcessingDialog(mDialog);
		super.onDestroy();
	}
}
