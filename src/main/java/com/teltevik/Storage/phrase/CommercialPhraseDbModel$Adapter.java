/*
 * Table adapter for CommercialPhraseDbModel rows, keyed by the phrase text alone. It gives the
 * table name and SQL, binds the four string fields into a statement or ContentValues, reads them
 * from a Cursor, and builds the phrase condition used by exists. Since phrase is the only key,
 * saving a phrase already present replaces its asset id, type and provider.
 */
package com.teltevik.Storage.phrase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;
import com.e.a.a.e.b.e;
import com.e.a.a.f.h;

public final class CommercialPhraseDbModel$Adapter extends h<CommercialPhraseDbModel> {
  public CommercialPhraseDbModel$Adapter() {
  }

  public Class<CommercialPhraseDbModel> getModelClass() {
    return CommercialPhraseDbModel.class;
  }

  public String getTableName() {
    return "CommercialPhraseDbModel";
  }

  protected final String getInsertStatementQuery() {
    // Bind indexes follow this list: 1 phrase, 2 assetId, 3 type, 4 provider. The upper-case names
    // reach the table's columns because SQLite ignores identifier case.
    return "INSERT OR REPLACE INTO `CommercialPhraseDbModel` (`PHRASE`, `ASSETID`, `TYPE`, `PROVIDER`) VALUES (?, ?, ?, ?)";
  }

  public void bindToStatement(SQLiteStatement statement, CommercialPhraseDbModel model) {
    // Null fields go in as SQL NULL, because bindString rejects null.
    if(model.phrase != null) {
      statement.bindString(1, model.phrase);
    } else {
      statement.bindNull(1);
    }

    if(model.assetId != null) {
      statement.bindString(2, model.assetId);
    } else {
      statement.bindNull(2);
    }

    if(model.type != null) {
      statement.bindString(3, model.type);
    } else {
      statement.bindNull(3);
    }

    if(model.provider != null) {
      statement.bindString(4, model.provider);
    } else {
      statement.bindNull(4);
    }

  }

  public void bindToContentValues(ContentValues contentValues, CommercialPhraseDbModel model) {
    // Keys match the column names in getCreationQuery exactly, and a null value is stored as NULL.
    contentValues.put("phrase", model.phrase);
    contentValues.put("assetId", model.assetId);
    contentValues.put("type", model.type);
    contentValues.put("provider", model.provider);
  }

  public boolean exists(CommercialPhraseDbModel model) {
    return (new e()).a(CommercialPhraseDbModel.class).a(this.getPrimaryModelWhere(model)).e();
  }

  public void loadFromCursor(Cursor cursor, CommercialPhraseDbModel model) {
    // Each column is read only if the cursor has it. A missing column gives -1 and leaves the
    // field as it was.
    int index_phrase = cursor.getColumnIndex("phrase");
    if(index_phrase != -1) {
      model.phrase = cursor.getString(index_phrase);
    }

    int index_assetId = cursor.getColumnIndex("assetId");
    if(index_assetId != -1) {
      model.assetId = cursor.getString(index_assetId);
    }

    int index_type = cursor.getColumnIndex("type");
    if(index_type != -1) {
      model.type = cursor.getString(index_type);
    }

    int index_provider = cursor.getColumnIndex("provider");
    if(index_provider != -1) {
      model.provider = cursor.getString(index_provider);
    }

  }

  public b_2<CommercialPhraseDbModel> getPrimaryModelWhere(CommercialPhraseDbModel model) {
    // The key condition uses only phrase, the table's primary key.
    return new b_2(CommercialPhraseDbModel.class, new a_2[]{a_2.a("phrase").a((Object) model.phrase)});
  }

  public b_2<CommercialPhraseDbModel> createPrimaryModelWhere() {
    return new b_2(CommercialPhraseDbModel.class, new a_2[]{a_2.a("phrase").a((Object) "?")});
  }

  public String getCreationQuery() {
    // All four columns are TEXT, including type, which CommercialPhraseMapper fills with the asset
    // code written as text.
    return "CREATE TABLE IF NOT EXISTS `CommercialPhraseDbModel`(`phrase` TEXT, `assetId` TEXT, `type` TEXT, `provider` TEXT, PRIMARY KEY(`phrase`));";
  }

  public final CommercialPhraseDbModel newInstance() {
    return new CommercialPhraseDbModel();
  }

  public final com.e.a.a.a.a_2 getInsertOnConflictAction() {
    return com.e.a.a.a.a_2.REPLACE;
  }
}
