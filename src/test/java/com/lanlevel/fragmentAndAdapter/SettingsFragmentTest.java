/*
 * Hosts SettingsFragment in a bare FragmentActivity and walks through its screen: loading the
 * profile and renaming it, the tracking frequency dialog and the alarm it sets, moving to help,
 * report and feedback screens, logging out, and deleting a profile. Results are checked in
 * SessionUtil, the shadow AlarmManager, started intents, and the shared ApiServer. host() adds a
 * new fragment and runs the transaction at once. rename() and answerYes() act on the latest
 * dialog, so each must follow the click that opens it.
 */
package com.lanlevel.fragmentAndAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevel.TestSupport;
import com.lanlevel.activity.HelpActivity;
import com.lanlevel.activity.MobileLoginActivity;
import com.lanlevel.activity.ReportProblemActivity;
import com.lanlevel.activity.SendFeedbackActivity;
import com.lanlevel.android.R;
import com.lanlevel.locationpoller.LocationPoller;
import com.lanlevel.server.ApiServer;
import com.lanlevel.util.SessionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @Test
    public void profileNameFrequencyScreensLogOutAndDelete() {
        String id = TestSupport.signIn("44", "07700900001", "Ann");
        FragmentActivity activity = host();
        TextView name = (TextView) activity.findViewById(R.id.txtName);
        TestSupport.waitFor(() -> "Ann".equals(name.getText().toString()), "profile");
        // The number was signed in as 07700900001; the leading zero is dropped and the country
        // code prefixed for display.
        assertEquals("+44 7700900001", ((TextView) activity.findViewById(R.id.txtPhone)).getText().toString());

        // An empty name is refused with the name_missing toast.
        rename(name, "");
        TestSupport.waitFor(() -> activity.getString(R.string.name_missing).equals(ShadowToast.getTextOfLatestToast()), "name_missing");
        rename(name, "Bea");
        TestSupport.waitFor(() -> "Bea".equals(name.getText().toString()), "new name");
        assertTrue(server.request(id, "GET", "registration").contains("\"name\":\"Bea\""));

        TextView frequency = (TextView) activity.findViewById(R.id.txtFrequency);
        assertEquals("Every 10 minutes", frequency.getText().toString());
        frequency.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekBarFrequency);
        // The bar stops at 10, its maximum here, and that position reads as 15 minutes.
        bar.setProgress(13);
        assertEquals(10, bar.getProgress());
        assertEquals("Every 15 minutes", ((TextView) dialog.findViewById(R.id.txtFrequencyTitle)).getText().toString());
        dialog.findViewById(R.id.btnSaveFrequency).performClick();
        assertEquals(15f, new SessionUtil(activity).retrieveTrackingFrequency(), 0f);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The first scheduled alarm targets LocationPoller and repeats every 15 × 60 × 1000 =
        // 900,000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(LocationPoller.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(15 * 60 * 1000L, alarm.interval);

        activity.findViewById(R.id.btnHelp).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The help screen is built from the captured intent so its own button can be tested.
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        helpActivity.findViewById(R.id.btnReportProblem).performClick();
        assertEquals(ReportProblemActivity.class.getName(), shadowOf(helpActivity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnFeedback).performClick();
        assertEquals(SendFeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnLogout).performClick();
        answerYes();
        assertEquals(MobileLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Logging out cancels the tracking alarm and blanks both the session token and the request
        // token.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        SessionUtil session = new SessionUtil(activity);
        assertEquals("", session.get_session_details().access_token);
        assertEquals("", session.get_request_token_details().request_token);

        String other = TestSupport.signIn("44", "7700900002", "Cy");
        FragmentActivity second = host();
        TestSupport.waitFor(() -> "Cy".equals(((TextView) second.findViewById(R.id.txtName)).getText().toString()), "second profile");
        second.findViewById(R.id.btnDeleteProfile).performClick();
        answerYes();
        TestSupport.waitFor(second::isFinishing, "deleted");
        // Once the profile is deleted, the server refuses that user's old session as
        // access_token_expired.
        assertTrue(server.request(other, "GET", "registration").contains("access_token_expired"));
        assertEquals(MobileLoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new SessionUtil(second).get_request_token_details().request_token);
    }

    private static FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    private static void rename(TextView name, String to) {
        name.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(to);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Idles once so the confirmation dialog is showing before it is read, and again so the work
     * the confirm posts has run before the caller checks the result.
     */
    private static void answerYes() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
