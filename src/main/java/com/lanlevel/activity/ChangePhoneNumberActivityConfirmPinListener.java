/*
 * Forwards a click on its view to the owning ChangePhoneNumberActivity's confirmPinCode, using the
 * activity reference fixed when the listener is built.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class ChangePhoneNumberActivityConfirmPinListener implements View.OnClickListener
{
    final ChangePhoneNumberActivity activity;

    ChangePhoneNumberActivityConfirmPinListener(ChangePhoneNumberActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.confirmPinCode();
    }

}
