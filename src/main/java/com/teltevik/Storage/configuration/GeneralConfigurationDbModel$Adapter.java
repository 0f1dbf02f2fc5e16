/*
 * Maps GeneralConfigurationDbModel objects to and from the GeneralConfigurationDbModel table,
 * which stores one configuration text per type text. The type column is the primary key, and the
 * insert uses INSERT OR REPLACE, so a second write for the same type replaces the first row.
 * Statement binding, content values and cursor loading all use the same two columns.
 */
package com.teltevik.Storage.configuration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;
import com.e.a.a.e.b.e;
import com.e.a.a.f.h;

public final class GeneralConfigurationDbModel$Adapter extends h<GeneralConfigurationDbModel> {

  public Class<GeneralConfigurationDbModel> getModelClass() {
    return GeneralConfigurationDbModel.class;
  }

  public String getTableName() {
    return "GeneralConfigurationDbModel";
  }

  protected final String getInsertStatementQuery() {
    return "INSERT OR REPLACE INTO `GeneralConfigurationDbModel` (`TYPE`, `CONFIGURATION`) VALUES (?, ?)";
  }

  /**
   * Binds type to placeholder 1 and configuration to placeholder 2, in the insert's VALUES order.
   * A null field is bound as SQL NULL, so no placeholder is left unset.
   */
  public void bindToStatement(SQLiteStatement sqLiteStatement, GeneralConfigurationDbModel generalConfigurationDbModel) {
    if (generalConfigurationDbModel.type != null) {
      sqLiteStatement.bindString(1, generalConfigurationDbModel.type);
    } else {
      sqLiteStatement.bindNull(1);
    }
    if (generalConfigurationDbModel.configuration != null) {
      sqLiteStatement.bindString(2, generalConfigurationDbModel.configuration);
    } else {
      sqLiteStatement.bindNull(2);
    }
  }

  public void bindToContentValues(ContentValues contentValues, GeneralConfigurationDbModel generalConfigurationDbModel) {
    contentValues.put("type",generalConfigurationDbModel.type);
    contentValues.put("configuration",generalConfigurationDbModel.configuration);
  }

  public boolean exists(GeneralConfigurationDbModel generalConfigurationDbModel) {
    return (new e()).a(GeneralConfigurationDbModel.class).a(this.getPrimaryModelWhere(generalConfigurationDbModel)).e();
  }

  /**
   * Looks up each column by name. A column missing from the cursor gives -1 and leaves that field
   * unchanged.
   */
  public void loadFromCursor(Cursor cursor, GeneralConfigurationDbModel generalConfigurationDbModel) {
    int colIndex = cursor.getColumnIndex("type");
    if (colIndex != -1) {
      generalConfigurationDbModel.type = cursor.getString(colIndex);
    }

    colIndex = cursor.getColumnIndex("configuration");
    if (colIndex != -1) {
      generalConfigurationDbModel.configuration = cursor.getString(colIndex);
    }

  }

  public b_2<GeneralConfigurationDbModel> getPrimaryModelWhere(GeneralConfigurationDbModel generalConfigurationDbModel) {
    // Matches on type alone because it is the table's only primary-key column; exists passes this
    // condition on to test for a row with the same type.
    return new b_2<>(GeneralConfigurationDbModel.class, a_2.a("type").a((Object) generalConfigurationDbModel.type));
  }

  public b_2<GeneralConfigurationDbModel> createPrimaryModelWhere() {
    return new b_2<>(GeneralConfigurationDbModel.class, a_2.a("type").a((Object)"?"));
  }

  public String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `GeneralConfigurationDbModel`(`type` TEXT, `configuration` TEXT, PRIMARY KEY(`type`));";
  }

  public final GeneralConfigurationDbModel newInstance() {
    return new GeneralConfigurationDbModel();
  }

  public final com.e.a.a.a.a_2 getInsertOnConflictAction() {
    return com.e.a.a.a.a_2.REPLACE;
  }
}
