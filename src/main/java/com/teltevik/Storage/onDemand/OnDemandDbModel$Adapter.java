/*
 * Table adapter for OnDemandDbModel. It names the table, gives its CREATE and INSERT OR REPLACE
 * text, binds the two string fields into statements and ContentValues, reads them back from a
 * Cursor, and builds the key condition on Type. Rows are keyed by Type alone, so saving a second
 * configuration for the same Type replaces the first.
 */
package com.teltevik.Storage.onDemand;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;
import com.e.a.a.e.b.e;
import com.e.a.a.f.h;

public final class OnDemandDbModel$Adapter extends h<OnDemandDbModel> {
  public OnDemandDbModel$Adapter() {
  }

  public Class<OnDemandDbModel> getModelClass() {
    return OnDemandDbModel.class;
  }

  public String getTableName() {
    return "OnDemandDbModel";
  }

  protected final String getInsertStatementQuery() {
    // This column order fixes the bind indexes: 1 is Type and 2 is ConfigurationJson. SQLite
    // ignores identifier case, so the upper-case names match the mixed-case columns in
    // getCreationQuery.
    return "INSERT OR REPLACE INTO `OnDemandDbModel` (`TYPE`, `CONFIGURATIONJSON`) VALUES (?, ?)";
  }

  public void bindToStatement(SQLiteStatement statement, OnDemandDbModel model) {
    // A null field is bound as SQL NULL, because bindString does not accept null.
    if(model.Type != null) {
      statement.bindString(1, model.Type);
    } else {
      statement.bindNull(1);
    }

    if(model.ConfigurationJson != null) {
      statement.bindString(2, model.ConfigurationJson);
    } else {
      statement.bindNull(2);
    }

  }

  public void bindToContentValues(ContentValues contentValues, OnDemandDbModel model) {
    contentValues.put("Type", model.Type);
    contentValues.put("ConfigurationJson", model.ConfigurationJson);
  }

  public boolean exists(OnDemandDbModel model) {
    return (new e()).a(OnDemandDbModel.class).a(this.getPrimaryModelWhere(model)).e();
  }

  public void loadFromCursor(Cursor cursor, OnDemandDbModel model) {
    int index_Type = cursor.getColumnIndex("Type");
    // getColumnIndex returns -1 when the cursor lacks the column, and the field then keeps its
    // current value.
    if(index_Type != -1) {
      model.Type = cursor.getString(index_Type);
    }

    int index_ConfigurationJson = cursor.getColumnIndex("ConfigurationJson");
    if(index_ConfigurationJson != -1) {
      model.ConfigurationJson = cursor.getString(index_ConfigurationJson);
    }

  }

  public b_2<OnDemandDbModel> getPrimaryModelWhere(OnDemandDbModel model) {
    // The condition uses the model's Type, the table's only primary-key column, and exists builds
    // on it.
    return new b_2(OnDemandDbModel.class, new a_2[]{a_2.a("Type").a((Object) model.Type)});
  }

  public b_2<OnDemandDbModel> createPrimaryModelWhere() {
    // Same key column as getPrimaryModelWhere, with the text "?" in place of a model value.
    return new b_2(OnDemandDbModel.class, new a_2[]{a_2.a("Type").a((Object) "?")});
  }

  public String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table and its rows untouched.
    return "CREATE TABLE IF NOT EXISTS `OnDemandDbModel`(`Type` TEXT, `ConfigurationJson` TEXT, PRIMARY KEY(`Type`));";
  }

  public final OnDemandDbModel newInstance() {
    return new OnDemandDbModel();
  }

  public final com.e.a.a.a.a_2 getInsertOnConflictAction() {
    return com.e.a.a.a.a_2.REPLACE;
  }
}
