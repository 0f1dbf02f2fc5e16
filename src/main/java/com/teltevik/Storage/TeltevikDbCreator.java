package com.teltevik.Storage;

import android.content.Context;

import com.e.a.a.b.n;

public class TeltevikDbCreator {

	public static boolean isInitialize = false;

	public static void init(Context context) throws Exception {

		if (null == context) {
			throw new Exception("can not init DB without application context");
		}

		// Only the first call with a non-null context, or the first after destory, runs setup;
		// later calls return without effect.
		if (!isInitialize) {
			
			n.a(context);
			isInitialize = true;
		}
	}

	public static void destory() {
		n.c();
		isInitialize = false;
	}

}
