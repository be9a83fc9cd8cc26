/*
 * Tests the periodic location path: AlarmReceiver starting LocationUpdateService, the service and
 * LocationPoller waiting for GPS fixes on a worker thread, and isBetterLocation choosing between
 * two fixes. The wait blocks the worker while listeners and fixes are handled on the main looper,
 * so each test runs it on its own thread and idles the main looper every 50 ms until the thread
 * ends. fix() builds a Location from a provider, time, accuracy and latitude, always at longitude
 * 2.35.
 */
package com.lanlevel.location.repeatalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lanlevel.TestSupport;
import com.lanlevel.common.FolrSQLiteHelper;
import com.lanlevel.server.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class RepeatAlarmTest {

    private static final String GPS = LocationManager.GPS_PROVIDER;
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
    public void alarmReceiverPollsAndArchivesTheBestFix() throws Exception {
        String me = TestSupport.signIn("44", "7700900123", null);
        long now = System.currentTimeMillis();
        // The last known fix is one minute old with 900 m accuracy; the simulated 8 m fix that
        // comes later is the one that must be posted.
        locations.setLastKnownLocation(GPS, fix(GPS, now - 60000, 900, 48.8566));
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), started.getComponent().getClassName());

        // the service's worker thread waits 20 s for fixes, which arrive on the main thread
        LocationUpdateService service = Robolectric.buildIntentService(LocationUpdateService.class, started).create().get();
        // onHandleIntent is called on a thread of its own, so the test thread can go on feeding
        // fixes while it waits.
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        // The fix is simulated only once a GPS listener is registered; sent earlier, it would
        // reach no listener.
        TestSupport.waitFor(() -> !locations.getLocationUpdateListeners(GPS).isEmpty(), "listening");
        locations.simulateLocation(fix(GPS, now, 8, 51.5074));
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(50);
        }
        // Done once the local queue is empty and the server's tracking holds the better fix.
        TestSupport.waitFor(() -> DatabaseUtils.queryNumEntries(new FolrSQLiteHelper(app).getReadableDatabase(), FolrSQLiteHelper.TABLE_LOCATIONS) == 0
                && server.request(me, "GET", "tracking").contains("\"latitude\":\"51.5074\""), "the better fix posted");
        assertFalse(server.request(me, "GET", "tracking").contains("48.8566"));
    }

    @Test
    public void pollerWithoutAFixStopsListening() throws Exception {
        Thread worker = new Thread(() -> new LocationPoller(app)); // no fix arrives during its 20 s wait
        worker.start();
        TestSupport.waitFor(() -> !locations.getLocationUpdateListeners(GPS).isEmpty(), "listening");
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(50);
        }
        // When the wait times out, every listener it added has been removed.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void betterLocationRules() {
        locations.setProviderEnabled(GPS, false);
        locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        // With both providers disabled, the poller's constructor returns without waiting, so its
        // rules can be called straight away.
        LocationPoller poller = new LocationPoller(app); // no provider: returns at once
        // Times are in ms: best is at 600,000 (10 min) with 100 m accuracy; the others are 1 or 3
        // min either side with accuracies from 5 to 5,000 m, so each case varies age, accuracy or
        // provider alone.
        Location best = fix(GPS, 600000, 100, 0);
        assertTrue(poller.isBetterLocation(best, null));
        assertTrue("3 min newer, however inaccurate", poller.isBetterLocation(fix(GPS, 780000, 5000, 0), best));
        assertFalse("3 min older, however accurate", poller.isBetterLocation(fix(GPS, 420000, 5, 0), best));
        // One minute older, 540,000 against 600,000, yet twice as accurate, 50 m against 100 m, so
        // it wins.
        assertTrue("older but more accurate", poller.isBetterLocation(fix(GPS, 540000, 50, 0), best));
        assertFalse("older, as accurate", poller.isBetterLocation(fix(GPS, 540000, 100, 0), best));
        assertTrue("newer, as accurate", poller.isBetterLocation(fix(GPS, 660000, 100, 0), best));
        // 250 m against 100 m is 150 m worse; the same provider still wins, while the network fix
        // with the same numbers loses and 350 m loses outright.
        assertTrue("newer, 150 m worse, same provider", poller.isBetterLocation(fix(GPS, 660000, 250, 0), best));
        assertFalse("newer, 150 m worse, other provider", poller.isBetterLocation(fix("network", 660000, 250, 0), best));
        assertFalse("newer, 250 m worse", poller.isBetterLocation(fix(GPS, 660000, 350, 0), best));
    }

    private static Location fix(String provider, long time, float accuracy, double latitude) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        location.setLatitude(latitude);
        location.setLongitude(2.35);
        return location;
    }
}
