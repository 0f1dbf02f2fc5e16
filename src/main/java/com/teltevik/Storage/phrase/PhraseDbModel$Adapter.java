/*
 * Maps PhraseDbModel objects to and from the `PhraseDbModel` SQLite table for the h base class. It
 * supplies the creation SQL, an INSERT OR REPLACE statement with its parameter binding,
 * ContentValues, cursor loading and where clauses on phrase. The six columns appear in the same
 * order in every method, and phrase is the only key, so a write whose phrase matches a stored row
 * replaces that whole row.
 */
package com.teltevik.Storage.phrase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;
import com.e.a.a.e.b.e;
import com.e.a.a.f.h;

public final class PhraseDbModel$Adapter extends h<PhraseDbModel> {

    @Override
    public Class<PhraseDbModel> getModelClass() {
        return PhraseDbModel.class;
    }

    @Override
    public String getTableName() {
        return PhraseDbModel$Table.TABLE_NAME;
    }

    @Override
    protected final String getInsertStatementQuery() {
        // SQLite matches column names without regard to case, so these upper-case names reach the
        // lower-case columns of the creation query; bindToStatement fills the six placeholders in
        // this order.
        return "INSERT OR REPLACE INTO `PhraseDbModel` (`PHRASE`, `SUBPHRASE`, `EMOTICONS`, `ANIMATIONS`, " +
                "`PLACES`, `LANGUAGE`) VALUES (?, ?, ?, ?, ?, ?)";
    }

    @Override
    public void bindToStatement(SQLiteStatement sqLiteStatement, PhraseDbModel phraseDbModel) {
        // Positions 1 to 6 follow the column order of the insert query; a null field is bound as
        // SQL NULL instead of being passed to bindString.
        if (phraseDbModel.phrase != null) {
            sqLiteStatement.bindString(1, phraseDbModel.phrase);
        } else {
            sqLiteStatement.bindNull(1);
        }
        if (phraseDbModel.subPhrase != null) {
            sqLiteStatement.bindString(2, phraseDbModel.subPhrase);
        } else {
            sqLiteStatement.bindNull(2);
        }
        if (phraseDbModel.emoticons != null) {
            sqLiteStatement.bindString(3, phraseDbModel.emoticons);
        } else {
            sqLiteStatement.bindNull(3);
        }
        if (phraseDbModel.animations != null) {
            sqLiteStatement.bindString(4, phraseDbModel.animations);
        } else {
            sqLiteStatement.bindNull(4);
        }
        if (phraseDbModel.places != null) {
            sqLiteStatement.bindString(5, phraseDbModel.places);
        } else {
            sqLiteStatement.bindNull(5);
        }
        if (phraseDbModel.language != null) {
            sqLiteStatement.bindString(6, phraseDbModel.language);
        } else {
            sqLiteStatement.bindNull(6);
        }
    }

    @Override
    public final com.e.a.a.a.a_2 getInsertOnConflictAction() {
        // Matches the OR REPLACE of the insert query, so saving a model whose phrase is already
        // stored overwrites all six columns, including any the model leaves null.
        return com.e.a.a.a.a_2.REPLACE;
    }

    @Override
    public void bindToContentValues(ContentValues contentValues, PhraseDbModel phraseDbModel) {
        // Keys are the lower-case column names; a null field is stored as a null value under its
        // key.
        contentValues.put("phrase", phraseDbModel.phrase);
        contentValues.put("subPhrase", phraseDbModel.subPhrase);
        contentValues.put("emoticons", phraseDbModel.emoticons);
        contentValues.put("animations", phraseDbModel.animations);
        contentValues.put("places", phraseDbModel.places);
        contentValues.put("language", phraseDbModel.language);
    }

    @Override
    public boolean exists(PhraseDbModel phraseDbModel) {
        // Builds its check from getPrimaryModelWhere, so existence is decided by phrase alone.
        return new e().a(PhraseDbModel.class).a(getPrimaryModelWhere(phraseDbModel)).e();
    }

    @Override
    public void loadFromCursor(Cursor cursor, PhraseDbModel phraseDbModel) {
        // getColumnIndex returns -1 for a column the cursor lacks, so a cursor that selected only
        // some columns leaves the other fields at the values they already held.
        int index_PHRASE = cursor.getColumnIndex("phrase");
        if (index_PHRASE != -1) {
            phraseDbModel.phrase = cursor.getString(index_PHRASE);
        }

        int index_SUBPHRASE = cursor.getColumnIndex("subPhrase");
        if (index_SUBPHRASE != -1) {
            phraseDbModel.subPhrase = cursor.getString(index_SUBPHRASE);
        }

        int index_EMOTICONS = cursor.getColumnIndex("emoticons");
        if (index_EMOTICONS != -1) {
            phraseDbModel.emoticons = cursor.getString(index_EMOTICONS);
        }

        int index_ANIMATIONS = cursor.getColumnIndex("animations");
        if (index_ANIMATIONS != -1) {
            phraseDbModel.animations = cursor.getString(index_ANIMATIONS);
        }

        int index_PLACES = cursor.getColumnIndex("places");
        if (index_PLACES != -1) {
            phraseDbModel.places = cursor.getString(index_PLACES);
        }

        int index_LANGUAGE = cursor.getColumnIndex("language");
        if (index_LANGUAGE != -1) {
            phraseDbModel.language = cursor.getString(index_LANGUAGE);
        }
    }

    @Override
    public b_2<PhraseDbModel> getPrimaryModelWhere(PhraseDbModel phraseDbModel) {
        // A single condition on phrase, the table's only key column.
        return new b_2<>(PhraseDbModel.class, a_2.a("phrase").a((Object) phraseDbModel.phrase));
    }

    @Override
    public b_2<PhraseDbModel> createPrimaryModelWhere() {
        // Same shape as getPrimaryModelWhere, with the string "?" in place of a model's phrase.
        return new b_2<>(PhraseDbModel.class, a_2.a("phrase").a((Object) "?"));
    }

    @Override
    public String getCreationQuery() {
        // phrase is the primary key; the other five columns carry no constraints.
        return "CREATE TABLE IF NOT EXISTS `PhraseDbModel`(" +
            "`phrase` TEXT, " +
            "`subPhrase` TEXT, " +
            "`emoticons` TEXT, " +
            "`animations` TEXT, " +
            "`places` TEXT, " +
            "`language` TEXT, " +
            "PRIMARY KEY(`phrase`));"
            ;
    }

    @Override
    public final PhraseDbModel newInstance() {
        return new PhraseDbModel();
    }
}
