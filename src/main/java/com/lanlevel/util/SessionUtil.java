/*
 * Keeps the app's API session credentials (access token, secret and expiry) and request token
 * credentials in the default SharedPreferences, with a one-row SQLite table as the fallback store,
 * and runs server-side session creation. generateValidSession first calls isCurrentSessionValid,
 * which reads preferences, falls back to the database row, checks the expiry time and copies
 * database values back into preferences. When that check fails it posts through createSession with
 * the stored request token, and reports the outcome to mSessionDelegate. The constructor loads
 * both credential sets into cached fields read by the getters, and the same preferences also hold
 * the last location and the tracking frequency.
 */
package com.lanlevel.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.lanlevel.common.Callback;
import com.lanlevel.common.FolrApplication;
import com.lanlevel.common.HTTPClient;
import com.lanlevel.model.APIError;
import com.lanlevel.model.FolrRequestToken;
import com.lanlevel.model.FolrSession;
import com.lanlevel.model.FolrSessionItem;
import com.lanlevel.model.LocationLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Key components of this class are the callback methods for success, expired and failure. These are required to handle generating
 * a valid session from any activity. This allows the logic to create a session to exist in one place and be executed before
 * the actual requests are made
 */
public class SessionUtil {

    /**
     * Server error strings, compared after lowercasing, that createSession reports as
     * sessionExpired instead of sessionFailure.
     */
    private final static String ACCESS_TOKEN_EXPIRED = "access_token_expired";
    private final static String DEVICE_ID_CHANGED = "device_id_changed";
    private final static String USER_NOT_FOUND = "user_not_found";
    /**
     * Read once in the constructor from Settings.Secure.ANDROID_ID and only handed out by
     * get_deviceID.
     */
    private String _deviceID;

    // This is the delegate which will be notified of these 3 possible server states
    public interface SessionDelegate {
        /**
         * Called by generateValidSession when the stored session passes isCurrentSessionValid, and
         * by createSession after a new session has been saved to preferences and the database.
         */
        void sessionSuccessfullyCreated();
        /**
         * Called when no request token is stored, or when the server answers with one of the three
         * error strings above.
         */
        void sessionExpired();
        /**
         * error is the server's response object, or null for local failures; errorString carries
         * the local failure message and is empty otherwise.
         */
        void sessionFailure(Object error, String errorString);
    }

