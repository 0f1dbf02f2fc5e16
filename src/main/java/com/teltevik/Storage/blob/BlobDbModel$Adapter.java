/*
 * Maps BlobDbModel objects to and from the SQLite table BlobDbModel, which has two text columns:
 * key, the primary key, and bloblFilePath. The insert statement, the statement bindings and the
 * creation query all use the same two columns in the same order. The insert uses INSERT OR
 * REPLACE, so writing a row for a key that already exists replaces that row. loadFromCursor reads
 * the same columns back by name.
 */
package com.teltevik.Storage.blob;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;
import com.e.a.a.e.b.e;
import com.e.a.a.f.h;

public final class BlobDbModel$Adapter extends h<BlobDbModel> {

  public Class<BlobDbModel> getModelClass() {
    return BlobDbModel.class;
  }

  public String getTableName() {
    return "BlobDbModel";
  }

  protected final String getInsertStatementQuery() {
    return "INSERT OR REPLACE INTO `BlobDbModel` (`KEY`, `BLOBLFILEPATH`) VALUES (?, ?)";
  }

  /**
   * Binds key to placeholder 1 and bloblFilePath to placeholder 2, matching the VALUES order of
   * the insert statement. A null field is bound as SQL NULL, so every placeholder still gets a
   * value.
   */
  public void bindToStatement(SQLiteStatement sqLiteStatement, BlobDbModel blobDbModel) {
    if (blobDbModel.key != null) {
      sqLiteStatement.bindString(1, blobDbModel.key);
    } else {
      sqLiteStatement.bindNull(1);
    }
    if (blobDbModel.bloblFilePath != null) {
      sqLiteStatement.bindString(2, blobDbModel.bloblFilePath);
    } else {
      sqLiteStatement.bindNull(2);
    }
  }

  public void bindToContentValues(ContentValues contentValues, BlobDbModel blobDbModel) {
    contentValues.put("key",blobDbModel.key);
    contentValues.put("bloblFilePath",blobDbModel.bloblFilePath);
  }

  public boolean exists(BlobDbModel blobDbModel) {
    return (new e()).a(BlobDbModel.class).a(this.getPrimaryModelWhere(blobDbModel)).e();
  }

  /**
   * Columns are looked up by name. If a cursor lacks a column, getColumnIndex gives -1 and that
   * field keeps its old value instead of failing.
   */
  public void loadFromCursor(Cursor cursor, BlobDbModel blobDbModel) {
    int colIndex = cursor.getColumnIndex("key");
    if (colIndex != -1) {
      blobDbModel.key = cursor.getString(colIndex);
    }

    colIndex = cursor.getColumnIndex("bloblFilePath");
    if (colIndex != -1) {
      blobDbModel.bloblFilePath = cursor.getString(colIndex);
    }

  }

  public b_2<BlobDbModel> getPrimaryModelWhere(BlobDbModel blobDbModel) {
    return new b_2<>(BlobDbModel.class, a_2.a("key").a((Object) blobDbModel.key));
  }

  public b_2<BlobDbModel> createPrimaryModelWhere() {
    return new b_2<>(BlobDbModel.class, a_2.a("key").a((Object)"?"));
  }

  public String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `BlobDbModel`(`key` TEXT, `bloblFilePath` TEXT, PRIMARY KEY(`key`));";
  }

  public final BlobDbModel newInstance() {
    return new BlobDbModel();
  }

  public final com.e.a.a.a.a_2 getInsertOnConflictAction() {
    return com.e.a.a.a.a_2.REPLACE;
  }
}
