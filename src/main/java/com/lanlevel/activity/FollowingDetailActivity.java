/*
 * Shows one followed person's detail, fetched from the server by the id of the Following passed in
 * the starting intent. When the fetch succeeds, the fresh Following replaces the passed one and
 * the last-location fragment is shown. The two buttons then swap between that fragment and the
 * history fragment. Each fragment gets the current Following in its arguments, and an IabHelper is
 * set up on create and disposed on destroy.
 */
package com.lanlevel.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanlevel.android.R;
import com.lanlevel.common.HTTPClient;
import com.lanlevel.common.ProcessingCallback;
import com.lanlevel.fragmentAndAdapter.HistoryFragment;
import com.lanlevel.fragmentAndAdapter.LastLocationFragment;
import com.lanlevel.model.Following;
import com.lanlevel.model.FollowingItem;
import com.lanlevel.util.UIUtil;
import com.lanlevel.util.billing.IabHelper;

/**
 * A followed person's detail: the last location, or the location history by the second button.
 * The fragments get the Following as a Serializable argument under Following.serializableKey.
 */
public class FollowingDetailActivity extends FragmentActivity implements View.OnClickListener {

    Following mFollowing;
    IabHelper mHelper;
    Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_detail);
        // The Following that HomeActivity put in the intent; only its id is used before the fetch
        // replaces it.
        mFollowing = (Following) getIntent().getSerializableExtra(Following.serializableKey);
        findViewById(R.id.last_location_button).setOnClickListener(this);
        findViewById(R.id.history_button).setOnClickListener(this);

        mHelper = new IabHelper(this);
        mHelper.startSetup(new FollowingDetailActivitySetupFinishedListener(this));

        mDialog = UIUtil.showProcessingDialog(this);
        // No fragment is shown until this succeeds, so the container stays empty while loading and
        // after a failure.
        HTTPClient.followingDetailsGET(mFollowing.id, FollowingItem.class, new ProcessingCallback(this, mDialog) {
            protected void succeeded(Object result) {
                mFollowing = ((FollowingItem) result).following;
                showFragment(new LastLocationFragment());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any click that is not the history button, which here means the last-location button,
        // shows the last location.
        showFragment(v.getId() == R.id.history_button ? new HistoryFragment() : new LastLocationFragment());
    }

    /**
     * Each call gives a new fragment the Following as it is now and replaces whatever the
     * container holds.
     */
    void showFragment(Fragment fragment) {
        Bundle args = new Bundle();
        args.putSerializable(Following.serializableKey, mFollowing);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.detail_container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing helper started in onCreate.
        mHelper.dispose();
    }
}
