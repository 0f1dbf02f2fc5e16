/*
 * Wraps Volley's JSON-object request so a header map can be attached after construction;
 * TeltevikJsonFetcher calls setHeaders before queueing, and getHeaders then sends that map or
 * falls back to the superclass headers.
 */
package com.teltevik.service.task;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public class TeltevikJsonObjectRequest extends JsonObjectRequest {
	/**
	 * Stays null until setHeaders runs; the stored map itself is kept and returned.
	 */
	private Map<String, String> headers;

	public TeltevikJsonObjectRequest(int method, String url,
			JSONObject jsonRequest, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public TeltevikJsonObjectRequest(String url, JSONObject jsonRequest,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public Map<String, String> getHeaders() throws AuthFailureError {
		// An empty map counts as unset, so it cannot clear the superclass's default headers.
		if (headers == null || headers.isEmpty())
			return super.getHeaders();
		else
			return headers;
	}
}
