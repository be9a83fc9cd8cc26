/*
 * Robolectric tests of the app's background paths: archiving a location with a queued retry,
 * turning GCM pushes into notifications, and renewing an expired access token in HTTPClient. Every
 * test uses the shared ApiServer from TestSupport and the default SharedPreferences set up in
 * setUp. The app's API base URL comes from the "folr.api" system property, which a test points
 * elsewhere and then sets back itself. queued() counts archived rows still waiting, push()
 * delivers one message and runs the service it starts, and assertNotified() reads the one
 * notification slot that the service posts to.
 */
package com.lanlevel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import com.lanlevel.TestSupport;
import com.lanlevel.model.GroupList;
import com.lanlevel.model.LocationLog;
import com.lanlevel.server.ApiServer;
import com.lanlevel.util.SessionUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private ApiServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void failedPostKeepsTheRowAndTheAlarmSendsItLater() {
        // signIn returns the user id that server.request later uses to read that user's data.
        String me = TestSupport.signIn("44", "7700900123", null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Points the app at a path other than /api/ on the same server, so posting the fix fails
        // and the row has to stay in the local table.
        System.setProperty("folr.api", server.baseUrl().replace("/api/", "/down/"));
        Location fix = new Location("gps");
        fix.setLatitude(40.4168);
        fix.setLongitude(-3.7038);
        LocationArchiver.shareLocationArchiver().archiveLocation(new LocationLog(fix, "Puerta del Sol, Madrid"));
        // The retry alarm appears only once the failed post has been handled, so it marks the
        // point where the row count can be checked.
        TestSupport.waitFor(() -> alarms.peekNextScheduledAlarm() != null, "the retry alarm");
        assertEquals(1, queued());

        System.setProperty("folr.api", server.baseUrl());
        new SessionUtil(app).clearSessionAndLogOut(app); // another user's session sends none of it
        String other = TestSupport.signIn("44", "7700900124", null);
        // The queue is flushed while a different user is signed in; the row must neither leave the
        // table nor show up in that user's tracking.
        LocationArchiver.shareLocationArchiver().tryToClearQueue();
        // Idles the main looper so any work the flush posted there has run before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queued());
        assertFalse(server.request(other, "GET", "tracking").contains("Puerta del Sol, Madrid"));

        new SessionUtil(app).clearSessionAndLogOut(app);
        TestSupport.signIn("44", "7700900123", null);
        // With the original user back, firing the scheduled retry sends the row, and the table
        // empties.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestSupport.waitFor(() -> queued() == 0, "the queue sent");
        assertTrue(server.request(me, "GET", "tracking").contains("Puerta del Sol, Madrid"));
    }

    @Test
    public void pushPostsOneNotificationPerTypeAndKeepsThePendingMessage() {
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        // Registers the Contacts provider under the contacts authority, so the service's phone
        // lookups get its one row instead of an empty system provider.
        Robolectric.buildContentProvider(Contacts.class).create(contacts);
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND"); // held by the sender, GCM

        push("following_request", "[\"Ann\"]");
        assertNotified("New follow request", "Ann wants to follow your location.");
        // The arguments carry the name "Ann", but the number 7700900123 matches the contact Carol,
        // so the text uses the phone's contact name.
        push("following_accept", "[\"x\", \"Ann\", \"44\", \"7700900123\"]");
        assertNotified("Request accepted", "Carol accepted your follow request.");
        push("invitation_remove", "[\"Dan\"]");
        assertNotified("Request cancelled", "Dan cancelled the follow request.");
        // Only the accept message is kept as pending; the cancel push that followed it did not
        // replace it.
        assertEquals("Carol accepted your follow request.", prefs.getString("pending_folr_notification", null));
    }

    @Test
    public void expiredAccessTokenIsRenewedAndTheRequestResent() throws IOException {
        TestSupport.signIn("44", "7700900123", null);
        // A token the server does not know forces the renewal path on the next request.
        prefs.edit().putString("access_token", "unknown").commit();
        // A one-element array lets the anonymous callbacks store the result in a local the test
        // can then poll.
        Object[] answer = {null};
        HTTPClient.groupsGET(GroupList.class, new Callback() {
            public void onSuccess(Object result) { answer[0] = result; }
            public void onLocalFailure(String errorMessage) { answer[0] = errorMessage; }
            public void onFailure(Object result, int statusCode) { answer[0] = statusCode; }
        });
        TestSupport.waitFor(() -> answer[0] != null, "the groups");
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof GroupList);
        // The stored token was replaced by the renewed one.
        assertNotEquals("unknown", prefs.getString("access_token", ""));

        // A server that refuses the session it has just renewed: the request fails, and is not resent for ever
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // "/session" always hands out a fresh token that expires far in the future, and every
        // other path always answers 401 access_token_expired; a client that resent after each
        // renewal would never stop, so the test expects the 401 to reach onFailure.
        refusing.createContext("/", exchange -> {
            boolean session = exchange.getRequestURI().getPath().endsWith("/session");
            byte[] body = (session ? "{\"session\":{\"access_token\":\"a\",\"access_token_secret\":\"b\",\"access_token_expires_at\":\"2099-01-01T00:00:00\"}}"
                    : "{\"error\":\"access_token_expired\",\"message\":\"expired\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(session ? 200 : 401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // Port 0 made the OS pick a free port, which is read back here to build the URL.
        System.setProperty("folr.api", "http://127.0.0.1:" + refusing.getAddress().getPort() + "/api/");
        answer[0] = null;
        try {
            HTTPClient.groupsGET(GroupList.class, new Callback() {
                public void onSuccess(Object result) { answer[0] = result; }
                public void onLocalFailure(String errorMessage) { answer[0] = errorMessage; }
                public void onFailure(Object result, int statusCode) { answer[0] = statusCode; }
            });
            TestSupport.waitFor(() -> answer[0] != null, "the refusal");
            assertEquals(401, answer[0]);
        } finally {
            // Stopped in finally so the port is released even when the wait or the assertion
            // fails.
            refusing.stop(0);
        }
    }

    /**
     * Opens a new helper on every call, so each count reads what the app has committed to the
     * database at that moment.
     */
    private long queued() {
        return DatabaseUtils.queryNumEntries(new FolrSQLiteHelper(app).getReadableDatabase(), FolrSQLiteHelper.TABLE_LOCATIONS);
    }

    /** A GCM message as the device delivers it, handled by the service the receiver starts. */
    private void push(String type, String args) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.lanlevel.android")
                .putExtra("loc-key", type).putExtra("loc-args", args);
        // Receivers must hold the SEND permission to get the broadcast; the test granted it to the
        // app beforehand.
        app.sendOrderedBroadcast(message, "com.google.android.c2dm.permission.SEND");
        // Idling the main looper delivers the broadcast, so the receiver has started the service
        // before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the intent the receiver started, and handleIntent runs the
        // service's work synchronously on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
    }

    private void assertNotified(String title, String text) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push posts under the same NOTIFICATION_ID, so each one replaces the last and this
        // reads only the newest.
        Notification n = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The phone's contacts: one, Carol, at 7700900123. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {PhoneLookup.DISPLAY_NAME});
            // The last path segment of a phone lookup is the number asked about; any number except
            // 7700900123 gets an empty cursor.
            if (uri.getLastPathSegment().equals("7700900123")) cursor.addRow(new Object[] {"Carol"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
