/*
 * Forwards a click to the owning MobileLoginActivity's confirmPhoneNumber, using the activity
 * reference fixed when the listener is built.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class MobileLoginActivityConfirmPhoneListener implements View.OnClickListener
{
    final MobileLoginActivity activity;

    MobileLoginActivityConfirmPhoneListener(MobileLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.confirmPhoneNumber();
    }

}
