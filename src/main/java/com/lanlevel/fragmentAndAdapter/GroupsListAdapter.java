/*
 * Feeds an ExpandableListView from a GroupList. Each group becomes a bold header row with a menu
 * icon, and each Following in it becomes a member row built by populateViewWithMember. Rows are
 * recycled, so every row is reset and then filled for one of two cases: a dummy entry that acts as
 * an add-member row, or a real member with avatar, last address and invitation state. Taps are
 * passed as positions or Following objects to the GroupListAdapterDelegate, which may be null. Two
 * public indices choose which group, if any, shows per-row delete or move buttons, and the setters
 * keep at most one of them set.
 */
package com.lanlevel.fragmentAndAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevel.android.R;
import com.lanlevel.model.Following;
import com.lanlevel.model.Group;
import com.lanlevel.model.GroupList;
import com.lanlevel.util.ImageUtils;
import com.lanlevel.util.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class GroupsListAdapter extends BaseExpandableListAdapter {

	/**
	 * Callbacks through which the host reacts to taps in the list; the adapter only reports group
	 * and child positions or the tapped Following and changes no data itself.
	 */
	public interface GroupListAdapterDelegate {
		
		/**
		 * Called when the avatar of a group's dummy row is tapped.
		 */
		public void needsToAddContactToGroupAtPosition(int groupPosition);
		
		/**
		 * Called from three places on a member row: the cancel-invitation text, a long press on
		 * the row and the delete button. All three pass the same Following and its group and child
		 * positions.
		 */
		public void needsToDeleteFollowing(Following follow, int groupPosition, int memberPosition);
		
		/**
		 * Called from the move button with the member's current group and child positions.
		 */
		public void needsToChangeUserGroup(int fromGroupIndex, int memberIndex);
		
		/**
		 * Called from a group header's menu icon with the icon as anchor, a null context view and
		 * the group position.
		 */
		public void needsToShowMenuOptions(View anchorView, View contextView, int clickedIndex);
		
		/**
		 * Called on a plain tap on a member row.
		 */
		public void needsToShowMemberDetail(Following follow);
		
	}
	
	private static final String TAG = GroupsListAdapter.class.getSimpleName ();

	/**
	 * Group position whose member rows show the delete button, or -1 when none does. It is read on
	 * every bind, so a direct change shows only after the list redraws.
	 */
	public int mGroupToDeleteMember = -1;
	/**
	 * Group position whose member rows show the move button, or -1 when none does; the two setters
	 * keep it exclusive with mGroupToDeleteMember.
	 */
	public int mGroupToMoveMember = -1;
	
	private Context mContext;
	/**
	 * Source of every count and item; replaced as a whole by updateGroupListData.
	 */
	private GroupList mGroupList;	
	/**
	 * May be null; every listener checks it before calling.
	 */
	private GroupListAdapterDelegate mDelegate;	
	
	public GroupsListAdapter(Context context, GroupList groupList, GroupListAdapterDelegate delegate) {
		this.mContext = context;
		this.mGroupList = groupList;
		this.mDelegate = delegate;
	}
	
	/**
	 * Entering delete mode for one group leaves move mode. For example, setGroupToDeleteMember(2)
	 * shows delete buttons only in group 2 and sets mGroupToMoveMember to -1, and passing -1 turns
	 * both modes off. notifyDataSetChanged makes the visible rows rebind with the new state.
	 */
	public void setGroupToDeleteMember(int groupToEdit) {
		this.mGroupToDeleteMember = groupToEdit;
		this.mGroupToMoveMember = -1;
		notifyDataSetChanged();
	}
	
	/**
	 * Mirror of setGroupToDeleteMember for the move buttons: it sets the move index and clears
	 * delete mode.
	 */
	public void setGroupToMoveMember(int groupToEdit) {
		this.mGroupToMoveMember = groupToEdit;
		this.mGroupToDeleteMember = -1;
		notifyDataSetChanged();
	}
	
	/**
	 * The edit-mode indices are kept, so they now apply to whatever group sits at that position in
	 * the new data.
	 */
	public void updateGroupListData(GroupList newData) {
		this.mGroupList = newData;
		this.notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return mGroupList.getFollowingAtIndex(groupPosition, childPosititon);
	}
	
	/**
	 * Ids are plain positions, which matches hasStableIds returning false: an id changes whenever
	 * items shift.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupList.getNumberOfFollowingsInGroupIndex(groupPosition);
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.getGroupAtIndex(groupPosition);
	}
	
	@Override
	public int getGroupCount() {
		return mGroupList.getNumberOfGroups();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	/**
	 * Every child is reported selectable, dummy rows included; member taps are handled by the
	 * listeners set in populateViewWithMember.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Only passes the observer through to the base class.
	 */
	@Override
	public void registerDataSetObserver (DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}
    
	/**
	 * Reuses convertView when one is given and otherwise inflates the member layout with no
	 * parent. Either way populateViewWithMember rewrites every part that differs between row
	 * kinds.
	 */
	@Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

		// The cast relies on GroupList returning Following objects for child positions.
		final Following child = (Following) getChild(groupPosition, childPosition);
		 
        View itemView;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = infalInflater.inflate(R.layout.list_adapter_following, null);
        } else {
        	itemView = convertView;
        }
        populateViewWithMember(itemView, child, groupPosition, childPosition);
 
        return itemView;
    }
    
    
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	private void populateViewWithMember(View convertView, final Following child, final int groupPosition, final int childPosition) {
        // Set up the views
        TextView txtTitle = (TextView) convertView.findViewById(R.id.drawer_item_text);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.drawer_memberitem_icon);
        TextView txtAddress = (TextView) convertView.findViewById(R.id.drawer_item_address);
        TextView txtAge = (TextView) convertView.findViewById(R.id.drawer_item_updated);
        TextView txtInvited = (TextView) convertView.findViewById(R.id.drawer_item_invited);
        TextView txtMemberInitial = (TextView) convertView.findViewById(R.id.member_initial);
        TextView txtDeleteInvite = (TextView) convertView.findViewById(R.id.delete_item_invited);

        txtTitle.setVisibility(View.VISIBLE);
        txtMemberInitial.setVisibility(View.GONE);
        
        txtTitle.setText(null);
        txtAddress.setText(null);
        txtAge.setText(null);
        txtInvited.setText(null);
        txtMemberInitial.setText(null);
        txtDeleteInvite.setText(null);
        txtDeleteInvite.setVisibility(View.GONE);
        avatar.setImageResource(android.R.color.transparent);
        
        // A dummy child turns the row into an add-member entry: only the icon and a centred label
        // remain, and the avatar is its only tap target.
        if (child.isDummy() == true) {
        	avatar.setImageResource(R.drawable.ic_add_group_member);
        	txtTitle.setVisibility(View.GONE);
        	txtInvited.setVisibility(View.GONE);
        	txtDeleteInvite.setVisibility(View.GONE);
        	txtAddress.setText(mContext.getResources().getString(R.string.add_group_member));
        	txtAddress.setVisibility(View.VISIBLE);
        	// A recycled member row leaves its listeners on the row
        	convertView.setOnClickListener(null);
        	convertView.setOnLongClickListener(null);
        	convertView.setClickable(false);
        	convertView.setLongClickable(false);
        	// Makes the label fill the row and centres it; the member branch restores a
        	// wrap-content height.
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        	params.gravity = Gravity.CENTER;
        	txtAddress.setLayoutParams(params);
        	txtAge.setVisibility(View.GONE);
        	
        	ImageView deleteMember = (ImageView) convertView.findViewById(R.id.member_delete_button);
        	deleteMember.setVisibility(View.GONE);
        	
        	ImageView moveMemberFromGroup = (ImageView) convertView.findViewById(R.id.member_move_button);
        	moveMemberFromGroup.setVisibility(View.GONE);
        	
        	// This avatar listener stays on the view until a member bind removes it.
        	avatar.setOnClickListener (new View.OnClickListener () {
    			@Override
    			public void onClick (View v) {
    				if (GroupsListAdapter.this.mDelegate != null) {
    					GroupsListAdapter.this.mDelegate.needsToAddContactToGroupAtPosition (groupPosition);
    				}
    			}
    		});
            
        } else {
        	// Undoes what the add-member row set on a recycled view
        	avatar.setOnClickListener(null);
        	avatar.setClickable(false);
        	txtAddress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        	// The name comes from UIUtil.followedUserName; its first character also feeds the
        	// initial shown when there is no avatar.
        	txtTitle.setText(UIUtil.followedUserName(child.followed));
            
        	String photoURL = child.followed.avatar;

            // Only a non-empty string that URLUtil accepts goes to ImageLoader; anything else
            // falls through to the initial.
            if (photoURL != null && photoURL.length() > 0 && URLUtil.isValidUrl(photoURL)) {
            	try {
            		// Images are cached in memory and drawn with rounded corners by
            		// RoundedBitmapDisplayer; the default avatar drawable is shown for an empty
            		// URI or a failed load.
            		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            			.cacheInMemory (true)
            			.showImageForEmptyUri (R.drawable.avatar)
            			.showImageOnFail (R.drawable.avatar)
            			.displayer (new RoundedBitmapDisplayer(75))
            			.build ();
            		
                	// ImageLoader loads asynchronously into the view, so the catch covers only
                	// exceptions thrown while starting the request.
                	ImageLoader.getInstance ().displayImage (photoURL, avatar, defaultOptions);
                } catch (Exception e) {
                	avatar.setImageResource (R.drawable.avatar);
                }
            } else {
            	// No usable avatar: show the member's initial on a coloured background
            	try {
            		// Recolours the avatar's existing background drawable in place. A null
            		// background or null name raises an exception caught below, which shows the
            		// default avatar instead.
            		GradientDrawable drawable =(GradientDrawable)avatar.getBackground();
            		drawable.setColor(Color.parseColor ("#a3a0bb"));

            		// Takes the first character of the name, upper-cased in the default locale;
            		// for example, "maria" shows "M".
            		txtMemberInitial.setText (UIUtil.followedUserName(child.followed).subSequence(0,1).toString().toUpperCase(Locale.getDefault()));
            		txtMemberInitial.setVisibility(View.VISIBLE);
            	} catch (IllegalArgumentException | NullPointerException e) {
            		avatar.setImageResource(R.drawable.avatar);
            	}
            }

        	// With no last location, both the address and the age view are hidden. With one, the
        	// address reads as the was_at string plus the address. txtAge text is not set here (it
        	// was cleared above); only its visibility changes.
        	if (child.last_location != null) {
        		txtAddress.setText(mContext.getResources().getString(R.string.was_at) + " " + child.last_location.address);
        		txtAddress.setVisibility(View.VISIBLE);
        		txtAge.setVisibility(View.VISIBLE);
        	} else {
        		txtAddress.setVisibility(View.GONE);
        		txtAge.setVisibility(View.GONE);
        	}
             
            // Invitation state: a new follow shows the invited label and a cancel-invitation
            // action, a rejected one shows only the no-permission label, and any other follow
            // hides the label. The cancel view stays hidden from the reset unless this branch
            // shows it.
            if (child.isNew()) {
            	txtInvited.setText (mContext.getResources ().getString (R.string.invited));
            	txtInvited.setVisibility(View.VISIBLE);
            	txtDeleteInvite.setVisibility(View.VISIBLE);
            	txtDeleteInvite.setText(mContext.getResources().getString(R.string.cancel_invitation));
            	txtDeleteInvite.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (GroupsListAdapter.this.mDelegate != null) {
	    					GroupsListAdapter.this.mDelegate.needsToDeleteFollowing(child, groupPosition, childPosition);
	    				}
					}
				});
            } else if (child.isRejected()) {
            	txtInvited.setText (mContext.getResources ().getString (R.string.no_permission));
            	txtInvited.setVisibility(View.VISIBLE);
            }
            else {
            	txtInvited.setVisibility(View.GONE);        	
            }
            
            // Setting a click listener also makes the row clickable again after a dummy bind
            // turned that off; the long-click listener does the same for long clicks.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                	if (GroupsListAdapter.this.mDelegate != null) {
    					GroupsListAdapter.this.mDelegate.needsToShowMemberDetail(child);
    				}
                }
            });            
            
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
 
                @Override
                public boolean onLongClick (View v) {
                	if (GroupsListAdapter.this.mDelegate != null) {
    					GroupsListAdapter.this.mDelegate.needsToDeleteFollowing(child, groupPosition, childPosition);
    				}
                    return true;	// Avoid onClick
                }
            });
            
            // Delete and move listeners are attached on every member bind; whether the buttons can
            // be seen depends only on the edit-mode indices below.
            ImageView deleteMember = (ImageView) convertView.findViewById(R.id.member_delete_button);
            deleteMember.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (GroupsListAdapter.this.mDelegate != null) {
    					GroupsListAdapter.this.mDelegate.needsToDeleteFollowing(child, groupPosition, childPosition);
    				}
				}
			});
            
            ImageView moveMemberFromGroup = (ImageView) convertView.findViewById(R.id.member_move_button);
            moveMemberFromGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (GroupsListAdapter.this.mDelegate != null) {
    					GroupsListAdapter.this.mDelegate.needsToChangeUserGroup(groupPosition, childPosition);
    				}
				}
			});
            
            // Only rows of the group in delete mode show the button; with -1 no row does.
            if (mGroupToDeleteMember >= 0 && mGroupToDeleteMember == groupPosition) {
            	deleteMember.setVisibility(View.VISIBLE);
            } else {
            	deleteMember.setVisibility(View.GONE);
            }
        
            // Same rule for the move button; through the setters, only one of the two modes is
            // active at a time.
            if (mGroupToMoveMember >= 0 && mGroupToMoveMember == groupPosition) {
            	moveMemberFromGroup.setVisibility(View.VISIBLE);
            } else {
            	moveMemberFromGroup.setVisibility(View.GONE);
            }
        }
    }
    
	/**
	 * Runnable that downloads the image at url, decodes it, rounds its corners through
	 * ImageUtils.roundCornerImage with radius 50 and wraps it as a BitmapDrawable. setURL has to
	 * be called before run. getDrawable returns null until a run succeeds and stays null when the
	 * download throws. The fields are volatile so that a thread other than the one running it sees
	 * the values written.
	 */
	public class drawable_from_url implements Runnable {
		
		private volatile Drawable drawable;
		private volatile String url;
		
		@Override
		public void run()
		{
			try
	        {
				URL urlConnection = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection ();
				// Sends a fixed User-agent header with the request.
				connection.setRequestProperty("User-agent","Mozilla/4.0");
				connection.connect();
				InputStream input = connection.getInputStream();
				Bitmap x = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
				x = ImageUtils.roundCornerImage(x, 50.0f);
				drawable = new BitmapDrawable(mContext.getResources(), x);
				Log.d (TAG, drawable.toString());
	        }
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
		}
		
		public Drawable getDrawable()
		{
			return drawable;		
		}
		
		public void setURL(String item)
		{
			url = item;
		}
	}
	
	/**
	 * Header row: reused or inflated from list_item_group_name, it shows the group's name in bold
	 * and passes taps on its menu icon to the delegate. isExpanded does not change the view.
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = ((Group) getGroup(groupPosition)).name;

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item_group_name, null);
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.txtGroupName);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);
		
		// The listener is replaced on every bind so it carries the current groupPosition, not the
		// one from the row's previous use.
		final ImageView menuButton = (ImageView) convertView.findViewById(R.id.icon_menu); 
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick (View v) {
				if (GroupsListAdapter.this.mDelegate != null) {
					GroupsListAdapter.this.mDelegate.needsToShowMenuOptions(menuButton, null, groupPosition);
				}
			}
		});
		return convertView;
	}
}
