// Stand-in for the ORM library the storage code was built on: SELECT queries.
package com.e.a.a.e.b;

import android.database.Cursor;

import com.e.a.a.b.n;
import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;
import com.e.a.a.f.g;
import com.e.a.a.f.h;

import java.util.ArrayList;
import java.util.List;

public class e {

	private final String[] columns;

	/** No columns selects them all. */
	public e(String... columns) {
		this.columns = columns;
	}

	public <T extends g> From<T> a(Class<T> table) {
		return new From<>(columns, table);
	}

	/** The row whose primary key columns (in the adapter's order) equal ids, or null. */
	public static <T extends g> T a(Class<T> table, Object... ids) {
		a_2[] key = n.<T>adapter(table).createPrimaryModelWhere().conditions;
		a_2[] where = new a_2[key.length];
		for (int i = 0; i < key.length; i++) {
			where[i] = a_2.a(key[i].column).a(ids[i]);
		}
		return new e().a(table).a(where).a();
	}

	public static class From<T extends g> {

		private final String[] columns;
		private final Class<T> table;

		From(String[] columns, Class<T> table) {
			this.columns = columns;
			this.table = table;
		}

		public List<T> e() {
			return a().list("");
		}

		public Where<T> a(a_2... where) {
			return new Where<>(this, where);
		}

		public Where<T> a(b_2<T> where) {
			return new Where<>(this, where.conditions);
		}
	}

	public static class Where<T extends g> {

		private final From<T> from;
		private final a_2[] conditions;

		Where(From<T> from, a_2[] conditions) {
			this.from = from;
			this.conditions = conditions;
		}

		/** True when a row matches. */
		public boolean e() {
			return !list(" LIMIT 1").isEmpty();
		}

		/** The first matching row, or null. */
		public T a() {
			List<T> rows = list(" LIMIT 1");
			return rows.isEmpty() ? null : rows.get(0);
		}

		/** Hands the first matching row (or null) to listener. */
		public void a(com.e.a.a.d.a.h<T> listener) {
			com.e.a.a.d.f.deliver(listener, this::a);
		}

		List<T> list(String limit) {
			h<T> adapter = n.adapter(from.table);
			List<Object> args = new ArrayList<>();
			String projection = from.columns == null || from.columns.length == 0 ? "*" : "`" + String.join("`, `", from.columns) + "`";
			String sql = "SELECT " + projection + " FROM `" + adapter.getTableName() + "`"
					+ a_2.sql(" WHERE ", " AND ", args, conditions) + limit;
			String[] values = new String[args.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = String.valueOf(args.get(i));
			}
			List<T> rows = new ArrayList<>();
			try (Cursor cursor = n.db().rawQuery(sql, values)) {
				while (cursor.moveToNext()) {
					T model = adapter.newInstance();
					adapter.loadFromCursor(cursor, model);
					rows.add(model);
				}
			}
			return rows;
		}
	}
}
