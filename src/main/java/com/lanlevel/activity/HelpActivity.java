/*
 * Shows the help layout and opens ReportProblemActivity from its report button.
 */
package com.lanlevel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlevel.android.R;

/**
 * Help text, and the way to report a problem.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.btnReportProblem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HelpActivity.this, ReportProblemActivity.class));
			}
		});
	}
}
