package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * Submits the phone number with the flag set to true
 */
class ChangePhoneNumberActivitySubmitTrueListener implements View.OnClickListener
{
    final ChangePhoneNumberActivity activity;

    ChangePhoneNumberActivitySubmitTrueListener(ChangePhoneNumberActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Passes true to submitPhoneNumber; the false listener differs only in this flag.
        this.activity.submitPhoneNumber(true);
    }

}
