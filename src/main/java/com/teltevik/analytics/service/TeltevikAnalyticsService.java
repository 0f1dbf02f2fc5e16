/*
 * Enqueue intents are handled one at a time on the ContinuosIntentService worker thread. Error
 * payloads are written to their own table and every other type to a payload table with a hash
 * column. A FlushTimer set up in onCreate runs flush on each tick that
 * TeltevikServiceUtils.shouldPerformFlush allows. Flush reads both tables into one batch and
 * deletes only up to the last ids it read. The QueueDatabase helper is the state that
 * onHandleIntent and the timer's task share. onCreate sets it up before starting the timer, and
 * onDestroy quits the timer before closing it.
 */
package com.teltevik.analytics.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltevik.Log;
import com.teltevik.analytics.Constants.Database;
import com.teltevik.analytics.Constants.Database.ErrorsPayloadTable;
import com.teltevik.analytics.Constants.Database.PayloadTable;
import com.teltevik.analytics.NonThrowingRunnable;
import com.teltevik.analytics.flush.FlushTimer;
import com.teltevik.analytics.info.InfoManager;
import com.teltevik.analytics.models.BasePayload;
import com.teltevik.data.TeltevikClientConfig;
import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.data.TeltevikStatics;
import com.teltevik.service.utils.TeltevikServiceUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the events handed over by TeltevikAnalyticsReporter ("Enqueue" intents, payload in the
 * "event" extra) in a local SQLite queue, and every analyticsFlushInterval posts the queue as one
 * batch to the analytics end point. Rows are deleted only once the server accepted the batch.
 */
public class TeltevikAnalyticsService extends ContinuosIntentService {

	private static final String TAG = "TeltevikAnalyticsService";
	/**
	 * Its schema follows Database.VERSION, and a version change drops both queues (see onUpgrade).
	 */
	private static final String DATABASE_NAME = "teltevik_analytics.db";
	/**
	 * Path appended to baseTeltevikApiUrl; a host may override it with AW_Client_ + this name.
	 */
	private static final String END_POINT_RESOURCE = "teltevik_analytics_end_point";

	private QueueDatabase mDatabase;
	private FlushTimer mFlushTimer;

