/*
 * Builds a new ImageView, with the onboarding activity as its context, each time a ViewSwitcher
 * asks for a view to switch between.
 */
package com.lanlevel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Factory that implements ViewSwitcher.ViewFactory
 * 
 *
 */
class OnBoardingActivityImageViewFactory implements ViewSwitcher.ViewFactory
{
    final OnBoardingActivity activity;

    OnBoardingActivityImageViewFactory(OnBoardingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public View makeView()
    {
        return new ImageView(this.activity);
    }
    
}
