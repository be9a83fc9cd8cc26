// Stand-in for the Samsung Visual View SDK's SVKeyFrameAnimation (device SDK); never reached,
// since SV.initialize always refuses. No behaviour.
package com.samsung.android.sdk.visualview.animation;

public class SVKeyFrameAnimation {
    public SVKeyFrameAnimation(int property) {
    }

    public void startKeyProperty(float[] values) {
    }

    public void addKeyProperty(float time, float[] values) {
    }

    public void endKeyProperty(float[] values) {
    }

    public void setDuration(int durationMs) {
    }
}
