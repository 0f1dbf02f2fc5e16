/*
 * Maps AssetsMetaDataDbModel onto a table whose primary key is the combination of assetType,
 * assetId and providerId. Writes go through the insert statement or ContentValues, and reads come
 * from a Cursor. The three boolean fields pass through n.d(Boolean.class) in both directions and
 * are stored in INTEGER columns. Saving a model whose key already exists replaces that row,
 * through the OR REPLACE insert and the REPLACE conflict action.
 */
package com.teltevik.Storage.assets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.e.a.a.b.n;
import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;
import com.e.a.a.e.b.e;
import com.e.a.a.f.h;

public final class AssetsMetaDataDbModel$Adapter extends h<AssetsMetaDataDbModel> {
  public final Class<AssetsMetaDataDbModel> getModelClass() {
    return AssetsMetaDataDbModel.class;
  }

  public final String getTableName() {
    return "AssetsMetaDataDbModel";
  }

  protected final String getInsertStatementQuery() {
    // Column names are uppercase here but camelCase in the creation query; SQLite identifiers are
    // case-insensitive, so both name the same columns. OR REPLACE deletes any row with the same
    // assetType, assetId and providerId before inserting.
    return "INSERT OR REPLACE INTO `AssetsMetaDataDbModel` (`ASSETTYPE`, `ASSETID`, `PROVIDERID`, `ISLOCKED`, `ISANIMATED`, `ISEMOJI`, `EMOJIUNICODE`, `EXTRADATA`, `EXTERNALAPP`, `EXTERNALLINK`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }

  /**
   * Indexes 1 to 10 follow the column order of the insert query. The int fields bind directly,
   * while each String is null-checked because SQLiteStatement.bindString rejects null.
   */
  public final void bindToStatement(SQLiteStatement sqlitestatement, AssetsMetaDataDbModel assetsmetadatadbmodel) {
    sqlitestatement.bindLong(1, (long)assetsmetadatadbmodel.assetType);
    if (assetsmetadatadbmodel.assetId != null) {
      sqlitestatement.bindString(2, assetsmetadatadbmodel.assetId);
    } else {
      sqlitestatement.bindNull(2);
    }
    sqlitestatement.bindLong(3, (long)assetsmetadatadbmodel.providerId);
    // The boolean is passed to n.d(Boolean.class).b, the result is cast to Integer and unboxed,
    // then widened to long for bindLong. The same pattern repeats for parameters 5 and 6.
    sqlitestatement.bindLong(4, (long)((Integer)n.d(Boolean.class).b((Object)assetsmetadatadbmodel.isLocked)).intValue());
    sqlitestatement.bindLong(5, (long)((Integer)n.d(Boolean.class).b((Object)assetsmetadatadbmodel.isAnimated)).intValue());
    sqlitestatement.bindLong(6, (long)((Integer)n.d(Boolean.class).b((Object)assetsmetadatadbmodel.isEmoji)).intValue());
    if (assetsmetadatadbmodel.emojiUnicode != null) {
      sqlitestatement.bindString(7, assetsmetadatadbmodel.emojiUnicode);
    } else {
      sqlitestatement.bindNull(7);
    }
    if (assetsmetadatadbmodel.extraData != null) {
      sqlitestatement.bindString(8, assetsmetadatadbmodel.extraData);
    } else {
      sqlitestatement.bindNull(8);
    }
    if (assetsmetadatadbmodel.externalApp != null) {
      sqlitestatement.bindString(9, assetsmetadatadbmodel.externalApp);
    } else {
      sqlitestatement.bindNull(9);
    }
    if (assetsmetadatadbmodel.externalLink != null) {
      sqlitestatement.bindString(10, assetsmetadatadbmodel.externalLink);
    } else {
      sqlitestatement.bindNull(10);
    }
  }

  public final void bindToContentValues(ContentValues contentvalues, AssetsMetaDataDbModel assetsmetadatadbmodel) {
    // Keys use the camelCase column names from the creation query. The int fields are boxed with
    // Integer.valueOf to pick ContentValues' Integer overload, and null strings are stored as null
    // values.
    contentvalues.put("assetType", Integer.valueOf(assetsmetadatadbmodel.assetType));
    contentvalues.put("assetId", assetsmetadatadbmodel.assetId);
    contentvalues.put("providerId", Integer.valueOf(assetsmetadatadbmodel.providerId));
    contentvalues.put("isLocked", (Integer)n.d(Boolean.class).b((Boolean)assetsmetadatadbmodel.isLocked));
    contentvalues.put("isAnimated", (Integer)n.d(Boolean.class).b((Boolean)assetsmetadatadbmodel.isAnimated));
    contentvalues.put("isEmoji", (Integer)n.d(Boolean.class).b((Boolean)assetsmetadatadbmodel.isEmoji));
    contentvalues.put("emojiUnicode", assetsmetadatadbmodel.emojiUnicode);
    contentvalues.put("extraData", assetsmetadatadbmodel.extraData);
    contentvalues.put("externalApp", assetsmetadatadbmodel.externalApp);
    contentvalues.put("externalLink", assetsmetadatadbmodel.externalLink);
  }

  public final boolean exists(AssetsMetaDataDbModel assetsmetadatadbmodel) {
    // Relies on getPrimaryModelWhere, so existence is decided by all three key columns together.
    return (new e()).a(AssetsMetaDataDbModel.class).a(getPrimaryModelWhere(assetsmetadatadbmodel)).e();
  }

  public final void loadFromCursor(Cursor cursor, AssetsMetaDataDbModel assetsmetadatadbmodel) {
    // Each column is looked up by name, and a column absent from the cursor (-1) leaves its field
    // untouched. On a model from newInstance, that means 0, false or null.
    int i = cursor.getColumnIndex("assetType");
    if (i != -1) {
      assetsmetadatadbmodel.assetType = cursor.getInt(i);
    }
    i = cursor.getColumnIndex("assetId");
    if (i != -1) {
      assetsmetadatadbmodel.assetId = cursor.getString(i);
    }
    i = cursor.getColumnIndex("providerId");
    if (i != -1) {
      assetsmetadatadbmodel.providerId = cursor.getInt(i);
    }
    i = cursor.getColumnIndex("isLocked");
    if (i != -1) {
      // The stored int is boxed, passed to n.d(Boolean.class).a, and the result is cast to Boolean
      // and unboxed. This is the read-side counterpart of the binding in bindToStatement.
      assetsmetadatadbmodel.isLocked = ((Boolean)n.d(Boolean.class).a((Object)cursor.getInt(i))).booleanValue();
    }
    i = cursor.getColumnIndex("isAnimated");
    if (i != -1) {
      assetsmetadatadbmodel.isAnimated = ((Boolean)n.d(Boolean.class).a((Object)cursor.getInt(i))).booleanValue();
    }
    i = cursor.getColumnIndex("isEmoji");
    if (i != -1) {
      assetsmetadatadbmodel.isEmoji = ((Boolean)n.d(Boolean.class).a((Object)cursor.getInt(i))).booleanValue();
    }
    i = cursor.getColumnIndex("emojiUnicode");
    if (i != -1) {
      assetsmetadatadbmodel.emojiUnicode = cursor.getString(i);
    }
    i = cursor.getColumnIndex("extraData");
    if (i != -1) {
      assetsmetadatadbmodel.extraData = cursor.getString(i);
    }
    i = cursor.getColumnIndex("externalApp");
    if (i != -1) {
      assetsmetadatadbmodel.externalApp = cursor.getString(i);
    }
    i = cursor.getColumnIndex("externalLink");
    if (i != -1) {
      assetsmetadatadbmodel.externalLink = cursor.getString(i);
    }
  }

  public final b_2<AssetsMetaDataDbModel> getPrimaryModelWhere(AssetsMetaDataDbModel assetsmetadatadbmodel) {
    // The condition uses all three key columns in key order. Two rows that differ in any one of
    // them, for example the same assetId under another providerId, are separate rows.
    return new b_2<>(AssetsMetaDataDbModel.class,
      a_2.a("assetType").a(Integer.valueOf(assetsmetadatadbmodel.assetType)),
      a_2.a("assetId").a((Object)assetsmetadatadbmodel.assetId),
      a_2.a("providerId").a(Integer.valueOf(assetsmetadatadbmodel.providerId)));
  }

  public final b_2<AssetsMetaDataDbModel> createPrimaryModelWhere() {
    // Holds the literal "?" in each key column instead of values taken from a model.
    return new b_2<>(AssetsMetaDataDbModel.class,
      a_2.a("assetType").a((Object)"?"),
      a_2.a("assetId").a((Object)"?"),
      a_2.a("providerId").a((Object)"?"));
  }

  public final String getCreationQuery() {
    // The composite PRIMARY KEY is what the OR REPLACE insert uses to detect an existing row.
    return "CREATE TABLE IF NOT EXISTS `AssetsMetaDataDbModel`(`assetType` INTEGER, `assetId` TEXT, `providerId` INTEGER, `isLocked` INTEGER, `isAnimated` INTEGER, `isEmoji` INTEGER, `emojiUnicode` TEXT, `extraData` TEXT, `externalApp` TEXT, `externalLink` TEXT, PRIMARY KEY(`assetType`, `assetId`, `providerId`));";
  }

  public final AssetsMetaDataDbModel newInstance() {
    return new AssetsMetaDataDbModel();
  }

  public final com.e.a.a.a.a_2 getInsertOnConflictAction() {
    // The constant named REPLACE matches the OR REPLACE clause of getInsertStatementQuery.
    return com.e.a.a.a.a_2.REPLACE;
  }
}
