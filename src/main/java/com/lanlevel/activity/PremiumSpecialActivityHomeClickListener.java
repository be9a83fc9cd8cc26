/*
 * Forwards a click to the owning PremiumSpecialActivity's proceedToHomeActivity, using the
 * activity reference fixed when the listener is built.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class PremiumSpecialActivityHomeClickListener implements View.OnClickListener
{
    final PremiumSpecialActivity activity;

    PremiumSpecialActivityHomeClickListener(PremiumSpecialActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.proceedToHomeActivity();
    }

}
