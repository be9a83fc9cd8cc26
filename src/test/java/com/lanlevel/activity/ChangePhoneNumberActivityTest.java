/*
 * Drives ChangePhoneNumberActivity through its number, confirm and PIN steps against the shared
 * API server. It then checks the stored registration, the local session tokens and the toasts.
 */
package com.lanlevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevel.TestSupport;
import com.lanlevel.android.R;
import com.lanlevel.server.ApiServer;
import com.lanlevel.util.SessionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the phone number, and the checks on the way. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneNumberActivityTest {

    private ApiServer server;
    private String user;
    private ChangePhoneNumberActivity activity;
    private String countryCode;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Each test starts signed in as Ann on 7700900001, which the failure test checks is still
        // her number at the end.
        user = TestSupport.signIn("44", "7700900001", "Ann");
        activity = Robolectric.buildActivity(ChangePhoneNumberActivity.class).setup().get();
        // Keeps only the digits of the dialing-code button's label, for example "+44" becomes
        // "44", so the tests follow whatever country the screen starts with.
        countryCode = ((Button) activity.findViewById(R.id.btnDialingCode)).getText().toString().replaceAll("\\D", "");
    }

    @Test
    public void newNumberConfirmedByCodeMovesTheUser() {
        // Kept so the test can prove the access token is replaced after the move.
        String oldAccess = new SessionUtil(activity).get_session_details().access_token;
        enterNumber("700900123");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutConfirmNumber).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.txtConfirmNumber)).getText().toString().contains("+" + countryCode + " 700900123"));
        activity.findViewById(R.id.btnConfirmNumber).performClick();
        // Confirming sends the code asynchronously, and the PIN layout appears only after the
        // reply.
        TestSupport.waitFor(() -> activity.findViewById(R.id.layoutPinCode).getVisibility() == View.VISIBLE, "PIN step");

        ((EditText) activity.findViewById(R.id.txtPinCode)).setText(server.lastCode(countryCode, "700900123"));
        activity.findViewById(R.id.btnSubmitPin).performClick();
        // The activity finishes itself only when the change succeeds.
        TestSupport.waitFor(activity::isFinishing, "number changed");
        assertEquals(activity.getString(R.string.change_phone_done), ShadowToast.getTextOfLatestToast());
        String registration = server.request(user, "GET", "registration");
        assertTrue(registration, registration.contains("\"phone_number\":\"700900123\",\"country_code\":\"" + countryCode + "\""));
        SessionUtil session = new SessionUtil(activity);
        // The server's registration must hold the request token that is now stored locally, which
        // shows the app saved the new tokens.
        assertTrue(registration.contains("\"request_token\":\"" + session.get_request_token_details().request_token + "\""));
        assertNotEquals(oldAccess, session.get_session_details().access_token);
    }

    @Test
    public void badNumberShortOrWrongCodeStopTheChange() {
        // An empty number fails validation in the activity, and the confirm layout never appears.
        enterNumber("");
        assertEquals(activity.getString(R.string.error_mobile_validation), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutConfirmNumber).getVisibility());

        enterNumber("700900123");
        // Submitting the number alone sends no code; only the confirm button sends one.
        assertNull("no code before the number is confirmed", server.lastCode(countryCode, "700900123"));
        activity.findViewById(R.id.btnConfirmNumber).performClick();
        TestSupport.waitFor(() -> server.lastCode(countryCode, "700900123") != null, "code sent");
        EditText pin = (EditText) activity.findViewById(R.id.txtPinCode);
        pin.setText("1234");
        activity.findViewById(R.id.btnSubmitPin).performClick();
        // Four digits are refused at once, with no wait, using the message formatted for 5 digits.
        assertEquals(String.format(activity.getString(R.string.pincode_invalid), 5), ShadowToast.getTextOfLatestToast());
        String code = server.lastCode(countryCode, "700900123");
        // Picks a five-digit code that is sure to differ from the real one.
        pin.setText(code.equals("99999") ? "99998" : "99999");
        activity.findViewById(R.id.btnSubmitPin).performClick();
        TestSupport.waitFor(() -> activity.getString(R.string.verification_code_incorrect).equals(ShadowToast.getTextOfLatestToast()), "wrong code");
        // After a wrong code the screen stays open, and the server still has the old number.
        assertFalse(activity.isFinishing());
        assertTrue(server.request(user, "GET", "registration").contains("\"phone_number\":\"7700900001\""));
    }

    private void enterNumber(String number) {
        ((EditText) activity.findViewById(R.id.txtPhoneNumber)).setText(number);
        activity.findViewById(R.id.btnSubmitNumber).performClick();
    }
}
