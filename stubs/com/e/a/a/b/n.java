// Stand-in for the ORM library the storage code was built on: opens the database and finds the adapters.
package com.e.a.a.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.e.a.a.f.g;
import com.e.a.a.f.h;
import com.teltevik.Storage.TeltevikDb;

import java.util.HashMap;
import java.util.Map;

public class n {

	private static final TypeConverter BOOLEAN_CONVERTER = new TypeConverter();
	private static final Map<Class<?>, h<?>> adapters = new HashMap<>();
	private static SQLiteOpenHelper helper;

	/** Opens (or creates) the database. Each table is created on first use of its model class. */
	public static void a(Context context) {
		helper = new SQLiteOpenHelper(context, TeltevikDb.DbName, null, TeltevikDb.DbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		helper.getWritableDatabase();
	}

	public static synchronized void c() {
		if (helper != null) {
			helper.close();
		}
		helper = null;
		adapters.clear();
	}

	/** The converter for values of the given class, or null when there is none. */
	public static TypeConverter d(Class<?> type) {
		return type == Boolean.class ? BOOLEAN_CONVERTER : null;
	}

	public static SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/** The adapter of a model class: the class named after the model plus "$Adapter". */
	@SuppressWarnings("unchecked")
	public static synchronized <T extends g> h<T> adapter(Class<?> model) {
		h<?> adapter = adapters.get(model);
		if (adapter == null) {
			try {
				adapter = (h<?>) Class.forName(model.getName() + "$Adapter").getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("no adapter for " + model.getName(), e);
			}
			db().execSQL(adapter.getCreationQuery());
			adapters.put(model, adapter);
		}
		return (h<T>) adapter;
	}

	/** Boolean values are stored as 1 or 0. */
	public static final class TypeConverter {

		public Object b(Object modelValue) {
			return modelValue == null ? null : (Boolean) modelValue ? 1 : 0;
		}

		public Object a(Object dbValue) {
			return dbValue == null ? null : ((Number) dbValue).intValue() != 0;
		}
	}
}
