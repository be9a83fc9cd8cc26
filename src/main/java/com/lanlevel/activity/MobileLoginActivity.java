/*
 * The launcher and sign-in flow. Three step views are shown one at a time: the number step sends
 * an SMS code, the PIN step registers with that code, and the profile step takes a name and avatar
 * for a new user. Both a successful registration and a request token already stored by SessionUtil
 * go through sessionUtil.createSession. Its delegate callbacks then decide between the profile
 * step, Home and the onboarding screen. confirmPhoneNumber sets mNumber and mCountryCode, which
 * confirmPinCode needs; mNewUser, set from the registration, chooses the next screen.
 */
package com.lanlevel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanlevel.android.R;
import com.lanlevel.common.HTTPClient;
import com.lanlevel.common.ProcessingCallback;
import com.lanlevel.model.APISuccess;
import com.lanlevel.model.AvatarImage;
import com.lanlevel.model.DialingCode;
import com.lanlevel.model.FolrRequestToken;
import com.lanlevel.model.Registration;
import com.lanlevel.model.RegistrationItem;
import com.lanlevel.util.SessionUtil;
import com.lanlevel.util.UIUtil;

/**
 * The launcher: signs the user in by phone number and PIN (number, PIN and profile steps, one shown
 * at a time), or, with a stored request token, creates a session and goes on to Home.
 */
public class MobileLoginActivity extends Activity implements SessionUtil.SessionDelegate, DialingCodeDialog.Listener {
	/**
	 * True when the registered user has no name yet; it stays false for a session built from a
	 * stored token, so that path goes to Home.
	 */
	boolean mNewUser;
	SessionUtil sessionUtil;
	Dialog mDialog;
	Activity mActivity;
	EditText mPinCode;

	private DialingCode mDialingCode;
	private String mCountryCode, mNumber;
	private AvatarImage mAvatar;
	private Button mDialingCodeButton;
	private EditText mMobileNumber, mName;
	private ImageView mAvatarView;
	private View mNumberStep, mPinStep, mProfileStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first, before any view is set up; it covers every thread that has no handler
		// of its own.
		Thread.setDefaultUncaughtExceptionHandler(new MobileLoginActivityUncaughtExceptionHandler(this));
		setContentView(R.layout.activity_mobile_login);
		mActivity = this;
		sessionUtil = new SessionUtil(this);
		// Set before any createSession call, so the results come back to this activity.
		sessionUtil.mSessionDelegate = this;

		mNumberStep = findViewById(R.id.layoutNumber);
		mPinStep = findViewById(R.id.layoutPin);
		mProfileStep = findViewById(R.id.layoutProfile);
		mDialingCodeButton = (Button) findViewById(R.id.btnDialingCode);
		mMobileNumber = (EditText) findViewById(R.id.txtMobileNumber);
		mPinCode = (EditText) findViewById(R.id.txtPinCode);
		mName = (EditText) findViewById(R.id.txtName);
		mAvatarView = (ImageView) findViewById(R.id.imgAvatar);

		mDialingCodeButton.setOnClickListener(new MobileLoginActivityShowDialingCodeListener(this));
		findViewById(R.id.btnConfirmPhone).setOnClickListener(new MobileLoginActivityConfirmPhoneListener(this));
		findViewById(R.id.btnSubmitPin).setOnClickListener(new MobileLoginActivityPinSubmitListener(this));
		mAvatarView.setOnClickListener(new MobileLoginActivityChooseAvatarListener(this));
		findViewById(R.id.btnUpdateProfile).setOnClickListener(new MobileLoginActivityUpdateProfileListener(this));
		findViewById(R.id.btnLater).setOnClickListener(new MobileLoginActivityProceedHomeListener(this));

		// Reuses the listener method to set the default code and the button text.
		dialingCodeSelected(UIUtil.getDialingCodes().get(UIUtil.getCountryZipCodeIndex(this)));
		showStep(mNumberStep);

