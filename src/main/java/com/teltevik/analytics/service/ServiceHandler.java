/*
 * Delivers messages on the supplied looper's thread, handing each payload to the service's
 * onHandleIntent as an Intent.
 */
package com.teltevik.analytics.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {
	final ContinuosIntentService service;

	public ServiceHandler(ContinuosIntentService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		// A non-Intent obj throws ClassCastException; a null obj passes through as null.
		service.onHandleIntent((Intent) msg.obj);
	}
}
