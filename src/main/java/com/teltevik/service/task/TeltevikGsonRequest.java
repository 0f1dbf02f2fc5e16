package com.teltevik.service.task;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Request whose payload goes to mGson.a with mJavaClass. Both exceptions caught below come back as
 * a ParseError instead of being thrown to the caller.
 */
public class TeltevikGsonRequest<T> extends Request<T> {
	private Gson mGson;
	private Class<T> mJavaClass;
	private final Response.Listener<T> mListener;
	private final String mRequestBody;

	/**
	 * Constructor for the class - most of the request arguments will go to this
	 * constructor.
	 * 
	 * @param method
	 *            Method to perform for the request.
	 * @param url
	 *            The URL the request is meant to receive.
	 * @param javaClass
	 *            The response object type the json string should fit.
	 * @param requestBody
	 *            The body of the request (if any).
	 * @param listener
	 *            The listener for method execution success.
	 * @param errorListener
	 *            The listener for method execution failure.
	 */

	public TeltevikGsonRequest(int method, String url, Class<T> javaClass,
			String requestBody, Listener<T> listener,
			ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mListener = listener;
		this.mJavaClass = javaClass;
		this.mGson = new Gson();
		this.mRequestBody = requestBody;
	}

	@Override
	public byte[] getBody() {
		return mRequestBody == null ? null : mRequestBody.getBytes(Charset.forName("UTF-8"));
	}

	/**
	 * Parses the JSON (Payload) of a network response and returns a Response
	 * instance.
	 * 
	 * @param response
	 *            Response from the network.
	 * @return The parsed response, or an error.
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset is read from the response headers. A charset name the platform does not
			// know throws UnsupportedEncodingException, which becomes a ParseError below.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			// Cache metadata comes from the same response headers, so reuse of this result follows
			// the server's cache headers.
			return Response.success(mGson.fromJson(json, mJavaClass),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * Sends the parsed response back through the listener.
	 * 
	 * @param response
	 *            The parsed response.
	 */
	@Override
	protected void deliverResponse(T response) {
		// mListener is never null-checked here, so the constructor must be given a non-null
		// listener.
		mListener.onResponse(response);
	}

}
