/*
 * Table adapter for AssetVersionDbModel, which stores one version string per pair of type and
 * language. It supplies the table name and SQL, binds the three string fields, reads them back
 * from a Cursor, and builds the key condition on type and language. Because the key is the pair, a
 * new save for the same type and language replaces the stored version.
 */
package com.teltevik.Storage.phrase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;
import com.e.a.a.e.b.e;
import com.e.a.a.f.h;

public final class AssetVersionDbModel$Adapter extends h<AssetVersionDbModel> {
  public AssetVersionDbModel$Adapter() {
  }

  public Class<AssetVersionDbModel> getModelClass() {
    return AssetVersionDbModel.class;
  }

  public String getTableName() {
    return "AssetVersionDbModel";
  }

  protected final String getInsertStatementQuery() {
    // Bind indexes follow this column list: 1 type, 2 language, 3 version. The upper-case names
    // match the lower-case columns because SQLite ignores identifier case.
    return "INSERT OR REPLACE INTO `AssetVersionDbModel` (`TYPE`, `LANGUAGE`, `VERSION`) VALUES (?, ?, ?)";
  }

  public void bindToStatement(SQLiteStatement statement, AssetVersionDbModel model) {
    // A null field is bound as SQL NULL, since bindString does not accept null.
    if(model.type != null) {
      statement.bindString(1, model.type);
    } else {
      statement.bindNull(1);
    }

    if(model.language != null) {
      statement.bindString(2, model.language);
    } else {
      statement.bindNull(2);
    }

    if(model.version != null) {
      statement.bindString(3, model.version);
    } else {
      statement.bindNull(3);
    }

  }

  public void bindToContentValues(ContentValues contentValues, AssetVersionDbModel model) {
    contentValues.put("type", model.type);
    contentValues.put("language", model.language);
    contentValues.put("version", model.version);
  }

  public boolean exists(AssetVersionDbModel model) {
    return (new e()).a(AssetVersionDbModel.class).a(this.getPrimaryModelWhere(model)).e();
  }

  public void loadFromCursor(Cursor cursor, AssetVersionDbModel model) {
    // A column the cursor lacks gives -1, and that field is left unchanged.
    int index_type = cursor.getColumnIndex("type");
    if(index_type != -1) {
      model.type = cursor.getString(index_type);
    }

    int index_language = cursor.getColumnIndex("language");
    if(index_language != -1) {
      model.language = cursor.getString(index_language);
    }

    int index_version = cursor.getColumnIndex("version");
    if(index_version != -1) {
      model.version = cursor.getString(index_version);
    }

  }

  public b_2<AssetVersionDbModel> getPrimaryModelWhere(AssetVersionDbModel model) {
    // The condition covers both key columns, type and language, taken from the model, and exists
    // uses it.
    return new b_2(AssetVersionDbModel.class, new a_2[]{a_2.a("type").a((Object) model.type), a_2.a("language").a((Object) model.language)});
  }

  public b_2<AssetVersionDbModel> createPrimaryModelWhere() {
    return new b_2(AssetVersionDbModel.class, new a_2[]{a_2.a("type").a((Object) "?"), a_2.a("language").a((Object) "?")});
  }

  public String getCreationQuery() {
    // With the composite key, the same type can have one row per language.
    return "CREATE TABLE IF NOT EXISTS `AssetVersionDbModel`(`type` TEXT, `language` TEXT, `version` TEXT, PRIMARY KEY(`type`, `language`));";
  }

  public final AssetVersionDbModel newInstance() {
    return new AssetVersionDbModel();
  }

  public final com.e.a.a.a.a_2 getInsertOnConflictAction() {
    return com.e.a.a.a.a_2.REPLACE;
  }
}
