package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * Submits the phone number with the flag set to false
 */
class ChangePhoneNumberActivitySubmitFalseListener implements View.OnClickListener
{
    final ChangePhoneNumberActivity activity;

    ChangePhoneNumberActivitySubmitFalseListener(ChangePhoneNumberActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Same as the true listener, except the flag passed to submitPhoneNumber is false.
        this.activity.submitPhoneNumber(false);
    }

}
