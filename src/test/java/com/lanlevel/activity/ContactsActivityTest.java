/*
 * Tests inviting people into a group from ContactsActivity. The number is typed or picked from the
 * contacts provider, and GB is chosen through the dialing-code dialog. Each outcome is read from
 * the latest toast and from the server's followings of both users.
 */
package com.lanlevel.activity;

import static com.lanlevel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlevel.TestSupport;
import com.lanlevel.android.R;
import com.lanlevel.server.ApiServer;
import com.lanlevel.util.UIUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private ContactsActivity open(String group) {
        // The group id travels as the group_id extra.
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                new Intent().putExtra("group_id", group)).setup().get();
        contacts.findViewById(R.id.btnDialingCode).performClick();
        // Scans UIUtil.getDialingCodes for GB's position; without a GB entry, get would run past
        // the end and throw.
        int uk = 0;
        while (!UIUtil.getDialingCodes().get(uk).countryCode.equals("GB")) uk++;
        ListView codes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listDialingCodes);
        // The button click opened this dialog, so clicking the item at GB's position picks the
        // country the way a user would.
        codes.performItemClick(null, uk, uk);
        return contacts;
    }

    private void inviteAndExpect(ContactsActivity contacts, int message) {
        contacts.findViewById(R.id.btnInvite).performClick();
        // The invite replies asynchronously, so the test waits for this exact toast and not just
        // any toast.
        waitFor(() -> contacts.getString(message).equals(ShadowToast.getTextOfLatestToast()), contacts.getString(message));
    }

    /** A typed and a picked number invited into the group, reciprocal or not; unknown and repeated numbers. */
    @Test
    public void inviteCreatesFollowings() {
        ApiServer server = TestSupport.server();
        String me = TestSupport.signIn("44", "7700900001", "Me");
        // The group is created directly on the server as me, and its id is taken from the JSON
        // reply.
        String group = HomeActivityTest.id(server.request(me, "POST", "groups", "name", "Family"));
        String bob = server.createUser("44", "7700900002", "Bob");
        String carol = server.createUser("44", "7700900003", "Carol");

        ContactsActivity contacts = open(group);
        ((EditText) contacts.findViewById(R.id.txtNumber)).setText("07700 900002");
        // Ticking reciprocal makes Bob follow me as well, which the next assertions check from
        // both sides.
        contacts.findViewById(R.id.chkReciprocal).performClick();
        inviteAndExpect(contacts, R.string.invitation_sent);
        assertTrue(contacts.isFinishing());
        assertTrue(server.request(me, "GET", "followings?followers=true").contains("Bob"));
        assertTrue(server.request(bob, "GET", "followings?followers=true").contains("\"name\":\"Me\""));

        contacts = open(group);
        contacts.findViewById(R.id.btnFromContacts).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(contacts).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Any row id works, as long as the cursor below is registered for this same URI.
        Uri picked = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER));
        cursor.setResults(new Object[][] {{"+44 7700 900003"}});
        shadowOf(contacts.getContentResolver()).setCursor(picked, cursor);
        shadowOf(contacts).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked "+44 7700 900003" is filled in without the country prefix and the spaces.
        assertEquals("7700900003", ((EditText) contacts.findViewById(R.id.txtNumber)).getText().toString());
        inviteAndExpect(contacts, R.string.invitation_sent);
        assertTrue(server.request(me, "GET", "followings?followers=true").contains("Carol"));
        // A fresh activity starts with reciprocal unticked, so Carol does not follow back.
        assertFalse(server.request(carol, "GET", "followings?followers=true").contains("\"name\":\"Me\""));

        contacts = open(group);
        // The number field is still empty here, so validation fails before any request.
        inviteAndExpect(contacts, R.string.error_mobile_validation);
        ((EditText) contacts.findViewById(R.id.txtNumber)).setText("7700900009");
        // A well-formed number that no user has.
        inviteAndExpect(contacts, R.string.user_not_found);
        ((EditText) contacts.findViewById(R.id.txtNumber)).setText("+44 7700 900002");
        // Bob again, in international form with spaces, counts as the same following.
        inviteAndExpect(contacts, R.string.following_already_exists);
        // Failed invites keep the screen open.
        assertFalse(contacts.isFinishing());
    }
}
