/*
 * Sends calls to a JSON REST API through one shared asynchronous HTTP client. The static endpoint
 * methods build form parameters and pass them to generalPost, generalPut, generalGet or
 * generalDelete. Those helpers read the device ID and tokens from SessionUtil, set them as headers
 * on the shared client and send the request with a FolrResponseHandler. That handler parses
 * success bodies with Gson into the caller's returnType and failure bodies into APIError. On a
 * session-expired error for any path but registration, it calls renewSession, which stores the new
 * session and replays the request through generalSend; every outcome reaches the caller through
 * Callback.
 */
package com.lanlevel.common;

import android.util.Log;

import com.lanlevel.android.R;
import com.lanlevel.model.APIError;
import com.lanlevel.model.Following;
import com.lanlevel.model.FolrRequestToken;
import com.lanlevel.model.FolrSession;
import com.lanlevel.model.FolrSessionItem;
import com.lanlevel.model.LocationLog;
import com.lanlevel.util.LocationUtils;
import com.lanlevel.util.SessionUtil;
import com.lanlevel.util.UIUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class HTTPClient {

	/**
	 * Created lazily by getInstance; an instance is needed because mLastSessionRenewTime and the
	 * send helpers are instance members.
	 */
	private static HTTPClient singletonInstance;
	/**
	 * Static and shared by every request, so the headers and timeout set for one call are still on
	 * the client when the next call starts.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Set only after a renewal succeeds; renewSession reads it to refuse a second renewal within
	 * 10 seconds.
	 */
	private Date mLastSessionRenewTime;
	private static final String TAG = "HTTPClient";

	private static final String BASE_URL = "https://api.example/api/";

	private HTTPClient() {

	}

	/**
	 * Synchronized so two threads can't each create an instance and so split the renewal timestamp
	 * between two objects.
	 */
	public static synchronized HTTPClient getInstance() {
		if (singletonInstance == null) {
			singletonInstance = new HTTPClient();
		}

		return singletonInstance;
	}

	/* API Methods */
	public static void verificationsPOSTSMS(String phoneNumber,
			String countryCode, int retry, final Class<?> returnType,
			final Callback callback) {
		RequestParams params = new RequestParams();

		String language = "";
		// Any failure of the language lookup is swallowed and the request goes out with an empty
		// language.
		try {
			language = LocationUtils.languageCode();
		} catch (Exception e) {
		}
		params.put("phone_number", phoneNumber);
		params.put("country_code", countryCode);
		params.put("language", language);
		// retry is sent only when positive, so a count of 0 or less leaves the field out.
		if (retry > 0)
			params.put("retry", retry + "");

		// false makes generalPost authorize with the access token pair rather than the request
		// token.
		HTTPClient.getInstance().generalPost("verification/sms", params,
				returnType, callback, false);
	}

	public static void verificationsPOSTCall(String phoneNumber,
			String countryCode, final Class<?> returnType,
			final Callback callback) {
		RequestParams params = new RequestParams();

		String language = "";
		try {
			language = LocationUtils.languageCode();
		} catch (Exception e) {
		}
		params.put("phone_number", phoneNumber);
		params.put("country_code", countryCode);
		params.put("language", language);

		// Same body as the SMS call but sent to verification/call, and with no retry field.
		HTTPClient.getInstance().generalPost("verification/call", params,
				returnType, callback, false);
	}

	public static void registrationsPOST(String phoneNumber,
			String countryCode, String verificationCode,
			final Class<?> returnType, final Callback callback) {
		RequestParams params = new RequestParams();

		String language = "";
		try {
			language = LocationUtils.languageCode();
		} catch (Exception e) {
		}

		params.put("phone_number", phoneNumber);
		params.put("country_code", countryCode);
		params.put("verification_code", verificationCode);
		params.put("device_type", "android");
		// Registration sends the language under language_code, while the verification calls name
		// it language.
		params.put("language_code", language);
		params.put("client_version", UIUtil.getVersion() + "");

		HTTPClient.getInstance().generalPost("registration", params,
				returnType, callback, false);
	}

	public static void registrationsGET(final Class<?> returnType,
			final Callback callback) {
		HTTPClient.getInstance().generalGet("registration", null, returnType,
				callback);
	}

	public static void registrationsDELETE(Class<?> returnType,
			final Callback callback) {
		HTTPClient.getInstance().generalDelete("registration", returnType,
				callback);
	}

	public static void registrationsPATCH1(File avatarFile, String name,
			Class<?> returnType, final Callback callback) {
		RequestParams params = new RequestParams();
		// If the avatar file can't be opened, the caller gets the general error text through
		// onLocalFailure and no request is sent.
		try {
			params.put("avatar", avatarFile, "image/jpeg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			callback.onLocalFailure(FolrApplication.getAppContext().getResources().getString(R.string.general_error));
			return;
		}
		params.put("name", name);
		params.put("client_version", UIUtil.getVersion() + "");

		// Despite the PATCH names, these registration updates go out as HTTP PUT.
		HTTPClient.getInstance().generalPut("registration", params,
				returnType, callback);
	}

	public static void registrationsPATCH2(String name, Class<?> returnType,
			final Callback callback) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("client_version", UIUtil.getVersion() + "");
		HTTPClient.getInstance().generalPut("registration", params,
				returnType, callback);
	}

	public static void registrationsPATCH3(String pushNotificationToken,
			Class<?> returnType, final Callback callback) {
		RequestParams params = new RequestParams();
		params.put("push_notification_token", pushNotificationToken);

		HTTPClient.getInstance().generalPut("registration", params,
				returnType, callback);
	}

	public static void registrationsPATCH4(File avatarFile, Class<?> returnType,
			final Callback callback) {
		RequestParams params = new RequestParams();
		try {
			params.put("avatar", avatarFile, "image/jpeg");
			// Here client_version is put as an Integer, while the other registration updates send
			// it as text.
			params.put("client_version", Integer.valueOf(UIUtil.getVersion()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			callback.onLocalFailure(FolrApplication.getAppContext().getResources().getString(R.string.general_error));
			return;
		}

		HTTPClient.getInstance().generalPut("registration", params,
				returnType, callback);
	}

	public static void sessionsPOST(Class<?> returnType,
			final Callback callback) {
		// true makes generalPost send the request token and secret, the same Authorization header
		// renewSession uses to get a session.
		HTTPClient.getInstance().generalPost("session", null, returnType,
				callback, true);

	}

	public static void followingsGET(boolean followed, boolean followers,
			Class<?> returnType, final Callback callback) {
		RequestParams params = new RequestParams();
		// The flags are written into the path as query text, e.g. followed=true&followers=false,
		// and the empty params add nothing; a replay after renewal resends that same path.
		HTTPClient.getInstance().generalGet(
				"followings?followed=" + followed + "&followers=" + followers,
				params, returnType, callback);

	}

	public static void followingDetailsGET(String followingID,
			Class<?> returnType, final Callback callback) {
		RequestParams params = new RequestParams();
		HTTPClient.getInstance().generalGet("followings/" + followingID,
				params, returnType, callback);
	}

	public static void followingsPOST(String countryCode, String phoneNumber,
			String groupID, boolean reciprocal, Class<?> returnType,
			final Callback callback) {
		RequestParams params = new RequestParams();

		params.put("followed_country_code", countryCode);
		params.put("followed_phone_number", phoneNumber);
		params.put("group_id", groupID);
		// Sent as the literal text true or false.
		params.put("reciprocal", reciprocal ? "true" : "false");

		HTTPClient.getInstance().generalPost("followings", params, returnType,
				callback, false);
	}

	public static void followingsPATCH(Following following, Class<?> returnType,
			final Callback callback) {
		RequestParams params = new RequestParams();

		// following.id is sent both as a parameter and as part of the path.
		params.put("id", following.id);
		params.put("group_id", following.group_id);
		params.put("follow_from", following.follow_from);
		params.put("follow_to", following.follow_to);
		params.put("weekdays", following.weekdays);

		HTTPClient.getInstance().generalPut("followings/" + following.id, params,
				returnType, callback);
	}

	public static void followingsPATCH2(String followingID, String groupID,
			Class<?> returnType, final Callback callback) {
		RequestParams params = new RequestParams();

		params.put("group_id", groupID);

		HTTPClient.getInstance().generalPut("followings/" + followingID,
				params, returnType, callback);

	}

	public static void followingsPATCH3(Following following, Class<?> returnType,
			final Callback callback) {
		RequestParams params = new RequestParams();

		params.put("id", following.id);
		// The local state field is sent under the name state_event.
		params.put("state_event", following.state);

		HTTPClient.getInstance().generalPut("followings/" + following.id, params,
				returnType, callback);

	}

	public static void followingsHISTORY(String followingID, String from,
			String to, Class<?> returnType, final Callback callback) {
		RequestParams params = new RequestParams();

		params.put("from", from);
		params.put("to", to);

		HTTPClient.getInstance().generalGet(
				"followings/" + followingID + "/history", params, returnType,
				callback);

	}

	public static void followingsDELETE(String followingID, Class<?> returnType,
			final Callback callback) {
		HTTPClient.getInstance().generalDelete("followings/" + followingID,
				returnType, callback);
	}

	public static void groupsGET(Class<?> returnType, final Callback callback) {
		RequestParams params = new RequestParams();
		HTTPClient.getInstance().generalGet("groups", params, returnType,
				callback);

	}

	public static void groupsDELETE(String groupID, Class<?> returnType,
			final Callback callback) {
		HTTPClient.getInstance().generalDelete("groups/" + groupID, returnType,
				callback);
	}

	public static void groupsPOST(String name, Class<?> returnType,
			final Callback callback) {
		RequestParams params = new RequestParams();

		params.put("name", name);

		HTTPClient.getInstance().generalPost("groups", params, returnType,
				callback, false);
	}

	public static void groupsGET2(String groupID, Class<?> returnType,
			final Callback callback) {
		HTTPClient.getInstance().generalGet("groups/" + groupID, null,
				returnType, callback);
	}

	public static void groupsPATCH(String groupID, String name,
			Class<?> returnType, final Callback callback) {
		RequestParams params = new RequestParams();

		params.put("id", groupID);
		params.put("name", name);

		HTTPClient.getInstance().generalPut("groups/" + groupID, params,
				returnType, callback);

	}

	/**
	 * An instance method, unlike most endpoints, so callers reach it through getInstance().
	 */
	public void trackingsPOST(LocationLog lastLog, float batteryLevel,
			Class<?> returnType, final Callback callback) {
		Log.d(TAG, "sendLocationUpdate - dateTaken" + lastLog.captured_at);
		RequestParams params = new RequestParams();
		params.put("accuracy",
				String.format(Locale.ENGLISH, lastLog.accuracy));
		params.put("address", lastLog.address);
		params.put("captured_at",
				String.format(Locale.ENGLISH, lastLog.captured_at));
		params.put("latitude",
				String.format(Locale.ENGLISH, lastLog.latitude));
		params.put("longitude",
				String.format(Locale.ENGLISH, lastLog.longitude));
		params.put("speed", String.format(Locale.ENGLISH, lastLog.speed));
		// batteryLevel becomes text by concatenation, e.g. 0.75f gives 0.75.
		params.put("battery_level",
				String.format(Locale.ENGLISH, batteryLevel + ""));

		Log.d(TAG, params.toString());

		HTTPClient.getInstance().generalPost("tracking", params, returnType,
				callback, false);
	}

	public static void trackingsGET(String from, String to,
			Class<?> returnType, final Callback callback) {
		RequestParams params = new RequestParams();

		params.put("from", String.format(Locale.ENGLISH, from));
		params.put("to", String.format(Locale.ENGLISH, to));

		HTTPClient.getInstance().generalGet("tracking", params, returnType,
				callback);

	}

	public void subscriptionsPOST(Following following, String receipt,
			String signature, boolean isRestore, Class<?> returnType,
			final Callback callback) {
		RequestParams params = new RequestParams();

		params.put("payment_receipt", receipt);
		params.put("payment_signature", signature);
		// The restore flag travels as transfer.
		params.put("transfer", Boolean.valueOf(isRestore));

		HTTPClient.getInstance().generalPost("subscription", params,
				returnType, callback, false);
	}

	/**
	 * Gets a fresh access token by posting to session with the stored request token and reports
	 * the result to callback; FolrResponseHandler passes a callback that replays the failed
	 * request on success.
	 */
	public void renewSession(final APIError originalError,
			final Callback callback) {
		Date now = new Date();
		// Example: a renewal at t and another expired error at t+4 s gives 4000 ms, below 10000,
		// so the original error is returned at once, which stops a loop of renewing and retrying.
		if (mLastSessionRenewTime != null
				&& (now.getTime() - mLastSessionRenewTime.getTime()) < (10 * 1000)) {
			callback.onFailure(originalError, originalError.statusCode); // renewed moments ago and still refused
			return;
		}

		SessionUtil session = new SessionUtil(FolrApplication.getAppContext());
		FolrRequestToken requestToken = session.get_request_token_details();

		// Without both a request token and its secret there is nothing to renew with, so the
		// original error goes back unchanged.
		if (requestToken.request_token.length() == 0
				|| requestToken.request_token_secret.length() == 0) {
			callback.onFailure(originalError, originalError.statusCode);
		} else {

			// Headers are set here directly because this response goes to the anonymous handler
			// below, not to FolrResponseHandler, so a failed renewal never triggers another
			// renewal.
			client.addHeader("X-DeviceID", session.get_deviceID());
			client.addHeader("Authorization", "request_token="
					+ requestToken.request_token + ",request_token_secret="
					+ requestToken.request_token_secret);
			client.setTimeout(10000);

			client.post(getAbsoluteUrl("session"), null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable error) {

							try {
								Log.d(TAG, "renewSession onFailure");
								String errorMessage = new String(errorResponse);

								if (errorMessage != null) {
									Log.d(TAG, errorMessage);
								}
								Log.d(TAG, error.toString());

								if (callback != null) {
									Gson gson = new Gson();
									APIError returnObject = gson
											.fromJson(errorMessage,
													APIError.class);
									// The parsed error is marked 401 whatever the server sent,
									// while the callback's second argument keeps the real HTTP
									// status.
									returnObject.statusCode = 401;
									callback.onFailure(returnObject, statusCode);
								}

							} catch (Exception e) {
								// Any exception while reading or parsing the failure body ends in
								// a built access_token_expired error with status 401.
								Log.d(TAG, "renewSession onFailure Exception"
										+ e.getLocalizedMessage());
								/*
								 * if renew failed, kick out
								 */
								APIError localErrorButKickOut = new APIError();
								localErrorButKickOut.error = "access_token_expired";
								localErrorButKickOut.message = "access_token_expired";
								localErrorButKickOut.statusCode = 401;

								callback.onFailure(localErrorButKickOut, 401);

							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							try {

								Log.d(TAG, "renewSession onSuccess");
								String responseString = new String(responseBody);

								Log.d(TAG,
										"success renew access token"
												+ getRequestURI());

								if (callback != null) {
									Gson gson = new Gson();

									FolrSessionItem returnObject = gson
											.fromJson(responseString,
													FolrSessionItem.class);
									SessionUtil session = new SessionUtil(
											FolrApplication.getAppContext());
									// The new session is saved before the callback runs, so the
									// replay built by generalSend reads the new access token.
									session.updateSharedPreferencesWithFolrSession(returnObject.session);
									// Recorded only after the session is saved; this starts the 10
									// second window checked above.
									mLastSessionRenewTime = new Date();

									FolrRequestToken tokenItem = session
											.get_request_token_details();
									// The session is copied to the database only when a non-empty
									// request token is stored.
									if (tokenItem != null
											&& tokenItem.request_token.length() > 0)
										session.storeSessionDetailsInDatabase(
												tokenItem,
												returnObject.session);

									callback.onSuccess(returnObject);

								}

							} catch (Exception e) {
								// Any exception here, including a body Gson can't parse, reaches
								// the caller as access_token_expired with 401 as the status
								// argument.
								Log.d(TAG, "renewSession Exception"
										+ e.getLocalizedMessage());
								/*
								 * if renew failed, kick out
								 */
								APIError localErrorButKickOut = new APIError();
								localErrorButKickOut.error = "access_token_expired";
								localErrorButKickOut.message = "access_token_expired";

								callback.onFailure(localErrorButKickOut, 401);
							}

						}
					});
		}

	}

	/* Helper Methods */
	public void generalSend(HttpMethodType method, String path,
			RequestParams params, Class<?> returnType, final Callback callback) {
		// Maps a method type back to its helper so FolrResponseHandler can replay a request after
		// renewal; a replayed POST always uses the access token, and DELETE drops params.
		switch (method) {
		case GET:
			generalGet(path, params, returnType, callback);
			break;
		case POST:
			generalPost(path, params, returnType, callback, false);
			break;
		case PUT:
			generalPut(path, params, returnType, callback);
			break;
		case DELETE:
			generalDelete(path, returnType, callback);
			break;
		default:
			break;
		}
	}

	public void generalPost(String path, RequestParams params,
			Class<?> returnType, final Callback callback, boolean isRequest) {

		// Tokens are read fresh on every call, so a session stored by renewSession is used by the
		// next request.
		SessionUtil session = new SessionUtil(FolrApplication.getAppContext());
		FolrRequestToken requestToken = session.get_request_token_details();
		FolrSession sessionItem = session.get_session_details();

		client.addHeader("X-DeviceID", session.get_deviceID());
		// true sends the request token pair, false the access token pair.
		if (isRequest) {
			client.addHeader("Authorization", "request_token="
					+ requestToken.request_token + ",request_token_secret="
					+ requestToken.request_token_secret);
		} else {
			client.addHeader("Authorization", "access_token="
					+ sessionItem.access_token + ",access_token_secret="
					+ sessionItem.access_token_secret);
		}
		// 10000 ms timeout, set on the shared client.
		client.setTimeout(10000);
		client.post(getAbsoluteUrl(path), params, new FolrResponseHandler(
				HttpMethodType.POST, path, params, returnType, callback));
	}

	public void generalPut(String path, RequestParams params,
			Class<?> returnType, final Callback callback) {

		SessionUtil session = new SessionUtil(FolrApplication.getAppContext());
		FolrSession sessionItem = session.get_session_details();

		Log.d(TAG, path);

		client.addHeader("X-DeviceID", session.get_deviceID());
		client.addHeader("Authorization", "access_token="
				+ sessionItem.access_token + ",access_token_secret="
				+ sessionItem.access_token_secret);
		client.setTimeout(10000);
		client.put(getAbsoluteUrl(path), params, new FolrResponseHandler(
				HttpMethodType.PUT, path, params, returnType, callback));
	}

	public void generalGet(String path, RequestParams params,
			Class<?> returnType, final Callback callback) {

		Log.d(TAG, path);

		SessionUtil session = new SessionUtil(FolrApplication.getAppContext());
		FolrSession sessionItem = session.get_session_details();

		client.addHeader("X-DeviceID", session.get_deviceID());
		client.addHeader("Authorization", "access_token="
				+ sessionItem.access_token + ",access_token_secret="
				+ sessionItem.access_token_secret);
		client.setTimeout(10000);

		client.get(getAbsoluteUrl(path), params, new FolrResponseHandler(
				HttpMethodType.GET, path, params, returnType, callback));

	}

	public void generalDelete(String path, Class<?> returnType,
			final Callback callback) {

		Log.d(TAG, path);

		SessionUtil session = new SessionUtil(FolrApplication.getAppContext());
		FolrSession sessionItem = session.get_session_details();

		client.addHeader("X-DeviceID", session.get_deviceID());
		client.addHeader("Authorization", "access_token="
				+ sessionItem.access_token + ",access_token_secret="
				+ sessionItem.access_token_secret);

		client.delete(getAbsoluteUrl(path), new FolrResponseHandler(
				HttpMethodType.DELETE, path, null, returnType, callback));
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// The system property folr.api, when set, replaces the base URL; relativeUrl is appended
		// with no separator, so groups/7 gives the base followed directly by groups/7 and paths
		// must not start with a slash.
		return System.getProperty("folr.api", BASE_URL) + relativeUrl;
	}

	/**
	 * Keeps the method, path, params, return type and callback of one request so a session-expired
	 * failure can resend exactly that request.
	 */
	private class FolrResponseHandler extends AsyncHttpResponseHandler {
		HttpMethodType methodType;
		/**
		 * Holds the relative path, not the absolute URL; it is compared with registration and
		 * passed back to generalSend.
		 */
		String url;
		RequestParams params;
		Class<?> returnType;
		Callback callback;

		public FolrResponseHandler(HttpMethodType methodType, String url,
				RequestParams params, Class<?> returnType, Callback callback) {
			this.methodType = methodType;
			this.url = url;
			this.returnType = returnType;
			this.callback = callback;
			this.params = params;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
				Throwable error) {

			try {
				String errorMessage = new String(errorResponse);

				if (errorMessage != null) {
					Log.e(TAG, errorMessage + " status code " + statusCode);
				}

				if (callback != null) {
					Gson gson = new Gson();
					APIError returnObject = gson.fromJson(
							errorMessage, APIError.class);
					// The HTTP status replaces any statusCode the body carried.
					returnObject.statusCode = statusCode;

					/* only deal with session expired API fail */
					if (returnObject.isSessionExpireError()
							&& !(url.toLowerCase(Locale.ENGLISH).equals("registration"))) {

						// On renewal success the same request is sent again with the original
						// callback; a renewal failure is forwarded to that callback unchanged.
						renewSession(returnObject, new Callback() {

							@Override
							public void onSuccess(Object object) {

								generalSend(methodType, url, params,
										returnType, callback);

							}

							@Override
							public void onLocalFailure(String errorText) {
								callback.onLocalFailure(errorText);

							}

							@Override
							public void onFailure(Object object, int statusCode) {
								callback.onFailure(object, statusCode);

							}
						});
					} else {
						// Any other API error, or an expired session on the registration path,
						// goes straight to the caller.
						callback.onFailure(returnObject, statusCode);
					}
				}

			} catch (Exception e) {
				/*
				 * deal with local errors
				 */

				Log.d(TAG, error.getClass().getName());

				// Class names are compared exactly, so only these three classes, and not other
				// subclasses of IOException, produce the timeout message.
				if (error != null
						&& (error.getClass().getName()
								.equals(SocketTimeoutException.class.getName())
								|| error.getClass().getName()
										.equals(IOException.class.getName())
								|| error.getClass()
										.getName()
										.equals(ConnectTimeoutException.class
												.getName()))) {
					callback.onLocalFailure(FolrApplication
							.getAppContext().getResources()
							.getString(R.string.timeout));
				} else {
					callback.onLocalFailure(FolrApplication.getAppContext()
							.getResources()
							.getString(R.string.general_error));
				}

			} // try catch

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {

				String responseString = new String(response);

				Log.d(TAG, "success" + getRequestURI());

				if (callback != null) {
					Gson gson = new Gson();
					// returnType chooses Gson's target class; the callback receives it as a plain
					// Object to cast.
					Object returnObject = gson.fromJson(responseString,
							returnType);
					callback.onSuccess(returnObject);
				}

			} catch (Exception e) {

				/*
				 * deal with local errors
				 */

				callback.onLocalFailure(FolrApplication.getAppContext()
						.getResources().getString(R.string.general_error));

			}
		}

	}
}
