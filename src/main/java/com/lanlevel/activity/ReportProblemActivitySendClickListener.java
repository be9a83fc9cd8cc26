/*
 * Turns the activity's name, phone and message fields into a problem report and hands it to an
 * email app the user picks. When the message is not blank, it shows the processing dialog,
 * assembles a labelled body, fills an ACTION_SEND intent with recipient, subject and text, starts
 * a chooser for it and finishes the activity. A blank or whitespace-only message makes the click
 * do nothing.
 */
package com.lanlevel.activity;

import android.content.Intent;
import android.view.View;

import com.lanlevel.android.R;
import com.lanlevel.util.UIUtil;

/**
 * OnClickListener to compose an email
 */
class ReportProblemActivitySendClickListener implements View.OnClickListener
{
    final ReportProblemActivity activity;

    ReportProblemActivitySendClickListener(ReportProblemActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Any exception in these steps is caught and dropped, so a failure ends the click with no
        // message to the user.
        try
        {
            // Empty messages will not be sent
            if (this.activity.mMessage.getText().toString().trim().length() != 0)
            {
                // Show processing dialog
                this.activity.mDialog = UIUtil.showProcessingDialog(this.activity.mActivity);

                // Format message
                String message = this.activity.getResources().getString(R.string.problem_name) + ": "
                        + this.activity.mName.getText() + "\n\n";
                // Each labelled line ends in a blank line; for a name field holding A, the body
                // starts with the name label, then ": A" and two newlines.
                message += this.activity.getResources().getString(R.string.problem_phone) + ": "
                        + this.activity.mPhone.getText() + "\n\n";
                // The message text goes last, with no label, after the blank line that follows the
                // phone.
                message += this.activity.mMessage.getText();

                // Create email to open a mail client
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.activity.getResources().getString(R.string.problem_email_title));
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                // Declares the content as an RFC 822 email message, which the chooser uses when
                // matching apps.
                emailIntent.setType("message/rfc822");
                this.activity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                // The activity closes as soon as the chooser is started, without waiting for the
                // mail to be sent.
                this.activity.finish();
            }
        }
        catch (Exception e)
        {
        }
    }

}
