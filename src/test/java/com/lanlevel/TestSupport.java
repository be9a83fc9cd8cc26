/*
 * Test helpers shared by the activity tests. server() returns one ApiServer per class loader,
 * publishes its address through the folr.api system property and resets it for each test. signIn
 * drives the app's own HTTPClient and SessionUtil calls against that server. waitFor and Result
 * turn those asynchronous callbacks into blocking steps by idling Robolectric's paused main looper
 * until a condition holds.
 */
package com.lanlevel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlevel.common.Callback;
import com.lanlevel.common.HTTPClient;
import com.lanlevel.model.APISuccess;
import com.lanlevel.model.FolrRequestToken;
import com.lanlevel.model.Registration;
import com.lanlevel.model.RegistrationItem;
import com.lanlevel.server.ApiServer;
import com.lanlevel.util.SessionUtil;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared helpers of the tests: the API stand-in, waiting on the paused main looper, signing in. */
public final class TestSupport {

    /**
     * Started once and then reused across tests; between tests it is only reset.
     */
    private static ApiServer server;

    private TestSupport() {
    }

    /**
     * The API stand-in of this class loader (started on first use), with its state cleared and
     * folr.api pointing at it. Call once per test, in @Before, and keep the result.
     */
    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                // Port 0 is passed here, and the address actually used is read back through
                // baseUrl below.
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // The property is set on every call, not only at start, so each test sees the server's
        // address even if an earlier test changed it.
        System.setProperty("folr.api", server.baseUrl());
        server.reset();
        return server;
    }

    /** Runs the main looper until the condition holds; fails the test after 10 s. */
    public static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Replies are posted to the paused main looper, so idling it is what runs them;
            // without this step the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that holds on the last
            // pass still succeeds.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The short pause lets work on other threads, such as the server answering, move
                // on before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs the device's user in through the app's own calls (code by SMS, registration, session)
     * and sets the name when given; returns the user id. Once per test: with a session stored, the
     * server would move that user to the new number instead. Other users: server().createUser.
     */
    public static String signIn(String countryCode, String number, String name) {
        Result sent = new Result();
        HTTPClient.verificationsPOSTSMS(number, countryCode, 0, APISuccess.class, sent);
        sent.await("verification code");
        Result registered = new Result();
        // The code comes from the server's record of codes sent to that country code and number,
        // not from a real SMS.
        HTTPClient.registrationsPOST(number, countryCode, server.lastCode(countryCode, number), RegistrationItem.class, registered);
        Registration registration = ((RegistrationItem) registered.await("registration")).registration;

        FolrRequestToken token = new FolrRequestToken();
        token.request_token = registration.request_token;
        token.request_token_secret = registration.request_token_secret;
        token.user_id = registration.user.id;
        // A one-element array lets the anonymous delegate store the outcome that the enclosing
        // method then reads.
        final String[] outcome = {null};
        SessionUtil session = new SessionUtil(RuntimeEnvironment.getApplication());
        session.mSessionDelegate = new SessionUtil.SessionDelegate() {
            public void sessionSuccessfullyCreated() { outcome[0] = "ok"; }
            public void sessionExpired() { outcome[0] = "expired"; }
            public void sessionFailure(Object error, String errorString) { outcome[0] = "failure " + error + " " + errorString; }
        };
        session.createSession(token);
        // Any of the three delegate calls ends the wait; only "ok" lets the sign-in go on.
        waitFor(() -> outcome[0] != null, "session");
        if (!"ok".equals(outcome[0])) fail("session " + outcome[0]);

        if (name != null) {
            Result named = new Result();
            HTTPClient.registrationsPATCH2(name, RegistrationItem.class, named);
            named.await("name");
        }
        return registration.user.id;
    }

    /** Keeps a request's outcome; await fails the test unless it succeeded. */
    private static final class Result implements Callback {
        private Object value;
        private String failure;
        /**
         * done is set by every callback, so await stops waiting on failures too and reports them.
         */
        private boolean done;

        public void onSuccess(Object result) { value = result; done = true; }
        public void onLocalFailure(String errorMessage) { failure = errorMessage; done = true; }
        public void onFailure(Object result, int statusCode) { failure = statusCode + " " + result; done = true; }

        /**
         * Returns the success value after the wait, for the caller to cast to the expected model
         * type.
         */
        Object await(String what) {
            waitFor(() -> done, what);
            if (failure != null) fail(what + ": " + failure);
            return value;
        }
    }
}
