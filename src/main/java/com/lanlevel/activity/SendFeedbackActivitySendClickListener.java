/*
 * Sends the text typed in the activity's feedback field to an email app the user picks. When that
 * text is not blank, it shows the processing dialog, builds an ACTION_SEND intent with recipient,
 * feedback subject and the raw text, starts a chooser for it and finishes the activity; a blank
 * entry makes the click do nothing.
 */
package com.lanlevel.activity;

import android.content.Intent;
import android.view.View;

import com.lanlevel.android.R;
import com.lanlevel.util.UIUtil;

/**
 * OnClickListener to compose an email
 */
class SendFeedbackActivitySendClickListener implements View.OnClickListener
{
    final SendFeedbackActivity activity;

    SendFeedbackActivitySendClickListener(SendFeedbackActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Any exception in these steps is caught and dropped, so a failure ends the click
        // silently.
        try
        {
            // Empty messages will not be sent
            if (this.activity.mEmailText.getText().toString().trim().length() != 0)
            {
                // Show processing dialog
                this.activity.mDialog = UIUtil.showProcessingDialog(this.activity.mActivity);

                // Create email to open a mail client
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.activity.getResources().getString(R.string.feedback_email_title));
                // The field's text is passed unchanged, without the trim used for the blank check.
                emailIntent.putExtra(Intent.EXTRA_TEXT, this.activity.mEmailText.getText());
                emailIntent.setType("message/rfc822");
                this.activity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                // The activity closes once the chooser starts, without waiting for the mail to be
                // sent.
                this.activity.finish();
            }
        }
        catch (Exception e)
        {
        }
    }

}
