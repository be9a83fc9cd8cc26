// Stand-in for the in-app billing helper (Google Play billing service, not served): setup always
// answers "billing unavailable", so the app stays unpaid. No key, no purchase.
package com.lanlevel.util.billing;

import android.content.Context;

public class IabHelper {
    /** The billing service's "billing unavailable" response. */
    private static final int BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    private boolean mDisposed;

    public IabHelper(Context context) {
    }

    /** Answers at once: there is no billing service to bind to. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public void dispose() {
        mDisposed = true;
    }

    public boolean isDisposed() {
        return mDisposed;
    }
}
