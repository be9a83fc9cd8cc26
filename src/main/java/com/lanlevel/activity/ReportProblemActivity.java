/*
 * Shows name, phone and message fields and gives the send button to
 * ReportProblemActivitySendClickListener, a class of this package. The fields have package access,
 * so that class can reach them; any dialog left in mDialog is hidden when the activity is
 * destroyed.
 */
package com.lanlevel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import com.lanlevel.android.R;
import com.lanlevel.util.UIUtil;

/**
 * Name, phone and a description of a problem, sent by e-mail.
 */
public class ReportProblemActivity extends Activity {
	EditText mName, mPhone, mMessage;
	/**
	 * Processing dialog of a send; whatever is stored here is hidden in onDestroy.
	 */
	Dialog mDialog;
	/**
	 * Refers to this activity itself; it is set in onCreate.
	 */
	Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_problem);
		mActivity = this;
		mName = (EditText) findViewById(R.id.txtName);
		mPhone = (EditText) findViewById(R.id.txtPhone);
		mMessage = (EditText) findViewById(R.id.txtMessage);
		findViewById(R.id.btnSend).setOnClickListener(new ReportProblemActivitySendClickListener(this));
	}

	@Override
	protected void onDestroy() {
		// Hidden before super.onDestroy, while the activity still exists.
		UIUtil.hideProcessingDialog(mDialog);
		super.onDestroy();
	}
}
