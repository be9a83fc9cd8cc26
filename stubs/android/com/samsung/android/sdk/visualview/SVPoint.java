// Stand-in for the Samsung Visual View SDK's SVPoint (device SDK); never reached, since
// SV.initialize always refuses. No behaviour.
package com.samsung.android.sdk.visualview;

public class SVPoint {
    public SVPoint(float x, float y) {
    }
}
