package com.teltevik.analytics.info;

import android.content.Context;

/**
 * One section of the device and app information, stored by InfoManager under getKey().
 */
public interface Info<T> {
	String getKey();

	T get(Context context);
}