    // Keys and reference to database
    private String[] allColumns = { SessionSQLiteHelper.SESSION_COLUMN_ID, SessionSQLiteHelper.SESSION_COLUMN_USERID,
            SessionSQLiteHelper.SESSION_ACCESS_TOKEN,
            SessionSQLiteHelper.SESSION_ACCESS_TOKEN_SECRET, SessionSQLiteHelper.SESSION_ACCESS_TOKEN_EXPIRES_AT,
            SessionSQLiteHelper.SESSION_REQUEST_TOKEN, SessionSQLiteHelper.SESSION_REQUEST_TOKEN_SECRET };
    /**
     * Set by open() and then used by the query, delete and insert calls that follow it; it is only
     * valid after open() has run.
     */
    private SQLiteDatabase sessionDatabase;
    private SessionSQLiteHelper sessionDBHelper;
    /**
     * Built from the application context when the object is created, not from the constructor's
     * context argument.
     */
    private SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FolrApplication.getAppContext());

    /**
     * Must be assigned before generateValidSession is called, because that method calls it without
     * a null check; the createSession callbacks skip it when it is null.
     */
    public SessionDelegate mSessionDelegate;

    /**
     * Cache filled by retrieveCurrentSession and replaced by
     * updateSharedPreferencesWithFolrSession.
     */
    private FolrSession _sessionDetails;
    private FolrRequestToken _requestDetails;

    /**
     * Opening the helper does not touch the database file; the first open() call creates it or
     * upgrades it.
     */
    public SessionUtil(Context context) {
        sessionDBHelper = new SessionSQLiteHelper(context);

        _deviceID = Settings.Secure.getString(FolrApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Both lookups fill the cached fields; their return values are dropped here.
        retrieveCurrentSession();
        retrieveRequestToken();
    }

    /**
     * The request token is read again here instead of using the cached copy, so a token saved
     * after construction is picked up.
     */
    public void generateValidSession() {
        if (isCurrentSessionValid()==false) {
            // Create a new session
            FolrRequestToken tokenItem = retrieveRequestToken();

            // An empty request_token, which is the default when neither preferences nor the
            // database hold one, leads to sessionExpired with no server call.
            if (tokenItem!=null && tokenItem.request_token.length()>0) {
                createSession(tokenItem);
            } else {
                // No request token is available to create a session with, so report the session as expired
                mSessionDelegate.sessionExpired();
            }

        } else {
            // Inform the delegate that a valid session exists
            mSessionDelegate.sessionSuccessfullyCreated();
        }
    }

    // Checks in SharedPreferences, then SQLLite
    public boolean isCurrentSessionValid() {
        boolean retVal = false;
        boolean writeResultsToSharedPreferences = false;

        // Missing keys read as empty strings, so a length of zero means the value is absent.
        String access_token = sharedPreferences.getString("access_token", "");
        String access_token_secret = sharedPreferences.getString("access_token_secret", "");
        String access_token_expires_at = sharedPreferences.getString("access_token_expires_at", "");

        // Check for session in SQL if not found
        if (access_token.length() == 0 || access_token_secret.length() == 0 || access_token_expires_at.length() == 0) {
            // If any one of the three values is missing from preferences, all three are taken from
            // the database row, even the ones that preferences did hold.
            Cursor c = getSessionFromSQL();
            // No row, or a null cursor from a failed query, means there is no session.
            if (c == null || c.getCount() == 0 || !c.moveToFirst()) {
                if (c != null) c.close();
                return retVal;
            }

            // Check for valid session details
            c.moveToFirst();

            // The query is limited to one row, so this loop reads at most once; indices 2 to 4
            // follow the order of allColumns.
            while (c.isAfterLast() == false) {
                access_token = c.getString(2);
                access_token_secret = c.getString(3);
                access_token_expires_at = c.getString(4);
                c.moveToNext();
            }

            c.close();

            // The columns are not null, but they can hold empty strings, and a row like that still
            // counts as having no session.
            if (access_token.length() == 0 || access_token_secret.length() == 0 || access_token_expires_at.length() == 0) {
                return retVal;
            } else {
                writeResultsToSharedPreferences = true;
            }
        }

        // Now verify access token hasn't expired
        try {
            // The parse runs in the device's default time zone, or in the zone of an offset or "Z"
            // that ends the value. Replacing "T" lets an ISO style "date T time" value match this
            // pattern. Any text after the seconds is not read by the parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // A value ending in "+01:00" or "+0100" sets zone GMT+01:00, and one ending in "Z"
            // sets plain "GMT"; with no suffix the zone is left unchanged.
            Matcher zone = Pattern.compile("(Z|[+-]\\d\\d:?\\d\\d)$").matcher(access_token_expires_at);
            if (zone.find()) sdf.setTimeZone(TimeZone.getTimeZone("GMT" + zone.group(1).replace("Z", "")));
            Date now = new Date();
            Date accessTokenDateTime = sdf.parse(access_token_expires_at.replace("T", " "));
            now = new Date();

            // A positive difference means the expiry is in the past; an expiry exactly equal to
            // now still passes.
            if (now.getTime() - accessTokenDateTime.getTime() > 0) {
                return retVal;
            }
        } catch (ParseException pe) {
            // Can continue with this check
        } catch (NullPointerException e) {
            // Escape this method as we can't check the time
            return retVal;
        } catch (Exception ex) {
            // Any other failure during the time check makes the session invalid.
            return retVal;
        }

        // Reached when the expiry lies in the future or could not be parsed, so a value that does
        // not parse leaves the session valid.
        FolrSession sessionDetails = new FolrSession();
        sessionDetails.access_token = access_token;
        sessionDetails.access_token_secret = access_token_secret;
        sessionDetails.access_token_expires_at = access_token_expires_at;

        // Only values taken from the database are written back, so the next check can be answered
        // from preferences; this call also replaces _sessionDetails.
        if (writeResultsToSharedPreferences == true) {
            updateSharedPreferencesWithFolrSession(sessionDetails);
        }

        // If we get this far then FOLR currently has a valid API session
        return true;
    }

    /**
     * Does the same preference-then-database lookup as isCurrentSessionValid but without the
     * expiry check. Exceptions are printed and any values read so far are kept. It always returns
     * a non-null object whose fields may be empty strings.
     */
    private FolrSession retrieveCurrentSession() {
        String access_token = "";
        String access_token_secret = "";
        String access_token_expires_at = "";

        try {
            access_token = sharedPreferences.getString("access_token", "");
            access_token_secret = sharedPreferences.getString("access_token_secret", "");
            access_token_expires_at = sharedPreferences.getString("access_token_expires_at", "");

            // As in isCurrentSessionValid, one missing value makes all three come from the
            // database row.
            if (access_token.length() == 0 || access_token_secret.length() == 0 || access_token_expires_at.length() == 0) {
                // Check for a session in the SQLLite database
                Cursor c = getSessionFromSQL();

                if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                    c.moveToFirst();

                    while (c.isAfterLast() == false) {
                        access_token = c.getString(2);
                        access_token_secret = c.getString(3);
                        access_token_expires_at = c.getString(4);
                        c.moveToNext();
                    }

                    c.close();
                } else if (c != null) {
                    c.close();
                }
            }
        } catch (Exception ex) {
            // A failure here leaves the values at the empty-string defaults or at whatever was
            // read before the failure.
            ex.printStackTrace();
        }

        FolrSession sessionDetails = new FolrSession();
        sessionDetails.access_token = access_token;
        sessionDetails.access_token_secret = access_token_secret;
        sessionDetails.access_token_expires_at = access_token_expires_at;

        _sessionDetails = sessionDetails;
        return _sessionDetails;
    }

    /**
     * Mirrors retrieveCurrentSession for the request token. Here user_id is part of the
     * completeness test, so a missing user_id also sends the lookup to the database.
     */
    private FolrRequestToken retrieveRequestToken() {
        String request_token = "";
        String request_token_secret = "";
        String user_id = "";

        try {
            // Check for session in shared preferences
            request_token = sharedPreferences.getString("request_token", "");
            request_token_secret = sharedPreferences.getString("request_token_secret", "");
            user_id = sharedPreferences.getString("user_id", "");

            // Check for session in SQL if not found
            if (request_token.length() == 0 || request_token_secret.length() == 0 || user_id.length() == 0) {
                Cursor c = getSessionFromSQL();
                if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                    // Check for valid request token
                    c.moveToFirst();

                    while (c.isAfterLast() == false) {
                        // Column 1 is user_id and columns 5 and 6 are the request token pair,
                        // following the order of allColumns.
                        user_id = c.getString(1);
                        request_token = c.getString(5);
                        request_token_secret = c.getString(6);
                        c.moveToNext();
                    }

                    c.close();
                } else if (c != null) {
                    c.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        FolrRequestToken sessionDetails = new FolrRequestToken();
        sessionDetails.request_token = request_token;
        sessionDetails.request_token_secret = request_token_secret;
        sessionDetails.user_id = user_id;

        // Cached for get_request_token_details and returned even when every field is empty.
        _requestDetails = sessionDetails;
        return _requestDetails;
    }


    /**
     * This goes to the server and creates a brand new session
     */
    public void createSession(final FolrRequestToken tokenDetails) {

        // The request token is written to preferences before the request is started, whatever the
        // outcome of the request.
        try {
            updateSharedPreferencesWithFolrRequestToken(tokenDetails);

            // A success whose object is not a FolrSessionItem calls no delegate method at all.
            HTTPClient.sessionsPOST(FolrSessionItem.class, new Callback() {
                @Override
                public void onSuccess(Object object) {
                    if (object instanceof FolrSessionItem) {
                        FolrSessionItem sessionDetails = (FolrSessionItem)object;

                        // Store new session in shared prefs and in SQL
                        updateSharedPreferencesWithFolrSession(sessionDetails.session);
                        // tokenDetails from the enclosing call supplies the user_id and request
                        // token columns of the replacement row.
                        storeSessionDetailsInDatabase(tokenDetails, sessionDetails.session);

                        if (mSessionDelegate != null) mSessionDelegate.sessionSuccessfullyCreated();
                    }
                }

                @Override
                public void onFailure(Object object, int statusCode) {
                    if (object instanceof APIError) {
                        APIError errorObject = (APIError)object;

                        // The comparison lowercases with the English locale, so "User_Not_Found"
                        // and "user_not_found" both lead to sessionExpired.
                        if (errorObject.error.toLowerCase(Locale.ENGLISH).equals(DEVICE_ID_CHANGED) || errorObject.error.toLowerCase(Locale.ENGLISH).equals(USER_NOT_FOUND) || errorObject.error.toLowerCase(Locale.ENGLISH).equals(ACCESS_TOKEN_EXPIRED)) {
                            if (mSessionDelegate != null) mSessionDelegate.sessionExpired();
                            return;
                        }
                    }

                    // Any other APIError, or a response that is not an APIError, is passed through
                    // unchanged with an empty message.
                    if (mSessionDelegate != null) mSessionDelegate.sessionFailure(object, "");
                }

                @Override
                public void onLocalFailure(String message) {
                    // Local failures carry no response object, only the message.
                    if (mSessionDelegate != null) mSessionDelegate.sessionFailure(null, message);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while saving preferences or starting the request are reported as a
            // failure with neither details nor message.
            if (mSessionDelegate != null) mSessionDelegate.sessionFailure(null, "");
        }
    }

    /**
     * commit writes synchronously before returning, and the cached session is then replaced, so
     * get_session_details reflects the values just stored.
     */
    public void updateSharedPreferencesWithFolrSession(FolrSession sessionDetails) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("access_token", sessionDetails.access_token);
        editor.putString("access_token_secret", sessionDetails.access_token_secret);
        editor.putString("access_token_expires_at", sessionDetails.access_token_expires_at);
        editor.commit();

        _sessionDetails = sessionDetails;
    }

    /**
     * The stored time is the moment of this call, formatted in the device's zone with a numeric
     * offset, not the log's own capture time; any exception means nothing is written.
     */
    public void setLastLocationLog(LocationLog log) {
        try {
            SimpleDateFormat ds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ",Locale.getDefault());

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("last_location_latitude", log.latitude);
            editor.putString("last_location_longitude", log.longitude);
            editor.putString("last_location_taken_at", ds.format(new Date()));
            editor.commit();
        } catch (Exception ex) {

        }
    }

    /**
     * Fields that were never stored come back as empty strings, and the returned object is never
     * null.
     */
    public LocationLog getLastLocationLog() {
        LocationLog log = new LocationLog();
        log.latitude = sharedPreferences.getString("last_location_latitude", "");
        log.longitude = sharedPreferences.getString("last_location_longitude", "");
        log.captured_at = sharedPreferences.getString("last_location_taken_at", "");
        return log;
    }

    /**
     * Only the request-token keys are written; the cached _requestDetails is not updated here.
     */
    private void updateSharedPreferencesWithFolrRequestToken(FolrRequestToken requestTokenItem) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_id", requestTokenItem.user_id);
        editor.putString("request_token", requestTokenItem.request_token);
        editor.putString("request_token_secret", requestTokenItem.request_token_secret);
        editor.commit();
    }

    /**
     * Returns the preference value when it is present; otherwise it returns the database row's
     * user_id, or null when there is no row. Unlike the other lookups, the not-found case gives
     * null rather than an empty string, and a value found in the database is not copied back to
     * preferences.
     */
    public String retrieveUserID() {
        String user_id = sharedPreferences.getString("user_id", "");

        // Check for session in SQL if not found
        if (user_id.length() == 0) {
            Cursor c = getSessionFromSQL();
            if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                // Check for valid session details
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    user_id = c.getString(1);
                    c.moveToNext();
                }
                c.close();
                return user_id;
            }
            if (c != null) c.close();
            user_id = null;
        }

        return user_id;
    }

    /**
     * Clears every key in the given context's default preferences, including the last location and
     * the tracking frequency, then deletes all session rows. The cached _sessionDetails and
     * _requestDetails keep their old values.
     */
    public void clearSessionAndLogOut(Context context) {
        LocationUtils.logLocation("clearSessionAndLogOut", true);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear().commit();

        // sessionDatabase is only set by open(), so this call must come before the delete.
        open();

        sessionDatabase.delete(SessionSQLiteHelper.SESSION_TABLE, null, null);
        close();
    }

    // Opens the session database
    private void open() throws SQLException {
        // getWritableDatabase creates the file through onCreate, or rebuilds it through onUpgrade,
        // when needed.
        sessionDatabase = sessionDBHelper.getWritableDatabase();
    }

    // Close the session database
    private void close() {
        // Closing the helper also closes the database it handed out.
        sessionDBHelper.close();
    }

    /**
     * Returns at most one row, the one with the lowest _id, or null when opening or querying
     * throws. The caller must close the cursor; the database is left open because the cursor reads
     * from it.
     */
    private Cursor getSessionFromSQL() {
        Cursor retVal = null;

        try {
            open();

            retVal = sessionDatabase.query(SessionSQLiteHelper.SESSION_TABLE, allColumns, null, null, null, null, "_id ASC", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * Defines the one sessions table, whose columns match allColumns in name and order.
     */
    private class SessionSQLiteHelper extends SQLiteOpenHelper {

        public static final String SESSION_TABLE = "sessions";
        public static final String SESSION_COLUMN_ID = "_id";
        public static final String SESSION_COLUMN_USERID = "user_id";

        public static final String SESSION_ACCESS_TOKEN = "access_token";
        public static final String SESSION_ACCESS_TOKEN_SECRET = "access_token_secret";
        public static final String SESSION_ACCESS_TOKEN_EXPIRES_AT = "access_token_expires_at";

        public static final String SESSION_REQUEST_TOKEN = "request_token";
        public static final String SESSION_REQUEST_TOKEN_SECRET = "request_token_secret";
        // Database creation sql statement

        private static final String DATABASE_CREATE_SESSIONS = "create table " + SESSION_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id text not null, " + SESSION_ACCESS_TOKEN + " text not null, " + SESSION_ACCESS_TOKEN_SECRET + " text not null, " + SESSION_ACCESS_TOKEN_EXPIRES_AT + " text not null, " + SESSION_REQUEST_TOKEN + " text not null, " + SESSION_REQUEST_TOKEN_SECRET + " text not null); ";
        private static final String SESSION_DATABASE_NAME = "folr.session.db";
        /**
         * Raising this number makes onUpgrade drop and recreate the table on installs that already
         * exist, which loses the stored session.
         */
        private static final int SESSION_DATABASE_VERSION = 6;

        public SessionSQLiteHelper(Context context) {
            super(context, SESSION_DATABASE_NAME, null, SESSION_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL(DATABASE_CREATE_SESSIONS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(SessionSQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // No migration step: all rows are discarded before the table is created again.
            db.execSQL("DROP TABLE IF EXISTS " + SESSION_TABLE);
            onCreate(db);
        }

    }

    /**
     * Keeps the table at a single row by deleting every row before the insert. Any exception is
     * caught without a report, so the caller cannot tell whether the row was written.
     */
    public void storeSessionDetailsInDatabase(FolrRequestToken tokenDetails, FolrSession sessionDetails) {
        try {
            open();

            // Clear any existing records
            sessionDatabase.delete(SessionSQLiteHelper.SESSION_TABLE, null, null);

            // Create new entry
            ContentValues values = new ContentValues();
            values.put(SessionSQLiteHelper.SESSION_COLUMN_USERID, tokenDetails.user_id);

            values.put(SessionSQLiteHelper.SESSION_ACCESS_TOKEN, sessionDetails.access_token);
            values.put(SessionSQLiteHelper.SESSION_ACCESS_TOKEN_SECRET, sessionDetails.access_token_secret);
            values.put(SessionSQLiteHelper.SESSION_ACCESS_TOKEN_EXPIRES_AT, sessionDetails.access_token_expires_at);

            values.put(SessionSQLiteHelper.SESSION_REQUEST_TOKEN, tokenDetails.request_token);
            values.put(SessionSQLiteHelper.SESSION_REQUEST_TOKEN_SECRET, tokenDetails.request_token_secret);

            // Insert the row
            // insert returns -1 when the row could not be written.
            long insertID = sessionDatabase.insert(SessionSQLiteHelper.SESSION_TABLE, null, values);

            // Prove to ourselves that we actually added something by reading it back
            Cursor c = sessionDatabase.query(SessionSQLiteHelper.SESSION_TABLE, allColumns, SessionSQLiteHelper.SESSION_COLUMN_ID + " = " + insertID, null, null, null, null);
            // The read-back result is not checked; the cursor is only moved and closed.
            c.moveToFirst();

            c.close();
            // Reached only when no earlier step throws; otherwise the database stays open.
            close();
        } catch (Exception e) {}
    }

    /**
     * Returns 10 when no frequency has ever been stored.
     */
    public Float retrieveTrackingFrequency() {
        Float freq = new Float(10);
        return sharedPreferences.getFloat("tracking_frequency", freq);
    }

    public void updateTrackingFrequency(Float trackingFrequency) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("tracking_frequency",trackingFrequency);
        editor.commit();
    }

    /**
     * Holds what the constructor or the last preferences update loaded; fields may be empty
     * strings.
     */
    public FolrSession get_session_details() {
        return _sessionDetails;
    }

    public FolrRequestToken get_request_token_details() {
        return _requestDetails;
    }

    public String get_deviceID() {
        return _deviceID;
    }

}
