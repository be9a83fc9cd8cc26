/*
 * Shows a horizontal strip of groups, each drawn as the same avatar image followed by a bold name
 * label, inside a single LinearLayout that the scroll view wraps. updateUIWithGroupArray rebuilds
 * the whole strip from the given list on each call. It keeps the list in _groupArray, shows only
 * the first group at full strength and appends a red spacer after the last group. The XML
 * constructor sets a white background, while the one-argument constructor leaves the default.
 */
package com.lanlevel.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevel.android.R;
import com.lanlevel.model.Group;

import java.util.ArrayList;

public class HeaderScrollView extends HorizontalScrollView {

	// Attributes
	private LinearLayout _contentView;
	/**
	 * Holds the last list passed to updateUIWithGroupArray; it is read only during that call.
	 */
	private ArrayList<Group> _groupArray;
	
	// #pragma mark - Constructor

	public HeaderScrollView(Context context) {
		super(context);
	}

	public HeaderScrollView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		// Get settings
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimelineView, 0, 0);
		// No attribute is read from typedArray; the finally block recycles it whatever happens in
		// the try.
		try {
			
			// Set background
			setBackgroundColor(Color.WHITE);
			
		} finally {
			
			// Release attributes
			typedArray.recycle();
			
		}
			
	}
	
	// #pragma mark - UI
	
	// Update UI with array
	public void updateUIWithGroupArray(ArrayList<Group> groupArray, Context context) {

		// Save data
		_groupArray = groupArray;
		
		// Remove subviews
	    this.removeAllViews();

	    // Get group count
	    int groupCount = _groupArray.size();
	    
	    // Get content view
		_contentView = new LinearLayout(context);
		// The layout is horizontal by default and as wide as its children, so the scroll view can
		// scroll across them.
		LinearLayout.LayoutParams contentViewParames = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		_contentView.setLayoutParams(contentViewParames);
		// A HorizontalScrollView holds only one direct child, which is why all views are removed
		// before this new container is added.
		this.addView(_contentView);
	
	    // Loop over groups
	    for (int i = 0; i < groupCount; i++) {

	        // Get group
	        Group group = _groupArray.get(i);
	        
	        // Group's image
	        ImageView groupImage = generateImageViewForGroup(group, context);
	        _contentView.addView(groupImage);
	        
	        // Header View
	        View headerView = generateHeaderViewForGroup(group, context);
	        _contentView.addView(headerView);
	            
			// Faded
			if (i > 0) {
				// Only index 0 keeps full opacity; every later group's image and label are drawn
				// at 40%.
				groupImage.setAlpha(0.4f);
				headerView.setAlpha(0.4f);
			}
	    	
	        			
		}
		
		View neutralView = new View(context);
		// getWidth() is the laid-out width, so this spacer's size needs the scroll view to be
		// measured first; at 1080 px wide, for example, the spacer is 1030 px.
		neutralView.setLayoutParams(new LinearLayout.LayoutParams(this.getWidth() - 50, LayoutParams.MATCH_PARENT));
		neutralView.setBackgroundColor(Color.RED);
		_contentView.addView(neutralView);
	    
	}
	
	// Group header
	private View generateHeaderViewForGroup(Group group, Context context) {

	    // Create label
		TextView nameTextView = new TextView(context);
		LinearLayout.LayoutParams textViewParames = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// setMargins takes pixels, so these 10 px gaps do not scale with screen density.
		textViewParames.setMargins(10, 0, 10, 0);
		nameTextView.setLayoutParams(textViewParames);
		nameTextView.setText(group.name);
		nameTextView.setGravity(Gravity.CENTER);
		nameTextView.setTypeface(null, Typeface.BOLD);
		nameTextView.setBackgroundColor(Color.CYAN);
		return nameTextView;

	}
	
	// Group image view
	private ImageView generateImageViewForGroup(Group group, Context context) {
		ImageView groupImageView = new ImageView(context);
		LinearLayout.LayoutParams imageViewParames = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		imageViewParames.setMargins(10, 0, 10, 0);
		groupImageView.setLayoutParams(imageViewParames);
		// Every group gets the same drawable, whatever its data.
		groupImageView.setImageResource(R.drawable.avatar_group);
		
		return groupImageView;
	}
	
}
