/*
 * Robolectric tests that drive HomeActivity against the in-process ApiServer from TestSupport,
 * each starting signed in as "Me". Each test seeds groups, users and followings through
 * server.request or server.createUser, then builds the activity. Because loaded data reaches the
 * views only after setup() returns, every check on lists is polled with waitFor. The static
 * helpers find rows by the text they show, read text views, send taps and fill in the latest
 * AlertDialog. The tests use them to check member pages, group editing, pending push messages, the
 * rater and GPS prompts, and avatar upload.
 */
package com.lanlevel.activity;

import static com.lanlevel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevel.TestSupport;
import com.lanlevel.android.R;
import com.lanlevel.model.GroupList;
import com.lanlevel.server.ApiServer;
import com.lanlevel.util.SessionUtil;
import com.lanlevel.util.UIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Obtained from TestSupport before each test; tests both seed data through it and read back
     * what the app stored there.
     */
    private ApiServer server;
    /**
     * The signed-in user's id from signIn; it is the requester in server.request calls and the
     * file name expected in the avatar path.
     */
    private String me;

    /**
     * Signs in before each test so HomeActivity finds a session; a test that needs to be signed
     * out clears the session itself.
     */
    @Before
    public void setUp() {
        server = TestSupport.server();
        me = TestSupport.signIn("44", "7700900001", "Me");
    }

    /**
     * Works on a reply shaped like {"group":{"id":"7","name":"Family"}}: the pattern captures the
     * digits of the nested id and replaces the whole text with them, giving "7". (?s) lets the
     * trailing .* cross line breaks. A reply of another shape does not match, so replaceAll
     * returns it unchanged.
     */
    static String id(String json) {
        return json.replaceAll("(?s)^\\{\"\\w+\":\\{\"id\":\"(\\d+)\".*", "$1");
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if the row has no such view.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The pager's page at that position (pages lie side by side). */
    static ListView page(ViewPager pager, int position) {
        // Pages are matched by their left edge rather than by child index, because the pager's
        // child order need not follow page order. With a width of 1080, page 1 is the child at
        // left 1080. Before layout the width is 0, so nothing is returned until the pager has been
        // measured.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (pager.getWidth() > 0 && child.getLeft() == position * pager.getWidth()) return (ListView) child;
        }
        // Callers poll with waitFor until this becomes non-null.
        return null;
    }

    /** A page per group with its member rows, the header strip, the add-member row, edit mode by long press. */
    @Test
    public void followingPagesShowMembers() {
        // The first group created becomes page 0; its id is kept to compare with the extra handed
        // to ContactsActivity.
        String family = id(server.request(me, "POST", "groups", "name", "Family"));
        server.request(me, "POST", "groups", "name", "Work");
        String bob = server.createUser("44", "7700900002", "Bob");
        // setup() runs create, start and resume; the controller is kept so that pause and resume
        // can be driven again later.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        ViewPager pager = home.findViewById(R.id.pager);
        // Family has no members yet, so its page holds a single row, the add-member row.
        waitFor(() -> page(pager, 0) != null && page(pager, 0).getChildCount() == 1, "pages");
        ListView page = page(pager, 0);
        assertEquals(home.getString(R.string.add_group_member), text(page.getChildAt(0), R.id.drawer_item_address));
        page.getChildAt(0).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(family, started.getStringExtra("group_id"));

        // Bob joins Family, accepts and reports his location; Home shows him after the next resume
        String f = id(server.request(me, "POST", "followings", "followed_country_code", "44",
                "followed_phone_number", "7700900002", "group_id", family));
        // The acceptance is sent with Bob's id, as the followed user, not with ours.
        server.request(bob, "PUT", "followings/" + f, "state_event", "accept");
        c.pause().resume();
        waitFor(() -> page.getChildCount() == 2, "member row");
        View add = page.getAdapter().getView(1, page.getChildAt(0), page); // Bob's row, without a location, reused
        // A view that served as the add-member row must still show the address field when reused
        // for a member without a location.
        assertEquals(View.VISIBLE, add.findViewById(R.id.drawer_item_address).getVisibility());
        // The current time makes the fix recent, so the updated label reads as a time ago; Z in
        // the pattern gives a numeric zone offset such as +0000.
        server.request(bob, "POST", "tracking", "captured_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()),
                "latitude", "51.5", "longitude", "-0.1", "address", "High St", "accuracy", "25", "battery_level", "80");
        c.pause().resume();
        // The "Was at" form appears only once the tracking data has reached the list after the
        // resume.
        waitFor(() -> text(page.getChildAt(0), R.id.drawer_item_address).startsWith("Was at"), "member row");
        View row = page.getChildAt(0); // the add-member row's view, reused
        // The reused view must get WRAP_CONTENT height back for the address, whatever layout it
        // carried as the add-member row.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.findViewById(R.id.drawer_item_address).getLayoutParams().height);
        View avatar = row.findViewById(R.id.drawer_memberitem_icon);
        tap(row, avatar.getLeft() + avatar.getWidth() / 2, row.getHeight() / 2); // the avatar opens the member, as the row does
        assertEquals(FollowingDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Bob", text(row, R.id.drawer_item_text));
        assertEquals("Was at High St", text(row, R.id.drawer_item_address));
        assertTrue(text(row, R.id.drawer_item_updated).endsWith("ago"));
        assertEquals(UIUtil.friendlyAccuracy(25), text(row, R.id.drawer_item_updated2));
        assertEquals("80%", text(row, R.id.percentage));
        // The tracking indicator's background is a GradientDrawable; for this member its fill must
        // equal the accept_button colour.
        assertEquals(home.getResources().getColor(R.color.accept_button),
                ((GradientDrawable) row.findViewById(R.id.tracking_color).getBackground()).getColor().getDefaultColor());
        // In the header strip the group titles sit at indices 1 and 3; the even-index children
        // between them are not checked here.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.header)).getChildAt(0);
        assertEquals("Family", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Work", ((TextView) strip.getChildAt(3)).getText().toString());

        // The delete-button container stays hidden until edit mode is entered.
        assertEquals(View.GONE, row.findViewById(R.id.member_delete_button_parent).getVisibility());
        row.performLongClick();
        // Child 0 is fetched again inside the wait because the list may rebind the row after the
        // mode change.
        waitFor(() -> page.getChildAt(0).findViewById(R.id.member_delete_button).isShown()
                && page.getChildAt(0).findViewById(R.id.member_move_button).isShown(), "delete and move buttons");
    }

    /**
     * Sends a down and an up at the same point 10 ms apart, so the view sees a tap. The main
     * looper is then idled so that handlers posted by the click run before the caller asserts.
     */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first row of the list whose view `id` shows `text`, or null. */
    static View row(ViewGroup list, int id, String text) {
        // Only the direct children, meaning the rows currently laid out, are scanned; a row
        // outside the visible area is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Expects the latest AlertDialog's custom view to be the EditText itself; pressing the
     * positive button submits the typed text.
     */
    static void enterInLatestDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens a group's menu through its icon and picks the item at that index. As used below, 1
     * renames, 2 deletes, 3 enters delete mode and 4 enters move mode. Throws NullPointerException
     * if the group row is not laid out.
     */
    private void menu(ExpandableListView list, String group, int option) {
        row(list, R.id.txtGroupName, group).findViewById(R.id.icon_menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns -1 when the row is absent, so a comparison such as -1 > 2 stays false inside waitFor
     * until both rows exist.
     */
    private int index(ExpandableListView list, int id, String text) {
        View row = row(list, id, text);
        return row == null ? -1 : list.indexOfChild(row);
    }

    /** Add, rename, delete a group; move and delete modes; move, delete, cancel an invitation. */
    @Config(qualifiers = "h1600dp")
    @Test
    public void groupsAreEdited() {
        String family = id(server.request(me, "POST", "groups", "name", "Family"));
        String work = id(server.request(me, "POST", "groups", "name", "Work"));
        String bob = server.createUser("44", "7700900002", "Bob");
        server.createUser("44", "7700900003", "Carol");
        String dave = server.createUser("44", "7700900004", "Dave");
        // Family gets Bob, who accepts, and Carol, who stays invited; Work gets Dave, who rejects.
        String fBob = id(server.request(me, "POST", "followings", "followed_country_code", "44", "followed_phone_number", "7700900002", "group_id", family));
        server.request(bob, "PUT", "followings/" + fBob, "state_event", "accept");
        server.request(me, "POST", "followings", "followed_country_code", "44", "followed_phone_number", "7700900003", "group_id", family);
        String fDave = id(server.request(me, "POST", "followings", "followed_country_code", "44", "followed_phone_number", "7700900004", "group_id", work));
        server.request(dave, "PUT", "followings/" + fDave, "state_event", "reject");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnGroups).performClick();
        ExpandableListView list = home.findViewById(R.id.groupsList);
        waitFor(() -> row(list, R.id.drawer_item_text, "Dave") != null, "groups with members");
        View carol = row(list, R.id.drawer_item_text, "Carol"), daveRow = row(list, R.id.drawer_item_text, "Dave");
        assertEquals(home.getString(R.string.invited), text(carol, R.id.drawer_item_invited));
        assertEquals(home.getString(R.string.no_permission), text(daveRow, R.id.drawer_item_invited));
        // A rejected following offers no cancel-invitation control.
        assertFalse(daveRow.findViewById(R.id.delete_item_invited).isShown());

        home.findViewById(R.id.btnAddGroup).performClick();
        // An empty name only raises the name_missing toast and adds no group.
        enterInLatestDialog("");
        waitFor(() -> home.getString(R.string.name_missing).equals(ShadowToast.getTextOfLatestToast()), "name_missing");
        home.findViewById(R.id.btnAddGroup).performClick();
        enterInLatestDialog("Friends");
        waitFor(() -> row(list, R.id.txtGroupName, "Friends") != null, "added group");
        menu(list, "Work", 1);
        enterInLatestDialog("Office");
        waitFor(() -> row(list, R.id.txtGroupName, "Office") != null, "renamed group");
        menu(list, "Friends", 2);
        waitFor(() -> row(list, R.id.txtGroupName, "Friends") == null, "deleted group");
        // The deletion must reach the server, not just the list.
        assertFalse(server.request(me, "GET", "groups").contains("Friends"));

        menu(list, "Family", 4);
        waitFor(() -> row(list, R.id.drawer_item_text, "Bob").findViewById(R.id.member_move_button).isShown(), "move mode");
        // Move mode shows only the move button, not the delete button.
        assertFalse(row(list, R.id.drawer_item_text, "Bob").findViewById(R.id.member_delete_button).isShown());
        row(list, R.id.drawer_item_text, "Bob").findViewById(R.id.member_move_button).performClick();
        // The second choice in the move dialog is Office, formerly Work. Bob's row then comes
        // after Office's header, and the server records Work's id for his following.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> index(list, R.id.drawer_item_text, "Bob") > index(list, R.id.txtGroupName, "Office"), "moved member");
        assertTrue(server.request(me, "GET", "followings/" + fBob).contains("\"group_id\":\"" + work + "\""));

        // Option 3 on Office switches the list to delete mode, where Bob now sits.
        menu(list, "Office", 3);
        waitFor(() -> row(list, R.id.drawer_item_text, "Bob").findViewById(R.id.member_delete_button).isShown(), "delete mode");
        row(list, R.id.drawer_item_text, "Bob").findViewById(R.id.member_delete_button).performClick();
        confirm();
        waitFor(() -> row(list, R.id.drawer_item_text, "Bob") == null, "deleted member");
        // A pending invitation is cancelled through its own control, with the same confirmation
        // dialog.
        row(list, R.id.drawer_item_text, "Carol").findViewById(R.id.delete_item_invited).performClick();
        confirm();
        waitFor(() -> row(list, R.id.drawer_item_text, "Carol") == null, "cancelled invitation");
        // Dave is still listed, as rejected, while neither the deleted Bob nor the cancelled Carol
        // remain.
        assertTrue(server.request(me, "GET", "followings?followers=true").contains("Dave"));
        assertFalse(server.request(me, "GET", "followings?followers=true").matches(".*(Bob|Carol).*"));

        // Office: Dave, then the add-member row; each reuses the other's view
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 1 is Office, since Friends is gone. Passing Dave's row as the reused view checks
        // that the adapter rebuilds it as the add-member row.
        View add = adapter.getChildView(1, 1, true, row(list, R.id.drawer_item_text, "Dave"), list);
        assertEquals(home.getString(R.string.add_group_member), text(add, R.id.drawer_item_address));
        assertTrue(add.findViewById(R.id.drawer_item_address).isShown());
        // In the groups list this row answers neither clicks nor long clicks, so both calls return
        // false.
        assertFalse(add.performClick() || add.performLongClick());
        // The reverse reuse: the add-member view rebuilt as Dave's member row must restore the
        // address height.
        View member = adapter.getChildView(1, 0, false, add, list);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, member.findViewById(R.id.drawer_item_address).getLayoutParams().height);
        member.findViewById(R.id.drawer_memberitem_icon).performClick();
        // Unlike on the home pages, tapping the avatar here starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** A group added on the device gets the add-member row, as the loaded ones do. */
    @Test
    public void newGroupGetsTheAddMemberRow() {
        // GroupList is exercised directly, without an activity. After a group is added by name,
        // addEmptyGroupFollowing must put a dummy following at index 0 of that group, the entry
        // that stands for the add-member row.
        GroupList groups = new GroupList();
        groups.addNewGroupWithName("Friends");
        groups.addEmptyGroupFollowing();
        assertTrue(groups.getFollowingAtIndex(0, 0).isDummy());
    }

    /** A push message stored while signed out shows once after sign-in, then is removed. */
    @Test
    public void pendingPushMessageShownOnce() {
        // With GPS on, no enable_gps prompt appears, so the only alert is the stored message.
        gps(true);
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        new SessionUtil(app).clearSessionAndLogOut(app);
        prefs.edit().putString("pending_folr_notification", "Bob accepted your follow request.").commit();
        HomeActivity signedOut = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Signed out, Home finishes towards sign-in and must leave the stored message in place.
        waitFor(signedOut::isFinishing, "back to sign-in");
        assertTrue(prefs.contains("pending_folr_notification"));

        TestSupport.signIn("44", "7700900001", "Me");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The key is read and removed on this launch, so the message cannot show a second time.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the message");
        assertEquals("Bob accepted your follow request.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(prefs.contains("pending_folr_notification"));
    }

    /**
     * Sets the simulated GPS provider state that decides whether Home shows the enable_gps prompt.
     */
    private static void gps(boolean on) {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private static boolean raterShown() {
        // The rater is recognised by its btnRate view rather than by its dialog type, and only
        // while it is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.btnRate) != null) return true;
        return false;
    }

    /**
     * Writes the counters as if the app had launched that many times, the first launch that many
     * days ago. 86,400,000 ms is one day, so 4 days is 345,600,000 ms; the long literal keeps days
     * times milliseconds from overflowing int past about 24 days.
     */
    private static void launchesBefore(long launches, int days) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - days * 86_400_000L).commit();
    }

    /** The rater on the 5th launch after 3 days; with GPS off the dialog leading to its settings. */
    @Test
    public void appRaterAndGpsDialog() {
        gps(false);
        // Four earlier launches make this one the 5th, and 4 days exceed the 3-day wait, so both
        // conditions hold.
        launchesBefore(4, 4);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(raterShown());
        // The GPS prompt is the latest AlertDialog even while the rater is also showing.
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.enable_gps), shadowOf(gps).getMessage());
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    /** The rater waits for both 5 launches and 3 days; GPS on shows no dialog. */
    @Test
    public void noPromptsBeforeTheirTime() {
        gps(true);
        // Three earlier launches make this the 4th launch: the days are met but the launch count
        // is not.
        launchesBefore(3, 4);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse(raterShown());
        // launchesBefore overwrites both values, so the first launch's own counting does not carry
        // over; now the count is met but only 2 days have passed.
        launchesBefore(4, 2);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse(raterShown());
        // With GPS on, not even the GPS prompt appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The avatar: choose photo from the image options, the server then has the avatar. */
    @Test
    public void avatarChosenReachesServer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnSettings).performClick();
        home.displayImageEditOptions();
        // Item 1 of the image options is choosing a photo, which starts an ACTION_GET_CONTENT
        // picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real 40x40 JPEG in the cache dir gives the activity a decodable file behind the
        // returned URI.
        File photo = new File(home.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the picked file as the picker's result would.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is asynchronous; the registration must end up naming an avatar file after the
        // user's id.
        waitFor(() -> server.request(me, "GET", "registration").contains("/api/avatars/" + me + ".jpg"), "avatar on the server");
    }
}
