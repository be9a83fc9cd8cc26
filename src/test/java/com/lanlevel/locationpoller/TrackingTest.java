/*
 * Runs the location polling path end to end on Robolectric against the in-JVM ApiServer. An alarm
 * fires, LocationPollerService is started by hand, and a simulated GPS fix is posted and then read
 * back by a follower. A second test turns the location providers off and checks the warning
 * notification. A third saves single followings through PermissionSettings and checks which time
 * and weekday windows allow polling. Times are built as HH:mm strings relative to the current
 * clock, so every window is placed around the moment the test runs.
 */
package com.lanlevel.locationpoller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.lanlevel.TestSupport;
import com.lanlevel.activity.HomeActivity;
import com.lanlevel.android.R;
import com.lanlevel.common.FolrSQLiteHelper;
import com.lanlevel.model.Following;
import com.lanlevel.model.FollowingItem;
import com.lanlevel.model.GroupItem;
import com.lanlevel.server.ApiServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * request() on this server acts as the given user id directly, so Bob needs no device, token
     * or session.
     */
    private ApiServer server;
    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void alarmPollsInPermittedWindowAndFollowerSeesLastLocation() {
        // Ann is the user signed in on the device, so hers is the location that gets polled; Bob
        // exists only on the server and acts through request().
        String me = TestSupport.signIn("44", "7700900123", "Ann");
        String bob = server.createUser("44", "7700900456", "Bob");
        // The server refuses a following whose group_id does not belong to the follower, so Bob
        // needs a group first.
        String group = new Gson().fromJson(server.request(bob, "POST", "groups", "name", "Family"), GroupItem.class).group.id;
        // Bob follows Ann by her number; the server starts the following in state new, with a
        // 00:00 to 23:59 window on every day.
        String following = new Gson().fromJson(server.request(bob, "POST", "followings", "followed_country_code", "44",
                "followed_phone_number", "7700900123", "group_id", group), FollowingItem.class).following.id;
        // Level 40 of scale 80 becomes the 50.0 checked at the end.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 80));
        // Schedules the alarm that pollOnAlarm fires.
        LocationPollerService.setServiceAlarm(app);

        // accepted, but its window starts in an hour: nothing is polled
        allow(following, server.request(me, "PUT", "followings/" + following, "state_event", "accept",
                "follow_from", clock(60), "follow_to", clock(120)));
        pollOnAlarm();
        // An empty listener list means the started service asked for no location, since the only
        // saved window starts an hour ahead.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // Only the followed user may change state or window; this change reaches the server only,
        // so the device still holds the future window.
        server.request(me, "PUT", "followings/" + following, "follow_from", clock(-60), "follow_to", clock(60));
        Robolectric.buildActivity(HomeActivity.class).setup(); // Home puts the followers' windows on the device
        // Polling before this wait would still find the old window.
        TestSupport.waitFor(() -> PermissionSettings.validTimeAndDayForLocationPolling(app), "the window on the device");
        pollOnAlarm();
        // The server rejects a tracking post that lacks captured_at, latitude, longitude or
        // address, and shows a follower the fix with the latest capture time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setAccuracy(12);
        fix.setTime(new Date().getTime());
        locations.simulateLocation(fix);
        // The server echoes posted fields as strings, hence the quoted latitude; last_location is
        // filled only because Ann accepted, and queued() at 0 means no row is left in the app's
        // locations table.
        TestSupport.waitFor(() -> queued() == 0 && server.request(bob, "GET", "followings/" + following).contains("\"latitude\":\"51.5074\""),
                "the fix posted and seen by Bob");
        // Worked: 40 / 80 × 100 = 50.0, returned as the string the app posted.
        assertTrue(server.request(bob, "GET", "followings/" + following).contains("\"battery_level\":\"50.0\""));
    }

    @Test
    public void providersOffPostsWarningLeadingToLocationSettings() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Broadcasts are delivered on the main looper, so it is run before any notification is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // With only the network provider off, no warning is expected; both providers must be off.
        assertNull("GPS still on", shadowOf(notifications).getNotification(LocationProviderChangedReceiver.NOTIFICATION_ID));

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Notification warning = shadowOf(notifications).getNotification(LocationProviderChangedReceiver.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.location_warning_title), warning.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the warning opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(warning.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void pollingWindowsByTimeAndDay() {
        String[] days = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        // Calendar.DAY_OF_WEEK counts from 1 for Sunday, so a Tuesday gives 3 and days[2], "tue".
        String today = days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        String allDays = "mon,tue,wed,thu,fri,sat,sun";
        assertTrue(window(clock(-60), clock(60), allDays));
        // Reversed ends are read as a window crossing midnight; this one covers the 22 hours that
        // leave out now.
        assertFalse("the 22 hours around it", window(clock(60), clock(-60), allDays));
        // From an hour ago round midnight to two hours ago covers 23 hours, now included.
        assertTrue("23 hours, across midnight", window(clock(-60), clock(-120), allDays));
        // Removing today's name leaves an empty slot between commas, such as "mon,,wed,...", which
        // must not count as any day.
        assertFalse("not today", window(clock(-60), clock(60), allDays.replace(today, "")));
        assertTrue(window(clock(-60), clock(60), today));
        // It has the same id as the windows saved above, so a false result shows that saving it
        // disabled drops the window stored for that id.
        Following disabled = following("1", clock(-60), clock(60), allDays);
        disabled.state = "disabled";
        PermissionSettings.saveSingleFollowedSettingsToDevice(disabled);
        assertFalse("disabled removes it", PermissionSettings.validTimeAndDayForLocationPolling(app));
    }

    /**
     * Opens a new helper on each call and counts the rows in the app's locations table.
     */
    private long queued() {
        return DatabaseUtils.queryNumEntries(new FolrSQLiteHelper(app).getReadableDatabase(), FolrSQLiteHelper.TABLE_LOCATIONS);
    }

    private boolean window(String from, String to, String weekdays) {
        // Each call saves one accepted following with id "1" and then asks whether polling is
        // allowed now.
        PermissionSettings.saveSingleFollowedSettingsToDevice(following("1", from, to, weekdays));
        return PermissionSettings.validTimeAndDayForLocationPolling(app);
    }

    private static Following following(String id, String from, String to, String weekdays) {
        Following f = new Following();
        f.id = id;
        f.state = "accepted";
        f.follow_from = from;
        f.follow_to = to;
        f.weekdays = weekdays;
        return f;
    }

    /** As FollowedByListAdapter keeps a following's window after changing it. */
    private static void allow(String id, String answer) {
        PermissionSettings.saveSingleFollowedSettingsToDevice(new Gson().fromJson(answer, FollowingItem.class).following);
    }

    private static String clock(int minutesFromNow) {
        // HH:mm wraps at midnight: at 23:30, clock(60) gives "00:30" and clock(-60) gives "22:30".
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(new Date().getTime() + minutesFromNow * 60000L));
    }

    /** Fires the tracking alarm and runs the service LocationPoller starts, as the system would. */
    private void pollOnAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the next scheduled alarm sends its PendingIntent, and idling the main looper
        // delivers that broadcast to its receiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records startService intents without running the service, so the service is
        // built from the recorded intent and given one start command.
        Robolectric.buildService(LocationPollerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }
}
