// Stand-in for the Samsung Visual View SDK's SVGLSurface (device SDK); never reached, since
// SV.initialize always refuses. No behaviour.
package com.samsung.android.sdk.visualview;

import android.content.Context;
import android.widget.FrameLayout;

public class SVGLSurface extends FrameLayout {
    public SVGLSurface(Context context) {
        super(context);
    }

    public void addSlide(SVSlide slide) {
    }
}
