/*
 * Drives FollowedByFragment, hosted in a bare FragmentActivity, against the shared ApiServer. Two
 * users ask to follow the signed-in user, and the test accepts one, toggles her permission, edits
 * her times and weekdays across a stop and restart, rejects the other, and removes the first.
 * Every step is checked on the server through following() and in the "permissions" string set kept
 * in default prefs. follower() creates each requester on the server, and following() reads as
 * `me`, so `me` must be set before either is called. Each click is followed by waitFor on the
 * resulting state, not an immediate assert.
 */
package com.lanlevel.fragmentAndAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlevel.TestSupport;
import com.lanlevel.android.R;
import com.lanlevel.model.FollowingList;
import com.lanlevel.server.ApiServer;

import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Pending requests, a follower's permissions, removal. */
@RunWith(RobolectricTestRunner.class)
public class FollowedByFragmentTest {

    private ApiServer server;
    private String me;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @Test
    public void acceptRejectEditAndRemoveFollowers() {
        me = TestSupport.signIn("44", "7700900001", "Me");
        // Both values are following ids, the ids that followings/ paths use, not user ids.
        String ann = follower("7700900002", "Ann"), bob = follower("7700900003", "Bob");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        FollowedByFragment fragment = new FollowedByFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the add at once so the fragment's list views exist when they are looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView pending = (ListView) activity.findViewById(R.id.listPendingRequests);
        ListView granted = (ListView) activity.findViewById(R.id.listFollowedBy);
        TestSupport.waitFor(() -> pending.getChildCount() == 2, "two requests");

        // Ann's request comes first in the pending list; the assertions that follow prove it.
        pending.getChildAt(0).findViewById(R.id.dds_accept).performClick();
        TestSupport.waitFor(() -> granted.getChildCount() == 1 && pending.getChildCount() == 1, "Ann accepted");
        assertEquals("accepted", following(ann).get("state").getAsString());
        // Each entry is id|from|to|days with days as Calendar numbers, Monday 2 through Saturday 7
        // and then Sunday 1; accepting grants all day, every day.
        assertEquals(Collections.singleton(ann + "|00:00|23:59|2,3,4,5,6,7,1"), permissions());

        Switch given = (Switch) granted.getChildAt(0).findViewById(R.id.switchPermissionGiven);
        assertTrue(given.isChecked());
        // Switching off sets the state to "disabled" and drops the entry from the set; switching
        // on again sets it to "enabled".
        given.performClick();
        TestSupport.waitFor(() -> "disabled".equals(following(ann).get("state").getAsString()), "disabled");
        assertEquals(Collections.emptySet(), permissions());
        given.performClick();
        TestSupport.waitFor(() -> "enabled".equals(following(ann).get("state").getAsString()), "enabled");
        ((BaseAdapter) granted.getAdapter()).notifyDataSetChanged(); // a rebind changes nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Switch) granted.getChildAt(0).findViewById(R.id.switchPermissionGiven)).isChecked());

        granted.getChildAt(0).findViewById(R.id.dds_activefrom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 8:30 is saved as "08:30", with hours and minutes padded to two digits.
        time.updateTime(8, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "08:30".equals(following(ann).get("follow_from").getAsString()), "from time");
        granted.getChildAt(0).findViewById(R.id.dds_activeTo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "18:00".equals(following(ann).get("follow_to").getAsString()), "to time");
        granted.getChildAt(0).findViewById(R.id.days).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        Bundle saved = new Bundle(); // the app goes to the background and back with the picker open
        controller.pause().stop().saveInstanceState(saved);
        // Writing the saved state to a Parcel fails here if anything the screen saved cannot be
        // parcelled.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.recycle();
        // The adapter object is kept so the wait can tell when the resumed fragment has reloaded
        // its list.
        Object before = granted.getAdapter();
        controller.restart().resume();
        TestSupport.waitFor(() -> granted.getAdapter() != before, "reloaded");
        // The dialog opened before the restart is still used: clicking item 0 turns off Monday,
        // leaving tue to sun, which shows as days 3,4,5,6,7,1.
        days.getListView().performItemClick(null, 0, 0);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "tue,wed,thu,fri,sat,sun".equals(following(ann).get("weekdays").getAsString()), "weekdays");
        assertEquals(Collections.singleton(ann + "|08:30|18:00|3,4,5,6,7,1"), permissions());

        // Rejecting Bob deletes his request and reloads: Ann, now "enabled" on the server, shows switched on.
        pending.getChildAt(0).findViewById(R.id.dds_reject).performClick();
        TestSupport.waitFor(() -> pending.getChildCount() == 0, "Bob rejected");
        // The server answers incorrect_following_id for a following that no longer exists.
        assertTrue(server.request(me, "GET", "followings/" + bob).contains("incorrect_following_id"));
        assertTrue(((Switch) granted.getChildAt(0).findViewById(R.id.switchPermissionGiven)).isChecked());
        assertEquals("08:30", ((TextView) granted.getChildAt(0).findViewById(R.id.dds_activefrom)).getText().toString());

        granted.getChildAt(0).findViewById(R.id.remove_permission).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removal happens only after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> granted.getChildCount() == 0, "Ann removed");
        assertTrue(server.request(me, "GET", "followings/" + ann).contains("incorrect_following_id"));
        assertEquals(Collections.emptySet(), permissions());

        // Times stored without a colon, or empty, show as they are
        FollowingList odd = new Gson().fromJson("{\"followings\":[{\"id\":\"9\",\"state\":\"accepted\",\"follow_from\":\"8\","
                + "\"follow_to\":\"\",\"weekdays\":\"mon\",\"follower\":{\"name\":\"Cy\"}}]}", FollowingList.class);
        // The adapter is built on a hand-made list and asked for a row with no view to reuse,
        // separately from the fragment's own list.
        View row = new FollowedByListAdapter(fragment, R.layout.list_item_followed_by, odd).getView(0, null, granted);
        assertEquals("8", ((TextView) row.findViewById(R.id.dds_activefrom)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.dds_activeTo)).getText().toString());
    }

    /** A user who asks to follow me; returns the following id. */
    private String follower(String number, String name) {
        String id = server.createUser("44", number, name);
        // The requester needs a group of their own to put the following in, so one is created
        // first.
        String group = json(server.request(id, "POST", "groups", "name", "Family"), "group").get("id").getAsString();
        // Asks to follow 44 7700900001, the number `me` signed in with.
        return json(server.request(id, "POST", "followings", "followed_country_code", "44", "followed_phone_number", "7700900001",
                "group_id", group), "following").get("id").getAsString();
    }

    private JsonObject following(String id) {
        return json(server.request(me, "GET", "followings/" + id), "following");
    }

    private static JsonObject json(String body, String member) {
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject(member);
    }

    /**
     * Returns null if the set was never written; comparing it with an empty set shows that removal
     * stores an empty set instead of deleting the key.
     */
    private static Set<String> permissions() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getStringSet("permissions", null);
    }
}
