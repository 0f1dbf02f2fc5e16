// Stand-in for the ORM library the storage code was built on: runs saves, updates, deletes and id look-ups.
package com.e.a.a.d;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.e.a.a.b.n;
import com.e.a.a.d.a.b_2;
import com.e.a.a.f.g;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Work runs at once on the calling thread; the database is read anew each time. */
public class f {

	private static final String TAG = "DbTransaction";
	private static final f INSTANCE = new f();

	public static f c() {
		return INSTANCE;
	}

	/** onReady, then work, then onResultReceived if hasResult; a failed work gives null. */
	public static <R> void deliver(com.e.a.a.d.a.g<? super R> listener, Callable<R> work) {
		b_2 transaction = new b_2();
		if (!listener.onReady(transaction)) {
			return;
		}
		R result = null;
		try {
			result = work.call();
		} catch (Exception e) {
			Log.e(TAG, "transaction failed", e);
		}
		if (listener.hasResult(transaction, result)) {
			listener.onResultReceived(result);
		}
	}

	/** Inserts all the models in one transaction; the listener gets the saved list, or null. */
	public <T extends g> void a(com.e.a.a.d.a.a.f<T> info) {
		deliver(info.listener, () -> {
			SQLiteDatabase db = n.db();
			info.models.forEach(model -> n.adapter(model.getClass())); // tables made outside the transaction outlive its rollback
			db.beginTransaction();
			try {
				for (T model : info.models) {
					n.<T>adapter(model.getClass()).insert(db, model);
				}
				db.setTransactionSuccessful();
				return info.models;
			} finally {
				db.endTransaction();
			}
		});
	}

	/** UPDATE the rows matching where with the set conditions. */
	public <T extends g> void a(a_2 info, com.e.a.a.e.a.b_2<T> where, com.e.a.a.e.a.a_2... set) {
		List<Object> args = new ArrayList<>();
		String sql = "UPDATE `" + n.adapter(where.table).getTableName() + "`" + com.e.a.a.e.a.a_2.sql(" SET ", ", ", args, set)
				+ com.e.a.a.e.a.a_2.sql(" WHERE ", " AND ", args, where.conditions);
		n.db().execSQL(sql, args.toArray());
	}

	/** Hands the row with these primary key values (or null) to listener. */
	public <T extends g> void a(Class<T> table, com.e.a.a.d.a.g<T> listener, Object... ids) {
		deliver(listener, () -> com.e.a.a.e.b.e.a(table, ids));
	}

	/** DELETE the rows matching all of where; no conditions deletes every row. */
	public <T extends g> void a(a_2 info, Class<T> table, com.e.a.a.e.a.a_2... where) {
		List<Object> args = new ArrayList<>();
		String sql = "DELETE FROM `" + n.adapter(table).getTableName() + "`" + com.e.a.a.e.a.a_2.sql(" WHERE ", " AND ", args, where);
		n.db().execSQL(sql, args.toArray());
	}
}
