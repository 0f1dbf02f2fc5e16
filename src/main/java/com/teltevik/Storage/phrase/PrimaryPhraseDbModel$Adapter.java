/*
 * Maps PrimaryPhraseDbModel objects to and from the `PrimaryPhraseDbModel` SQLite table for the h
 * base class. It supplies the creation SQL, an INSERT OR REPLACE statement with its binding,
 * ContentValues, cursor loading and where clauses. Rows are keyed on four columns together:
 * assetType, assetId, providerId and language. The key conditions list them in that order, which
 * is also the order in which get in PrimaryPhraseRepository passes the key parts.
 */
package com.teltevik.Storage.phrase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;
import com.e.a.a.e.b.e;
import com.e.a.a.f.h;

public final class PrimaryPhraseDbModel$Adapter extends h<PrimaryPhraseDbModel> {

    @Override
    public Class<PrimaryPhraseDbModel> getModelClass() {
        return PrimaryPhraseDbModel.class;
    }

    @Override
    public String getTableName() {
        return PrimaryPhraseDbModel$Table.TABLE_NAME;
    }

    @Override
    protected final String getInsertStatementQuery() {
        // SQLite ignores case in column names, so these upper-case names reach the lower-case
        // columns of the creation query; bindToStatement fills the five placeholders in this
        // order.
        return "INSERT OR REPLACE INTO `PrimaryPhraseDbModel` (`ASSETTYPE`, `ASSETID`, `PROVIDERID`, " +
                "`LANGUAGE`, `PRIMARYPHRASE`) VALUES (?, ?, ?, ?, ?)";
    }

    @Override
    public void bindToStatement(SQLiteStatement sqLiteStatement, PrimaryPhraseDbModel primaryPhraseDbModel) {
        // The two int fields are bound directly and never as NULL, so an unset one is stored as 0;
        // the three strings are bound as NULL when null.
        sqLiteStatement.bindLong(1, (long) primaryPhraseDbModel.assetType);
        if (primaryPhraseDbModel.assetId != null) {
            sqLiteStatement.bindString(2, primaryPhraseDbModel.assetId);
        } else {
            sqLiteStatement.bindNull(2);
        }
        sqLiteStatement.bindLong(3, (long) primaryPhraseDbModel.providerId);
        if (primaryPhraseDbModel.language != null) {
            sqLiteStatement.bindString(4, primaryPhraseDbModel.language);
        } else {
            sqLiteStatement.bindNull(4);
        }
        if (primaryPhraseDbModel.primaryPhrase != null) {
            sqLiteStatement.bindString(5, primaryPhraseDbModel.primaryPhrase);
        } else {
            sqLiteStatement.bindNull(5);
        }
    }

    @Override
    public final com.e.a.a.a.a_2 getInsertOnConflictAction() {
        // With the REPLACE conflict action, a save whose four key values match a stored row
        // overwrites that row's primaryPhrase.
        return com.e.a.a.a.a_2.REPLACE;
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, PrimaryPhraseDbModel primaryPhraseDbModel) {
        // The int fields are boxed to use the Integer overload of ContentValues.put; keys are the
        // lower-case column names.
        contentValues.put("assetType", Integer.valueOf(primaryPhraseDbModel.assetType));
        contentValues.put("assetId", primaryPhraseDbModel.assetId);
        contentValues.put("providerId", Integer.valueOf(primaryPhraseDbModel.providerId));
        contentValues.put("language", primaryPhraseDbModel.language);
        contentValues.put("primaryPhrase", primaryPhraseDbModel.primaryPhrase);
    }

    @Override
    public boolean exists(PrimaryPhraseDbModel primaryPhraseDbModel) {
        return new e().a(PrimaryPhraseDbModel.class).a(getPrimaryModelWhere(primaryPhraseDbModel)).e();
    }

    @Override
    public void loadFromCursor(Cursor cursor, PrimaryPhraseDbModel primaryPhraseDbModel) {
        // A column missing from the cursor gives index -1 and leaves that field unchanged; getInt
        // reads the INTEGER columns into the int fields.
        int index_ASSETTYPE = cursor.getColumnIndex("assetType");
        if (index_ASSETTYPE != -1) {
            primaryPhraseDbModel.assetType = cursor.getInt(index_ASSETTYPE);
        }

        int index_ASSETID = cursor.getColumnIndex("assetId");
        if (index_ASSETID != -1) {
            primaryPhraseDbModel.assetId = cursor.getString(index_ASSETID);
        }

        int index_PROVIDERID = cursor.getColumnIndex("providerId");
        if (index_PROVIDERID != -1) {
            primaryPhraseDbModel.providerId = cursor.getInt(index_PROVIDERID);
        }

        int index_LANGUAGE = cursor.getColumnIndex("language");
        if (index_LANGUAGE != -1) {
            primaryPhraseDbModel.language = cursor.getString(index_LANGUAGE);
        }

        int index_PRIMARYPHRASE = cursor.getColumnIndex("primaryPhrase");
        if (index_PRIMARYPHRASE != -1) {
            primaryPhraseDbModel.primaryPhrase = cursor.getString(index_PRIMARYPHRASE);
        }
    }

    @Override
    public b_2<PrimaryPhraseDbModel> getPrimaryModelWhere(PrimaryPhraseDbModel primaryPhraseDbModel) {
        // All four key columns must match. For example, assetType 1, assetId "a", providerId 2 and
        // language "en" selects a different row than the same values with language "de".
        return new b_2<>(PrimaryPhraseDbModel.class,
                a_2.a("assetType").a(Integer.valueOf(primaryPhraseDbModel.assetType)),
                a_2.a("assetId").a((Object) primaryPhraseDbModel.assetId),
                a_2.a("providerId").a(Integer.valueOf(primaryPhraseDbModel.providerId)),
                a_2.a("language").a((Object) primaryPhraseDbModel.language));
    }

    @Override
    public b_2<PrimaryPhraseDbModel> createPrimaryModelWhere() {
        // Same four conditions, with the string "?" in place of each value.
        return new b_2<>(PrimaryPhraseDbModel.class,
                a_2.a("assetType").a((Object) "?"),
                a_2.a("assetId").a((Object) "?"),
                a_2.a("providerId").a((Object) "?"),
                a_2.a("language").a((Object) "?"));
    }

    @Override
    public String getCreationQuery() {
        // The composite primary key lets one asset from one provider hold a separate primary
        // phrase per language.
        return "CREATE TABLE IF NOT EXISTS `PrimaryPhraseDbModel`(" +
            "`assetType` INTEGER, " +
            "`assetId` TEXT, " +
            "`providerId` INTEGER, " +
            "`language` TEXT, " +
            "`primaryPhrase` TEXT, " +
            "PRIMARY KEY(`assetType`, `assetId`, `providerId`, `language`));"
            ;
    }

    @Override
    public final PrimaryPhraseDbModel newInstance() {
        return new PrimaryPhraseDbModel();
    }
}
