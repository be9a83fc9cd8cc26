/*
 * Supplies the views a ViewSwitcher swaps between, inflating each one from the
 * text_heading_template layout with the activity's layout inflater.
 */
package com.lanlevel.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanlevel.android.R;

/**
 * Factory that implements ViewSwitcher.ViewFactory
 * 
 *
 */
class OnBoardingActivityHeadingViewFactory implements ViewSwitcher.ViewFactory
{
    final OnBoardingActivity activity;

    OnBoardingActivityHeadingViewFactory(OnBoardingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public View makeView()
    {
        // Inflated with a null parent so the switcher attaches it; the cast requires the layout
        // root to be a TextView.
        TextView headingView = (TextView) this.activity.getLayoutInflater().inflate(R.layout.text_heading_template, null);
        return headingView;
    }
    
}
