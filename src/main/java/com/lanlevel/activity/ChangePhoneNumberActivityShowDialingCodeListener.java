/*
 * Forwards a click to the owning ChangePhoneNumberActivity's showDialingCodeDialog; each listener
 * serves the single activity passed to its constructor.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 *
 */
class ChangePhoneNumberActivityShowDialingCodeListener implements View.OnClickListener
{
    final ChangePhoneNumberActivity activity;

    ChangePhoneNumberActivityShowDialingCodeListener(ChangePhoneNumberActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.showDialingCodeDialog();
    }

}
