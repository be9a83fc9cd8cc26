/*
 * Builds and shows a plain Dialog listing every dialing code from UIUtil through a filterable
 * adapter. Every change in the filter field runs the adapter's filter. A tap passes the code at
 * the tapped position to the caller's listener and dismisses the dialog. Nothing is kept between
 * calls: each show makes a new dialog and a new adapter.
 */
package com.lanlevel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlevel.android.R;
import com.lanlevel.fragmentAndAdapter.DialingCodeListAdapterDialog;
import com.lanlevel.model.DialingCode;
import com.lanlevel.util.UIUtil;

/**
 * The dialing-code picker shared by the sign-in, contacts and change-number screens: a filter
 * field over the country list; a tap hands the picked code to the listener and closes it.
 */
class DialingCodeDialog {

	interface Listener {
		void dialingCodeSelected(DialingCode dialingCode);
	}

	static Dialog show(Activity activity, final Listener listener) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_dialing_code);
		final DialingCodeListAdapterDialog adapter = new DialingCodeListAdapterDialog(activity, UIUtil.getDialingCodes());
		ListView list = (ListView) dialog.findViewById(R.id.listDialingCodes);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is turned into a code by the same adapter the filter acts
				// on, not by indexing UIUtil's full list.
				listener.dialingCodeSelected(adapter.getSelectedItem(position));
				dialog.dismiss();
			}
		});
		((EditText) dialog.findViewById(R.id.txtDialingCodeFilter)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke; clearing the field passes an empty sequence to the
				// filter.
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dialog.show();
		return dialog;
	}
}