	public TeltevikAnalyticsService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A failure here is only logged, and onCreate goes on to set up the queue and the timer.
		try {
			TeltevikStatics.init(getApplicationContext(), this, true);
		} catch (Throwable t) {
			Log.e(true, TAG, "Error creating service", t);
		}
		mDatabase = new QueueDatabase(this);
		mFlushTimer = new FlushTimer(new NonThrowingRunnable(TAG, "flush", "", true) {
			@Override
			public void innerRun() {
				if (TeltevikServiceUtils.shouldPerformFlush(TeltevikAnalyticsService.this)) {
					flush();
				}
			}
		});
		// Started last, so mDatabase already exists when a tick calls flush.
		mFlushTimer.start();
	}

	@Override
	public void onDestroy() {
		// The timer goes first, then the database its flush reads is closed.
		mFlushTimer.quit();
		mDatabase.close();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent or any action other than "Enqueue" does nothing.
		if (intent == null || !"Enqueue".equals(intent.getAction())) {
			return;
		}
		String payload = intent.getStringExtra("event");
		try {
			// The type field decides the table: {"type":"error",...} goes to the errors table and
			// {"type":"track",...} to the payload table. A payload that is not JSON throws here
			// and is handled by the catch below.
			boolean isError = com.teltevik.analytics.models.Error.TYPE.equals(new JSONObject(payload).optString(BasePayload.TYPE_KEY));
			ContentValues values = new ContentValues();
			values.put(PayloadTable.Fields.Payload.NAME, payload);
			if (!isError) {
				// The UNIQUE hash makes a payload already queued be ignored.
				values.put(PayloadTable.Fields.PayloadHash.NAME, payload.hashCode());
			}
			// With CONFLICT_IGNORE a conflicting row is skipped without an exception. Error rows
			// carry no hash, so each error is inserted.
			mDatabase.getWritableDatabase().insertWithOnConflict(isError ? ErrorsPayloadTable.NAME : PayloadTable.NAME,
					null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Throwable t) {
			// The event is logged and not queued.
			Log.eToGaOnly(true, TAG, "Could not enqueue analytics event", t);
		}
	}

	/**
	 * Posts {the InfoManager.buildV3 fields, "events": [queued payloads]} as JSON. A 2xx answer
	 * means the batch was accepted, and the rows sent are deleted.
	 */
	void flush() {
		try {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			JSONArray events = new JSONArray();
			// Plain events come first, then errors, each in id order. The last id read in each
			// table bounds the later delete.
			long lastEventId = readQueue(db, PayloadTable.NAME, events);
			long lastErrorId = readQueue(db, ErrorsPayloadTable.NAME, events);
			// An empty queue sends no request.
			if (events.length() == 0) {
				return;
			}
			JSONObject batch = new InfoManager().buildV3(this);
			batch.put("events", events);

			String url = TeltevikPrivateConfig.getInstance().baseTeltevikApiUrl
					+ TeltevikClientConfig.getInstance().getResourceString(END_POINT_RESOURCE);
			// The output stream is closed before the response code is read, and the connection is
			// disconnected in every case.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			int responseCode;
			try {
				connection.setConnectTimeout(TeltevikServiceUtils.CONNECTION_TIMEOUT);
				connection.setReadTimeout(TeltevikServiceUtils.READ_TIMEOUT);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				try {
					out.write(batch.toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
				responseCode = connection.getResponseCode();
			} finally {
				connection.disconnect();
			}

			// The integer division keeps the first digit: 204 gives 2 and is accepted, while 304
			// gives 3 and is refused.
			if (responseCode / 100 == 2) {
				// Only ids up to those read are deleted. If ids 1 to 3 were sent and id 4 was
				// enqueued during the request, id 4 stays for the next flush.
				db.delete(PayloadTable.NAME, PayloadTable.Fields.Id.NAME + " <= ?", new String[] { String.valueOf(lastEventId) });
				db.delete(ErrorsPayloadTable.NAME, ErrorsPayloadTable.Fields.Id.NAME + " <= ?", new String[] { String.valueOf(lastErrorId) });
				TeltevikServiceUtils.setLastSuccessAnalyticsFlush(this, System.currentTimeMillis());
				Log.i(TAG, "Flushed " + events.length() + " analytics events to " + url);
			} else {
				// A refused batch deletes nothing, so every row is sent again in a later flush.
				Log.w(false, TAG, "Analytics flush to " + url + " refused with response code " + responseCode);
			}
		} catch (Exception e) {
			// The events stay queued for the next tick.
			Log.w(false, TAG, "Analytics flush failed", e);
		}
	}

	/**
	 * Adds the table's payloads to events in queue order and returns the last id read (-1 when
	 * empty).
	 */
	private static long readQueue(SQLiteDatabase db, String table, JSONArray events) throws Exception {
		// Stays -1 when the table is empty.
		long lastId = -1;
		Cursor cursor = db.query(table, new String[] { PayloadTable.Fields.Id.NAME, PayloadTable.Fields.Payload.NAME },
				null, null, null, null, PayloadTable.Fields.Id.NAME + " ASC");
		try {
			while (cursor.moveToNext()) {
				lastId = cursor.getLong(0);
				// A stored payload that does not parse throws out to flush's catch, and nothing is
				// sent on that tick.
				events.put(new JSONObject(cursor.getString(1)));
			}
		} finally {
			// The cursor is closed even when parsing fails.
			cursor.close();
		}
		return lastId;
	}

	private static class QueueDatabase extends SQLiteOpenHelper {

		QueueDatabase(Context context) {
			super(context, DATABASE_NAME, null, Database.VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PayloadTable.NAME + " (" + PayloadTable.Fields.Id.NAME + " " + PayloadTable.Fields.Id.TYPE + ", "
					+ PayloadTable.Fields.Payload.NAME + PayloadTable.Fields.Payload.TYPE + ", "
					+ PayloadTable.Fields.PayloadHash.NAME + PayloadTable.Fields.PayloadHash.TYPE + ")");
			db.execSQL("CREATE TABLE " + ErrorsPayloadTable.NAME + " (" + ErrorsPayloadTable.Fields.Id.NAME + " " + ErrorsPayloadTable.Fields.Id.TYPE + ", "
					+ ErrorsPayloadTable.Fields.Payload.NAME + ErrorsPayloadTable.Fields.Payload.TYPE + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Queued events are discarded on any version change, and both tables are then
			// recreated empty.
			db.execSQL("DROP TABLE IF EXISTS " + PayloadTable.NAME);
			db.execSQL("DROP TABLE IF EXISTS " + ErrorsPayloadTable.NAME);
			onCreate(db);
		}
	}
}
