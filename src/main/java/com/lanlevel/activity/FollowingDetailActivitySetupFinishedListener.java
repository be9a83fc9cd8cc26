/*
 * Receives the completion callback of IabHelper billing setup for a FollowingDetailActivity; it
 * queries whether the result succeeded but takes no further action on either outcome.
 */
package com.lanlevel.activity;

import com.lanlevel.util.billing.IabHelper;
import com.lanlevel.util.billing.IabResult;

/**
 * Listener that implements IabHelper.OnIabSetupFinishedListener
 * 
 *
 */
class FollowingDetailActivitySetupFinishedListener implements IabHelper.OnIabSetupFinishedListener
{
    final FollowingDetailActivity activity;

    FollowingDetailActivitySetupFinishedListener(FollowingDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(IabResult result)
    {
        result.isSuccess();
    }

}
