// Stand-in for the Samsung Mobile SDK's SsdkUnsupportedException (device SDK, not available off
// Samsung devices): thrown when the SDK is not supported on this device.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    /**
     * There is no error type here, unlike the Samsung class, which also takes one and returns it
     * from getType.
     */
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
