/*
 * Walks the signed-in user through moving to a new phone number in three rows: the number, a
 * confirmation of the full number, and the SMS code. submitPhoneNumber runs first unconfirmed to
 * reveal the confirmation row, then confirmed to send the SMS and reveal the PIN row.
 * confirmPinCode then registers the number with the code and hands the returned request token to
 * SessionUtil. Because this activity is the session delegate, the SessionUtil callbacks close the
 * shared processing dialog and either finish with a toast or report the error. mDialingCode is set
 * in onCreate before any button can read it.
 */
package com.lanlevel.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevel.android.R;
import com.lanlevel.common.HTTPClient;
import com.lanlevel.common.ProcessingCallback;
import com.lanlevel.model.APISuccess;
import com.lanlevel.model.DialingCode;
import com.lanlevel.model.FolrRequestToken;
import com.lanlevel.model.Registration;
import com.lanlevel.model.RegistrationItem;
import com.lanlevel.util.SessionUtil;
import com.lanlevel.util.UIUtil;

/**
 * Moves the signed-in user to a new phone number: number, confirmation, SMS code, then a new
 * session for the new registration.
 */
public class ChangePhoneNumberActivity extends FragmentActivity implements SessionUtil.SessionDelegate {

	private DialingCode mDialingCode;
	private Button mDialingCodeButton;
	private EditText mPhoneNumber, mPinCode;
	private TextView mConfirmNumber;
	private View mConfirmRow, mPinRow;
	private Dialog mDialog;
	/**
	 * Counts confirmed SMS requests; the value before the increment goes with each send, so the
	 * first send passes 0 and each resend one more.
	 */
	private int mRetries;
	private SessionUtil sessionUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_number);
		sessionUtil = new SessionUtil(this);
		// Must be set before createSession is called, so that the outcome reaches the three
		// delegate methods below.
		sessionUtil.mSessionDelegate = this;
		mDialingCodeButton = (Button) findViewById(R.id.btnDialingCode);
		mPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
		mConfirmRow = findViewById(R.id.layoutConfirmNumber);
		mConfirmNumber = (TextView) findViewById(R.id.txtConfirmNumber);
		mPinRow = findViewById(R.id.layoutPinCode);
		mPinCode = (EditText) findViewById(R.id.txtPinCode);
		// Preselects the dialing code at the index UIUtil picks for this device, so number() and
		// countryCode() never see a null code.
		setDialingCode(UIUtil.getDialingCodes().get(UIUtil.getCountryZipCodeIndex(this)));
		mDialingCodeButton.setOnClickListener(new ChangePhoneNumberActivityShowDialingCodeListener(this));
		findViewById(R.id.btnSubmitNumber).setOnClickListener(new ChangePhoneNumberActivitySubmitFalseListener(this));
		findViewById(R.id.btnConfirmNumber).setOnClickListener(new ChangePhoneNumberActivitySubmitTrueListener(this));
		findViewById(R.id.btnSubmitPin).setOnClickListener(new ChangePhoneNumberActivityConfirmPinListener(this));
	}

	@Override
	protected void onDestroy() {
		// Closes the processing dialog if it is still showing when the activity goes away.
		UIUtil.hideProcessingDialog(mDialog);
		super.onDestroy();
	}

	private void setDialingCode(DialingCode dialingCode) {
		mDialingCode = dialingCode;
		mDialingCodeButton.setText(dialingCode.dialingCode);
	}

	private String number() {
		// The typed text with the chosen dialing code removed, so a number typed with its prefix
		// and one typed without it give the same result.
		return UIUtil.removeDialingCodeFromMobileNumber(mDialingCode.dialingCode, mPhoneNumber.getText().toString());
	}

	private String countryCode() {
		// Keeps only the digits of the dialing code; for example "+44" becomes "44".
		return mDialingCode.dialingCode.replaceAll("[^0-9]", "");
	}

	public void showDialingCodeDialog() {
		DialingCodeDialog.show(this, new DialingCodeDialog.Listener() {
			@Override
			public void dialingCodeSelected(DialingCode dialingCode) {
				setDialingCode(dialingCode);
			}
		});
	}

	/**
	 * Not confirmed: shows the full number to confirm. Confirmed: sends the code by SMS.
	 */
	public void submitPhoneNumber(boolean confirmed) {
		// Both steps check the number first; an invalid number stops here, with whatever message
		// UIUtil shows.
		if (!UIUtil.validateMobileNumber(mDialingCode.dialingCode, mPhoneNumber.getText().toString())) return;
		if (!confirmed) {
			mConfirmNumber.setText(String.format(getString(R.string.change_phone_confirm), mDialingCode.dialingCode + " " + number()));
			mConfirmRow.setVisibility(View.VISIBLE);
			return;
		}
		// The ProcessingCallback is given this dialog to close when the request ends.
		mDialog = UIUtil.showProcessingDialog(this, mDialog);
		HTTPClient.verificationsPOSTSMS(number(), countryCode(), mRetries++, APISuccess.class, new ProcessingCallback(this, mDialog) {
			@Override
			protected void succeeded(Object result) {
				mPinRow.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Registers the new number with the code while signed in, so the server moves the user, then
	 * opens a session with the new request token.
	 */
	void confirmPinCode() {
		String pinCode = mPinCode.getText().toString().trim();
		// Codes shorter than five characters after trimming are refused locally with a toast
		// naming the length 5, and no server call is made.
		if (pinCode.length() < 5) {
			UIUtil.ShowToast(this, String.format(getString(R.string.pincode_invalid), 5));
			return;
		}
		mDialog = UIUtil.showProcessingDialog(this, mDialog);
		HTTPClient.registrationsPOST(number(), countryCode(), pinCode, RegistrationItem.class, new ProcessingCallback(this, mDialog) {
			@Override
			public void onSuccess(Object result) {
				succeeded(result); // the dialog stays up until the new session is made
			}

			@Override
			protected void succeeded(Object result) {
				// Copies the new registration's request token, secret and user id into a
				// FolrRequestToken, the form createSession takes; the session callbacks then
				// finish the flow.
				Registration registration = ((RegistrationItem) result).registration;
				FolrRequestToken token = new FolrRequestToken();
				token.request_token = registration.request_token;
				token.request_token_secret = registration.request_token_secret;
				token.user_id = registration.user.id;
				sessionUtil.createSession(token);
			}
		});
	}

	@Override
	public void sessionSuccessfullyCreated() {
		// Closes the dialog kept open since the registration request.
		UIUtil.hideProcessingDialog(mDialog);
		UIUtil.ShowToast(this, getString(R.string.change_phone_done));
		finish();
	}

	@Override
	public void sessionExpired() {
		// An expired session is reported like any other failure, with the general error text and
		// no error object.
		sessionFailure(null, getString(R.string.general_error));
	}

	@Override
	public void sessionFailure(Object error, String errorString) {
		UIUtil.hideProcessingDialog(mDialog);
		// An error object goes to UIUtil's error display; without one, only the given text is
		// shown as a toast.
		if (error != null) UIUtil.displayError(this, error, 0);
		else UIUtil.ShowToast(this, errorString);
	}
}
