package com.teltevik.service.task;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;

/**
 * JsonArrayRequest whose headers can be replaced after construction through setHeaders.
 */
public class TeltevikJsonArrayRequest extends JsonArrayRequest {
	private Map<String, String> headers;

	public TeltevikJsonArrayRequest(String url, Listener<JSONArray> listener,
			ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public Map<String, String> getHeaders() throws AuthFailureError {
		if (headers == null || headers.isEmpty())
			return super.getHeaders();
		else
			return headers;
	}
}
