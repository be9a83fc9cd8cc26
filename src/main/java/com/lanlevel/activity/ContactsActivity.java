/*
 * Sends an invitation for one phone number into the group whose id arrived as an extra. The number
 * is either typed or filled in from a picked contact phone entry, with the current dialing code
 * removed. invite validates it and posts the country code, number, group id and reciprocal flag,
 * then finishes on success. The reciprocal flag and the dialing code live in fields that the
 * checkbox and dialing-code listeners update.
 */
package com.lanlevel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanlevel.android.R;
import com.lanlevel.common.HTTPClient;
import com.lanlevel.common.ProcessingCallback;
import com.lanlevel.model.DialingCode;
import com.lanlevel.model.FollowingItem;
import com.lanlevel.util.UIUtil;

/**
 * Invites a person, by number typed or picked from the contacts, into the group given as the
 * String extra "group_id".
 */
public class ContactsActivity extends Activity {

	static final String TAG = "ContactsActivity";
	/**
	 * Checked in onActivityResult so that results of any other request are ignored.
	 */
	private static final int REQUEST_PICK_CONTACT = 201;

	/**
	 * False until changed, and sent as it stands with the invitation.
	 */
	boolean mReciprocal;
	String mGroupId;
	/**
	 * Held as the displayed text, non-digits included; invite strips it to digits before use.
	 */
	String mDialingCode;
	Button mDialingCodeButton;
	EditText mNumber;
	Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		mGroupId = getIntent().getStringExtra("group_id");

		mNumber = (EditText) findViewById(R.id.txtNumber);
		mDialingCodeButton = (Button) findViewById(R.id.btnDialingCode);
		mDialingCodeButton.setOnClickListener(new ContactsActivityShowDialingCodeListener(this));
		setDialingCode(UIUtil.getDialingCodes().get(UIUtil.getCountryZipCodeIndex(this)).dialingCode);
		((CheckBox) findViewById(R.id.chkReciprocal)).setOnCheckedChangeListener(new ContactsActivityReciprocalCheckedListener(this));

		findViewById(R.id.btnFromContacts).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Picks from phone entries rather than whole contacts, so the returned URI points
				// at a single number.
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
						REQUEST_PICK_CONTACT);
			}
		});
		findViewById(R.id.btnInvite).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				invite();
			}
		});
	}

	private void setDialingCode(String dialingCode) {
		mDialingCode = dialingCode;
		mDialingCodeButton.setText(dialingCode);
	}

	void showDialingCodeDialog() {
		DialingCodeDialog.show(this, new DialingCodeDialog.Listener() {
			public void dialingCodeSelected(DialingCode dialingCode) {
				setDialingCode(dialingCode.dialingCode);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, cancellations and results without an intent.
		if (requestCode != REQUEST_PICK_CONTACT || resultCode != RESULT_OK || data == null) {
			return;
		}
		// Only the NUMBER column is asked for, and only the first row is read.
		Cursor cursor = getContentResolver().query(data.getData(),
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The stored number is stripped by UIUtil and its dialing code removed, so it
				// lands in the field the same way a typed number would.
				String number = UIUtil.stripPhoneNumber(cursor.getString(0));
				mNumber.setText(UIUtil.removeDialingCodeFromMobileNumber(mDialingCode, number));
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
	}

	private void invite() {
		// Only the digits of the dialing code, e.g. "+1" becomes "1"; it is used both to validate
		// the number and to strip the prefix.
		String countryCode = mDialingCode.replaceAll("[^0-9]", "");
		String typed = mNumber.getText().toString();
		if (!UIUtil.validateMobileNumber(countryCode, typed)) {
			return;
		}
		// The callback closes this dialog; on success a toast is shown and the screen closes,
		// returning to the caller.
		mDialog = UIUtil.showProcessingDialog(this, mDialog);
		HTTPClient.followingsPOST(countryCode, UIUtil.removeDialingCodeFromMobileNumber(countryCode, typed), mGroupId, mReciprocal, FollowingItem.class,
				new ProcessingCallback(this, mDialog) {
					protected void succeeded(Object result) {
						UIUtil.ShowToast(ContactsActivity.this, getString(R.string.invitation_sent));
						finish();
					}
				});
	}
}
