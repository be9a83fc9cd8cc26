// Stand-in for the in-app billing helper's IabResult (Google Play billing, not served): the
// outcome of a billing operation; response 0 is success.
package com.lanlevel.util.billing;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public String getMessage() {
        return mMessage;
    }
}
