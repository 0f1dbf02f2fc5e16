package com.teltevik.service.task;

import com.teltevik.Log;
import com.teltevik.data.TeltevikNetworkStateChecker;
import com.teltevik.data.TeltevikNetworkStateChecker.TeltevikNetworkSateCheckCallback;
import com.teltevik.service.commands.ITeltevikRequestCommand;
import com.teltevik.service.utils.TeltevikAction;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.teltevik.volley.toolbox.StringRequest;
import com.teltevik.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * TeltevikJsonFetcher is a class that perform async requests to provided urls
 * and returns the result using requested callbacks.
 */
public class TeltevikJsonFetcher {
	private static final String VOLLEY_TAG = "TeltevikJsonFetcher";
	private static final String TAG = "TeltevikJsonFetcher";

	/**
	 * Created on the first getInstance call. The constructor is private, so callers share this one
	 * object.
	 */
	private static TeltevikJsonFetcher instance = null;

	public static TeltevikJsonFetcher getInstance() {
		if (instance == null) {
			instance = new TeltevikJsonFetcher();
		}

		return instance;
	}

	private TeltevikJsonFetcher() {
	}

	/**
	 * Perform an async request to fetch a json object from the command's url and
	 * returns it to the requestCallback.
	 * 
	 * @param command
	 *            Request command needed details to perform request.
	 */
	public void fetchJson(final ITeltevikRequestCommand command) {
		// The callback may be null. Every path checks it, so a command without one still sends the
		// request and logs the outcome.
		final TeltevikAction callback = command.getCallback();

		Log.i(TAG, "Generating request to " + command.getUrl());

		TeltevikJsonObjectRequest getRequest = new TeltevikJsonObjectRequest(command.getMethod(), command.getUrl(),command.getPostParams(), new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					// Success passes the parsed object and failure passes null, so callers must
					// treat null as "no data".
					callback.call(response);
				}
				Log.d(TAG, "Got new response: " + response.toString());
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(final VolleyError e) {
				if (callback != null) {
					// This runs before the connectivity check, so the caller learns of the failure
					// without waiting for that check.
					callback.call(null);
				}
				TeltevikNetworkStateChecker
						.checkInternet(new TeltevikNetworkSateCheckCallback() {

							@Override
							public void run(boolean isInternetAvailable) {
								// Logged only after the connectivity check reports back. Its
								// result goes to Log.e along with the URL and the original error.
								Log.e(isInternetAvailable,
										TAG,
										"an exception was throw while trying to fetch json string from: "
												+ command.getUrl(), e);
							}
						});

			}
		});

		getRequest.setHeaders(command.getHeader());

		// Each fetch method adds its own suffix to the queue tag, which keeps requests of one kind
		// apart from the others.
		Volley.addToRequestQueue(getRequest, VOLLEY_TAG + "_fetchJson");
	}

	/**
	 * Perform an async request to fetch a json array from the command's url and
	 * returns it to the requestCallback.
	 * 
	 * @param command
	 *            Request command needed details to perform request.
	 */
	public void fetchJsonArray(final ITeltevikRequestCommand command) {
		final TeltevikAction callback = command.getCallback();

		Log.i(TAG, "Generating request to " + command.getUrl());

		TeltevikJsonArrayRequest getRequest = new TeltevikJsonArrayRequest(command.getUrl(), new Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						if (callback != null) {
							callback.call(response);
						}
						Log.i(TAG, "Got new response: " + response.toString());
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError e) {
						if (callback != null) {
							callback.call(null);
						}
						TeltevikNetworkStateChecker.checkInternet(new TeltevikNetworkSateCheckCallback() {
							@Override
							public void run(boolean isInternetAvailable) {
								Log.e(isInternetAvailable,TAG,"an exception was throw while trying to fetch json string from: " + command.getUrl(), e);
							}
						});
					}
				});

		// Headers are set before queueing, so they are in place when the request is sent.
		getRequest.setHeaders(command.getHeader());
		
		Volley.addToRequestQueue(getRequest, VOLLEY_TAG + "_fetchJsonArray");
	}

	/**
	 * Perform an async request to fetch a json string from the command's url and
	 * returns it to the requestCallback.
	 * 
	 * @param command
	 *            Request command needed details to perform request.
	 */
	public void fetchJsonString(final ITeltevikRequestCommand command){
		final TeltevikAction callback = command.getCallback();

		// The body is delivered as a raw String with no JSON parsing, using the command's method.
		StringRequest request = new StringRequest(command.getMethod(), command.getUrl(), new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (callback != null) {
							callback.call(response);
						}

						Log.d(TAG, "Got new response: " + response.toString()
								+ "callback is null = "
								+ (callback == null ? "true" : "false"));

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(final VolleyError e) {
						if (callback != null) {
							callback.call(null);
						}
						TeltevikNetworkStateChecker
								.checkInternet(new TeltevikNetworkSateCheckCallback() {

									@Override
									public void run(boolean isInternetAvailable) {
										Log.e(isInternetAvailable,
												TAG,
												"an exception was throw while trying to fetch json string from: "
														+ command.getUrl(), e);
									}
								});

					}
				});
		Volley.addToRequestQueue(request, VOLLEY_TAG + "_fetchJsonString");
	}
}
