// Stand-in for the ORM library the storage code was built on: maps one model class to its table.
package com.e.a.a.f;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.e.a.a.e.a.b_2;

public abstract class h<T extends g> {

	public abstract Class<T> getModelClass();

	public abstract String getTableName();

	protected abstract String getInsertStatementQuery();

	public abstract void bindToStatement(SQLiteStatement statement, T model);

	public abstract void bindToContentValues(ContentValues values, T model);

	public abstract boolean exists(T model);

	public abstract void loadFromCursor(Cursor cursor, T model);

	public abstract b_2<T> getPrimaryModelWhere(T model);

	public abstract b_2<T> createPrimaryModelWhere();

	public abstract String getCreationQuery();

	public abstract T newInstance();

	public com.e.a.a.a.a_2 getInsertOnConflictAction() {
		return com.e.a.a.a.a_2.ABORT;
	}

	/** Inserts model through the insert query, with the conflict action when the query names none. */
	public final void insert(SQLiteDatabase db, T model) {
		String query = getInsertStatementQuery();
		if (!query.startsWith("INSERT OR ") && getInsertOnConflictAction() != com.e.a.a.a.a_2.NONE) {
			query = "INSERT OR " + getInsertOnConflictAction() + query.substring("INSERT".length());
		}
		try (SQLiteStatement statement = db.compileStatement(query)) {
			bindToStatement(statement, model);
			statement.executeInsert();
		}
	}
}
