// Stand-in for the Samsung Visual View SDK entry point (device SDK): this host is not a Samsung
// device, so initialize always refuses, as the SDK does on an unsupported device.
package com.samsung.android.sdk.visualview;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SV {
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Visual View is not supported on this device");
    }
}
