// Stand-in for the Samsung Visual View SDK's SVSlide (device SDK); never reached, since
// SV.initialize always refuses. No behaviour.
package com.samsung.android.sdk.visualview;

import com.samsung.android.sdk.visualview.animation.SVKeyFrameAnimation;

public class SVSlide {
    public SVSlide(SVSlide parent, float x, float y, float width, float height, SVColor color) {
    }

    public void setCornerRadius(float radius) {
    }

    public void setProjectionType(int type) {
    }

    public void setPosition(SVPoint position) {
    }

    public void removeAllAttachedSlides() {
    }

    public void startAnimation(SVKeyFrameAnimation animation) {
    }
}
