// Stand-in for the Samsung Visual View SDK's SVColor (device SDK); never reached, since
// SV.initialize always refuses. No behaviour.
package com.samsung.android.sdk.visualview;

public class SVColor {
    public SVColor(float red, float green, float blue, float alpha) {
    }
}
