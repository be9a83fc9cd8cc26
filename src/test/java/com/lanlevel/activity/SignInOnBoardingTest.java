/*
 * Robolectric tests of phone sign-in, session reuse and the onboarding chain, run against
 * TestSupport's ApiServer. The default SharedPreferences are read directly to check the tokens the
 * app stores. MobileLoginActivity moves through number, PIN and profile steps, each awaited with
 * waitFor because requests finish later. The helpers check view visibility, await toasts and
 * report which activity was started next. mobileNumberRules checks UIUtil's number handling
 * without an activity.
 */
package com.lanlevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.lanlevel.TestSupport;
import com.lanlevel.android.R;
import com.lanlevel.model.DialingCode;
import com.lanlevel.server.ApiServer;
import com.lanlevel.util.SessionUtil;
import com.lanlevel.util.UIUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInOnBoardingTest {

    private ApiServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = TestSupport.server();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Formats the resource with the same arguments the app would, for example pincode_invalid with
     * 5, and polls until the latest toast equals it.
     */
    private static void toast(int id, Object... args) {
        String text = RuntimeEnvironment.getApplication().getString(id, args);
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), "toast " + text);
    }

    /**
     * Consumes the next started intent, so a second call returns null unless another activity was
     * started.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void signInNewUserGetsProfileThenOnboarding() throws Exception {
        MobileLoginActivity a = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();

        a.findViewById(R.id.btnDialingCode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText filter = (EditText) dialog.findViewById(R.id.txtDialingCodeFilter);
        ListView list = (ListView) dialog.findViewById(R.id.listDialingCodes);
        for (String[] typed : new String[][] { { "germ", "DE" }, { "gb", "GB" } }) {
            filter.setText(typed[0]);
            // Filtering may finish later, so each typed text waits for exactly one match: "germ"
            // leaves DE and "gb" leaves GB.
            TestSupport.waitFor(() -> list.getAdapter().getCount() == 1
                    && ((DialingCode) list.getAdapter().getItem(0)).countryCode.equals(typed[1]), "filter " + typed[0]);
        }
        // Choosing the only remaining entry, GB, sets the button to +44.
        list.performItemClick(null, 0, 0);
        assertEquals("+44", ((TextView) a.findViewById(R.id.btnDialingCode)).getText().toString());

        EditText number = (EditText) a.findViewById(R.id.txtMobileNumber);
        number.setText("abc");
        a.findViewById(R.id.btnConfirmPhone).performClick();
        toast(R.string.error_mobile_validation);
        // Spaces and a leading 0 are accepted, and the PIN step is shown.
        number.setText("07700 900123");
        a.findViewById(R.id.btnConfirmPhone).performClick();
        TestSupport.waitFor(() -> shown(a, R.id.layoutPin), "PIN step");

        a.mPinCode.setText("1234");
        a.findViewById(R.id.btnSubmitPin).performClick();
        // Four digits are refused before any request, with the message naming 5 as the required
        // length.
        toast(R.string.pincode_invalid, 5);
        // Five digits pass the length check but are not the issued code.
        a.mPinCode.setText("00000");
        a.findViewById(R.id.btnSubmitPin).performClick();
        toast(R.string.verification_code_incorrect);
        // The code is looked up under 7700900123, so the entered "07700 900123" reaches the server
        // without its spaces and leading 0.
        a.mPinCode.setText(server.lastCode("44", "7700900123"));
        a.findViewById(R.id.btnSubmitPin).performClick();
        TestSupport.waitFor(() -> shown(a, R.id.layoutProfile), "profile step");
        // Once the PIN is accepted, a request token and a valid session are stored.
        assertFalse(prefs.getString("request_token", "").isEmpty());
        assertTrue(new SessionUtil(a).isCurrentSessionValid());

        a.findViewById(R.id.imgAvatar).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(a.getCacheDir(), "picked.png");
        // ImageIO writes a real 40x30 PNG so the activity can decode the picked file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ((EditText) a.findViewById(R.id.txtName)).setText("Ann");
        a.findViewById(R.id.btnUpdateProfile).performClick();
        TestSupport.waitFor(a::isFinishing, "profile saved");
        assertEquals(OnBoardingWelcomeActivity.class.getName(), next(a));
        // The registration is read back with the user id the app stored.
        String registration = server.request(prefs.getString("user_id", ""), "GET", "registration");
        assertTrue(registration, registration.contains("\"name\":\"Ann\"") && registration.contains("/avatars/"));
    }

    @Test
    public void returningUserGetsNewSessionUnlessTokenRefused() {
        TestSupport.signIn("44", "7700900123", "Bob");
        String oldSession = prefs.getString("access_token", "");
        // An expiry in the past makes the login screen fetch a new session instead of reusing the
        // old one.
        prefs.edit().putString("access_token_expires_at", "2000-01-01T00:00:00").commit();
        MobileLoginActivity a = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        TestSupport.waitFor(a::isFinishing, "home");
        assertEquals(HomeActivity.class.getName(), next(a));
        assertNotEquals(oldSession, prefs.getString("access_token", ""));

        // An expiry an hour ahead given in UTC, on a device five hours east of it: the session is kept
        String session = prefs.getString("access_token", "");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The expiry ends in a literal Z and is one hour ahead in UTC. Read as local time on a
        // GMT+5 device it would fall four hours in the past, and a new token would replace the
        // session.
        prefs.edit().putString("access_token_expires_at", utc.format(new Date(System.currentTimeMillis() + 3_600_000L))).commit();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            MobileLoginActivity kept = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
            TestSupport.waitFor(kept::isFinishing, "home");
        } finally {
            // Restores the default zone so later tests do not run five hours east.
            TimeZone.setDefault(zone);
        }
        assertEquals(session, prefs.getString("access_token", ""));

        // started by UIUtil.displayError: no session is tried
        Intent expired = new Intent(RuntimeEnvironment.getApplication(), MobileLoginActivity.class).putExtra("expired", true);
        MobileLoginActivity b = Robolectric.buildActivity(MobileLoginActivity.class, expired).setup().get();
        TestSupport.waitFor(() -> true, "idle");
        // No session request was made, so the processing dialog was never created.
        assertNull(b.mDialog);

        server.reset(); // the server no longer knows the request token
        prefs.edit().putString("access_token_expires_at", "2000-01-01T00:00:00").commit();
        MobileLoginActivity c = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        TestSupport.waitFor(() -> !c.mDialog.isShowing(), "session refused");
        // After the refusal the screen is back at the number step, without the PIN step, and stays
        // open.
        assertTrue(shown(c, R.id.layoutNumber) && !shown(c, R.id.layoutPin) && !c.isFinishing());
    }

    /**
     * A down at one x and an up at another, 10 ms apart, with no move events; equal x values give
     * a tap.
     */
    private static void swipe(View root, float fromX, float toX) {
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    /** The page heading; Robolectric's ViewAnimator shadow leaves TextSwitcher's own child index at 0, so the text is looked for in both children. */
    private static String heading(OnBoardingActivity o) {
        TextSwitcher switcher = (TextSwitcher) o.findViewById(R.id.switcherHeading);
        // Joins the texts of both children into one String, so whichever child holds the heading
        // is compared.
        return ((TextView) switcher.getChildAt(0)).getText() + "" + ((TextView) switcher.getChildAt(1)).getText();
    }

    @Test
    public void onboardingPagesThenPremiumThenHome() {
        OnBoardingWelcomeActivity w = Robolectric.buildActivity(OnBoardingWelcomeActivity.class).setup().get();
        // A tap on the welcome layout starts OnBoardingActivity, and only once.
        swipe(w.findViewById(R.id.layoutWelcome), 10, 10);
        assertEquals(OnBoardingActivity.class.getName(), next(w));
        assertNull("started once", next(w));

        OnBoardingActivity o = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        String[] headings = o.getResources().getStringArray(R.array.onboarding_headings);
        assertEquals(headings[0], heading(o));
        o.findViewById(R.id.btnNext).performClick();
        assertEquals(headings[1], heading(o));
        // The position buttons jump straight to a page; page 4 here.
        o.findViewById(R.id.btnPosition4).performClick();
        assertEquals(headings[4], heading(o));
        View root = o.findViewById(R.id.layoutOnBoarding);
        // A swipe from left to right goes back one page, from 4 to 3; the opposite swipe returns
        // to 4.
        swipe(root, 50, 300);
        assertEquals(headings[3], heading(o));
        swipe(root, 300, 50);
        assertEquals(4, o.mPosition);
        o.findViewById(R.id.btnNext).performClick();
        // Next on page 4 leaves for PremiumSpecialActivity.
        assertEquals(PremiumSpecialActivity.class.getName(), next(o));

        PremiumSpecialActivity p = Robolectric.buildActivity(PremiumSpecialActivity.class).setup().get();
        // On the premium screen a swipe from left to right only closes it; the home button leads
        // on to HomeActivity.
        swipe(p.findViewById(R.id.layoutPremium), 50, 300);
        assertTrue(p.isFinishing());
        assertNull(next(p));
        p = Robolectric.buildActivity(PremiumSpecialActivity.class).setup().get();
        p.findViewById(R.id.btnPremiumHome).performClick();
        assertEquals(HomeActivity.class.getName(), next(p));
    }

    @Test
    public void mobileNumberRules() {
        // Brackets and spaces in the number are accepted.
        assertTrue(UIUtil.validateMobileNumber("1246", "(425) 1234"));
        // A leading "+44" is stripped together with its spaces; without it, the leading 0 is kept
        // and only separators go. A dialing code written as "+1 246" is removed from "+1 246 425
        // 1234", leaving 4251234.
        assertEquals("7700900123", UIUtil.removeDialingCodeFromMobileNumber("44", "+44 7700 900123"));
        assertEquals("07700900123", UIUtil.removeDialingCodeFromMobileNumber("44", "07700-900123"));
        assertEquals("4251234", UIUtil.removeDialingCodeFromMobileNumber("+1 246", "+1 246 425 1234"));

        EditText digit = new EditText(RuntimeEnvironment.getApplication());
        UIUtil.enforceEditTextRegex(digit, "\\d");
        // Characters that do not match are dropped, so "a1b" keeps only "1".
        digit.setText("a1b");
        assertEquals("1", digit.getText().toString());
        digit.setText("12"); // the digits found still do not match the pattern as a whole
        assertEquals("12", digit.getText().toString());
    }
}
