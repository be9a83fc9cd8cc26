/*
 * Tests FollowingDetailActivity, whose detail fragment shows a followed user's last location, a
 * history with map markers, timeline, seek bar and list, and the subscription check. Each test
 * signs Ann in, creates an accepted following with follow(), and posts tracking points with
 * track() dated minutes in the past. It then opens the activity and waits for the fragment. Maps
 * are found as SupportMapFragment children of that fragment, so marker assertions read the map's
 * own marker list.
 */
package com.lanlevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.lanlevel.TestSupport;
import com.lanlevel.android.R;
import com.lanlevel.model.Following;
import com.lanlevel.model.FollowingItem;
import com.lanlevel.model.GroupItem;
import com.lanlevel.model.RegistrationItem;
import com.lanlevel.server.ApiServer;
import com.lanlevel.util.TimelineView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A followed person's last location, history, and billing that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class FollowingDetailActivityTest {

    /**
     * Parses the server's JSON replies into the app's model classes.
     */
    private final Gson gson = new Gson();
    private ApiServer server;
    private String me;
    /**
     * Set by follow(), and track() posts as this user, so points always go to the most recently
     * followed user.
     */
    private String followed;

    @Before
    public void setUp() {
        server = TestSupport.server();
        me = TestSupport.signIn("44", "7700900001", "Ann");
    }

    @Test
    public void lastLocationShowsMarkerDetailsDirectionsAndHides() {
        Intent intent = follow("7700900002");
        track(5, "51.5", "-0.12", "1 High St");
        FollowingDetailActivity activity = open(intent);
        GoogleMap map = map(activity, R.id.last_location_map);
        Marker marker = map.getMarkers().get(0);
        assertEquals(1, map.getMarkers().size());
        assertEquals(51.5, marker.getPosition().latitude, 1e-9);
        assertEquals("1 High St", text(activity, R.id.last_location_address));
        // track() dated the point 5 minutes back.
        assertEquals("5 mins ago", text(activity, R.id.last_location_age));
        // From the accuracy of 20 that track() posts.
        assertEquals("Accuracy within 20 m", text(activity, R.id.last_location_accuracy));
        // track() posts a speed of 10, shown as 10 × 3.6 = 36.0 km/h.
        assertEquals("approx 36.0 km/h", text(activity, R.id.last_location_speed));

        activity.findViewById(R.id.directions_button).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The destination is the tracked point's latitude and longitude.
        assertEquals("http://maps.google.com/maps?daddr=51.5,-0.12", directions.getDataString());

        View details = activity.findViewById(R.id.last_location_details);
        activity.findViewById(R.id.hide_details_button).performClick();
        assertEquals(View.GONE, details.getVisibility());
        // Tapping the marker brings back the details that the button hid.
        map.tapMarker(marker);
        assertEquals(View.VISIBLE, details.getVisibility());

        // A second following with no tracking points shows the placeholder text and no marker.
        FollowingDetailActivity none = open(follow("7700900003"));
        assertEquals(none.getString(R.string.no_location_reading), text(none, R.id.last_location_address));
        assertTrue(map(none, R.id.last_location_map).getMarkers().isEmpty());
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for all five rows
    public void historyShowsMarkersTimelineListAndSelection() {
        // A subscription that runs 86400000 ms (one day) past now unlocks the history that the
        // billing test finds locked.
        server.setSubscriptionExpiry(me, new Date(System.currentTimeMillis() + 86_400_000L));
        Intent intent = follow("7700900002");
        // Points 180, 170, 100 and 90 minutes ago, so the history spans 90 minutes and has a
        // 70-minute untracked gap from 170 to 100.
        track(180, "51.5", "-0.12", "Home");
        track(170, "51.5", "-0.12", "Home");
        track(100, "51.6", "-0.12", "Work");
        track(90, "51.6", "-0.12", "Work");
        FollowingDetailActivity activity = open(intent);
        activity.findViewById(R.id.history_button).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.history_list) != null
                && ((ListView) activity.findViewById(R.id.history_list)).getAdapter() != null, "history");
        ListView list = (ListView) activity.findViewById(R.id.history_list);
        TimelineView timeline = (TimelineView) activity.findViewById(R.id.history_timeline);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.history_seekbar);

        // Home 10 min, Home + untracked 70 min, Work 10 min, Work: the moving marker, then one numbered each
        List<Marker> markers = map(activity, R.id.history_map).getMarkers();
        assertEquals(6, markers.size());
        // Index 0 is the moving marker, so get(3) is the third numbered one.
        assertTrue(markers.get(3).getTitle().startsWith("(3) "));
        View screen = activity.getWindow().getDecorView(); // Robolectric lays out but does not draw
        // Drawing the whole window once runs the timeline's drawing before its scale is checked.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Entry 3 starts 100 minutes ago, which is 80 minutes into the 90-minute span, so 80/90 ≈
        // 0.89.
        assertEquals(80 / 90f, timeline.scaleFromIndex(3), 0.02f);
        assertEquals("11.0 km", text(activity, R.id.history_view_title));

        activity.findViewById(R.id.history_list_button).performClick();
        // Five rows: Home, Home, the untracked gap, Work, Work.
        TestSupport.waitFor(() -> list.getChildCount() == 5, "rows");
        assertEquals("Was at Home", ((TextView) list.getChildAt(0).findViewById(R.id.history_address)).getText().toString());
        // From 170 to 100 minutes ago is 70 minutes, shown as 1 hour, 10 mins.
        assertEquals("Not tracked (1 hour, 10 mins)", ((TextView) list.getChildAt(2).findViewById(R.id.history_address)).getText().toString());
        View untracked = list.getAdapter().getView(2, list.getChildAt(0), list); // the first row's view, with its battery, reused
        // The untracked row hides the battery even in a recycled view that showed one.
        assertEquals(View.GONE, untracked.findViewById(R.id.battery_parent).getVisibility());

        // Row 3 is the first Work point, 100 minutes ago.
        list.getChildAt(3).performClick();
        // Advances the paused main looper's clock by 2 s, so the work delayed by the selection
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, list.getVisibility());
        // The seek bar runs from 0 to 1000, and 1000 × 80/90 = 888.9 truncates to 888.
        assertEquals(888, seekBar.getProgress());
        assertEquals(51.6, markers.get(0).getPosition().latitude, 1e-9);
        assertTrue(markers.get(0).getTitle().startsWith("(4) "));

        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0)); // drag to the start
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The moving marker is back at the first Home point.
        assertEquals(51.5, markers.get(0).getPosition().latitude, 1e-9);
        assertTrue(markers.get(0).getTitle().startsWith("(1) "));
        // Numbered marker (2) is entry 1, which is 10 minutes into the span, so progress is 1000 ×
        // 10/90 = 111.
        map(activity, R.id.history_map).tapMarker(markers.get(2));
        assertEquals((int) (1000 * 10 / 90f), seekBar.getProgress());
        List<Marker> selection = map(activity, R.id.history_map).getMarkers(); // the selections' markers follow the numbered
        // The last marker belongs to the selection, and tapping it leaves the progress where it
        // was.
        map(activity, R.id.history_map).tapMarker(selection.get(selection.size() - 1));
        assertEquals((int) (1000 * 10 / 90f), seekBar.getProgress());
        map(activity, R.id.history_map).tapMarker(selection.get(5)); // the last entry's numbered marker
        // The last entry ends the span, so progress is the full 1000.
        assertEquals(1000, seekBar.getProgress());
    }

    @Test
    public void billingAnswersUnpaidAndHistoryStaysLocked() {
        Intent intent = follow("7700900002");
        track(5, "51.5", "-0.12", "1 High St");
        // Kept as a controller so the activity can be destroyed at the end.
        ActivityController<FollowingDetailActivity> controller =
                Robolectric.buildActivity(FollowingDetailActivity.class, intent).setup();
        FollowingDetailActivity activity = controller.get();
        // Waits only for the fragment; unlike open(), it does not wait for the fragment's view.
        TestSupport.waitFor(() -> detail(activity) != null, "details");
        activity.findViewById(R.id.history_button).performClick();
        // Without a subscription, the history button is refused with this toast.
        TestSupport.waitFor(() -> activity.getString(R.string.no_active_subscription).equals(ShadowToast.getTextOfLatestToast()), "refusal");
        assertFalse(activity.mFollowing.history_access);
        // The refused attempt set no subscription expiry on the registration.
        assertNull(gson.fromJson(server.request(me, "GET", "registration"), RegistrationItem.class).registration.subscription_expires_at);
        controller.destroy();
        // Destroying the activity must dispose of mHelper.
        assertTrue(activity.mHelper.isDisposed());
    }

    /** Ann follows a new user at that number, who accepts; the intent Home would send. */
    private Intent follow(String number) {
        // Each call creates a new user and overwrites followed, so later track() calls post as
        // this user.
        followed = server.createUser("44", number, "Bob");
        // Every following gets a fresh group.
        String group = gson.fromJson(server.request(me, "POST", "groups", "name", "Family"), GroupItem.class).group.id;
        String id = gson.fromJson(server.request(me, "POST", "followings", "followed_country_code", "44",
                "followed_phone_number", number, "group_id", group), FollowingItem.class).following.id;
        // The followed user accepts, and the accepted Following is what the intent carries.
        Following following = gson.fromJson(server.request(followed, "PUT", "followings/" + id, "state_event", "accept"),
                FollowingItem.class).following;
        return new Intent(RuntimeEnvironment.getApplication(), FollowingDetailActivity.class).putExtra(Following.serializableKey, following);
    }

    private void track(int minutesAgo, String latitude, String longitude, String address) {
        // captured_at is now minus the given minutes, formatted with a numeric zone offset such as
        // +0000.
        server.request(followed, "POST", "tracking", "latitude", latitude, "longitude", longitude, "address", address,
                "accuracy", "20", "speed", "10", "battery_level", "80", "captured_at",
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - minutesAgo * 60_000L)));
    }

    private static FollowingDetailActivity open(Intent intent) {
        FollowingDetailActivity activity = Robolectric.buildActivity(FollowingDetailActivity.class, intent).setup().get();
        // Waits until the fragment exists and has built its view, since the details load
        // asynchronously.
        TestSupport.waitFor(() -> detail(activity) != null && detail(activity).getView() != null, "details");
        return activity;
    }

    private static Fragment detail(FollowingDetailActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    private static GoogleMap map(FollowingDetailActivity activity, int id) {
        // The map fragments are children of the detail fragment, so they are looked up in its
        // child manager, not the activity's.
        return ((SupportMapFragment) detail(activity).getChildFragmentManager().findFragmentById(id)).getMap();
    }

    private static String text(FollowingDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
