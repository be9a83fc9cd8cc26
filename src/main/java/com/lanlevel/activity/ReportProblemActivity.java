package com.lanlevel.activity;
import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
public class ReportProblemActivity extends Activity {
	EditText mName, mPhone, mMessage;
	Dialog mDialog;
	Activity mActivity;
}