		// A stored token is reused unless the intent carries "expired" as true; in that case the
		// user stays on the number step.
		if (!getIntent().getBooleanExtra("expired", false) && sessionUtil.get_request_token_details().request_token.length() > 0) {
			mDialog = UIUtil.showProcessingDialog(this);
			// Posted to the main thread's queue so session creation runs after onCreate returns,
			// with the processing dialog already showing.
			new Handler().post(new MobileLoginActivityGenerateSessionRunnable(this));
		}
	}

	private void showStep(View step) {
		// The other two steps are hidden rather than removed, so typed values stay in their
		// fields.
		for (View v : new View[] { mNumberStep, mPinStep, mProfileStep }) {
			v.setVisibility(v == step ? View.VISIBLE : View.GONE);
		}
	}

	void showDialingCodeDialog() {
		DialingCodeDialog.show(this, this);
	}

	@Override
	public void dialingCodeSelected(DialingCode dialingCode) {
		mDialingCode = dialingCode;
		mDialingCodeButton.setText(dialingCode.dialingCode);
	}

	void confirmPhoneNumber() {
		String countryCode = mDialingCode.dialingCode.replaceAll("[^0-9]", "");
		String typed = mMobileNumber.getText().toString();
		if (!UIUtil.validateMobileNumber(countryCode, typed)) {
			return;
		}
		mCountryCode = countryCode;
		// The validated number without its dialing code; both the SMS call and the registration
		// send this value.
		mNumber = UIUtil.removeDialingCodeFromMobileNumber(countryCode, typed);
		mDialog = UIUtil.showProcessingDialog(this);
		// The retry count is always 0 on this screen.
		HTTPClient.verificationsPOSTSMS(mNumber, mCountryCode, 0, APISuccess.class, new ProcessingCallback(this, mDialog) {
			@Override
			protected void succeeded(Object result) {
				showStep(mPinStep);
			}
		});
	}

	void confirmPinCode(String pin) {
		HTTPClient.registrationsPOST(mNumber, mCountryCode, pin, RegistrationItem.class, new ProcessingCallback(this, mDialog) {
			@Override
			protected void succeeded(Object result) {
				Registration registration = ((RegistrationItem) result).registration;
				FolrRequestToken token = new FolrRequestToken();
				token.request_token = registration.request_token;
				token.request_token_secret = registration.request_token_secret;
				token.user_id = registration.user.id;
				// A null or empty name marks a new user, who gets the profile step once the
				// session is made.
				mNewUser = registration.user.name == null || registration.user.name.length() == 0;
				sessionUtil.createSession(token);
			}
		});
	}

	@Override
	public void sessionSuccessfullyCreated() {
		UIUtil.hideProcessingDialog(mDialog);
		// New users stop at the profile step; everyone else goes straight on.
		if (mNewUser) {
			showStep(mProfileStep);
		} else {
			proceedToHomeActivity();
		}
	}

	@Override
	public void sessionExpired() {
		UIUtil.hideProcessingDialog(mDialog);
		// Returns to the number step so the user can sign in again.
		showStep(mNumberStep);
	}

	@Override
	public void sessionFailure(Object error, String errorString) {
		UIUtil.hideProcessingDialog(mDialog);
		if (error != null) {
			UIUtil.displayError(this, error, 0);
		} else {
			// An empty error string falls back to the general error text.
			UIUtil.ShowToast(this, errorString.length() > 0 ? errorString : getString(R.string.general_error));
		}
	}

	void chooseProfileAvatar() {
		// Only the gallery is offered on this screen.
		AvatarPicker.choosePhoto(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other request codes give null and leave the current avatar in place.
		AvatarImage avatar = AvatarPicker.fromResult(this, requestCode, resultCode, data);
		if (avatar != null) {
			mAvatar = avatar;
			mAvatarView.setImageBitmap(avatar.getBitMap());
		}
	}

	void updateUserProfile() {
		String name = mName.getText().toString().trim();
		mDialog = UIUtil.showProcessingDialog(this);
		ProcessingCallback proceed = new ProcessingCallback(this, mDialog) {
			@Override
			protected void succeeded(Object result) {
				proceedToHomeActivity();
			}
		};
		// With an avatar, the image file and the name go in one request; without one, only the
		// name is sent. Either way, success leads to proceedToHomeActivity.
		if (mAvatar != null) {
			HTTPClient.registrationsPATCH1(mAvatar.getImageFile(), name, RegistrationItem.class, proceed);
		} else {
			HTTPClient.registrationsPATCH2(name, RegistrationItem.class, proceed);
		}
	}

	void proceedToHomeActivity() {
		// A new user goes to the onboarding welcome screen instead of Home; finish removes this
		// screen from the back stack.
		startActivity(new Intent(this, mNewUser ? OnBoardingWelcomeActivity.class : HomeActivity.class));
		finish();
	}
}
