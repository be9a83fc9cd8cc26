/*
 * Robolectric test of the two mail screens. SendFeedbackActivity and ReportProblemActivity each
 * refuse to send while required text is missing. Otherwise each starts a chooser wrapping an
 * ACTION_SEND mail and finishes. assertMail checks that chooser.
 */
package com.lanlevel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanlevel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Feedback and problem report go out as an e-mail chooser. */
@RunWith(RobolectricTestRunner.class)
public class SendFeedbackActivityTest {

    @Test
    public void feedbackAndProblemReportOpenTheMailChooser() {
        ActivityController<SendFeedbackActivity> feedback = Robolectric.buildActivity(SendFeedbackActivity.class).setup();
        SendFeedbackActivity f = feedback.get();
        // Text of spaces only counts as empty: no intent is started and the screen stays open.
        f.mEmailText.setText("  ");
        f.findViewById(R.id.btnSend).performClick();
        assertNull(shadowOf(f).getNextStartedActivity());
        assertFalse(f.isFinishing());
        f.mEmailText.setText("Nice app");
        f.findViewById(R.id.btnSend).performClick();
        assertMail(f, R.string.feedback_email_title, "Nice app");
        feedback.destroy();
        // Destroying the activity must dismiss the processing dialog that sending left showing.
        assertFalse("processing dialog hidden", f.mDialog.isShowing());

        ReportProblemActivity r = Robolectric.buildActivity(ReportProblemActivity.class).setup().get();
        r.mName.setText("Ann");
        r.mPhone.setText("+44 7700900001");
        r.findViewById(R.id.btnSend).performClick();
        // A name and phone alone are not enough; the message is required.
        assertNull(shadowOf(r).getNextStartedActivity());
        r.mMessage.setText("The map is empty");
        r.findViewById(R.id.btnSend).performClick();
        // The body joins name, phone and message with blank lines between them.
        assertMail(r, R.string.problem_email_title, "Name: Ann\n\nPhone: +44 7700900001\n\nThe map is empty");
    }

    /**
     * Consumes the next started intent, unwraps the mail from EXTRA_INTENT and checks recipient,
     * subject and body. getCharSequenceExtra reads the body whether it was stored as a String or
     * another CharSequence. The activity must also be finishing after sending.
     */
    private static void assertMail(Activity activity, int subject, String body) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(body, mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        assertTrue(activity.isFinishing());
    }
}
