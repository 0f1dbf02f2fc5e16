/*
 * Maps TestDbModel onto the TestDbModel table, which has text columns id and name, with id as the
 * primary key. It binds fields to the insert statement or to ContentValues, reads them back from a
 * Cursor, and builds the id-based condition that exists uses.
 */
package com.teltevik.Storage.DbTest;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.e.a.a.e.a.a_2;
import com.e.a.a.e.a.b_2;
import com.e.a.a.e.b.e;
import com.e.a.a.f.h;

public final class TestDbModel$Adapter extends h<TestDbModel> {
  public final Class<TestDbModel> getModelClass() {
    return TestDbModel.class;
  }

  public final String getTableName() {
    return "TestDbModel";
  }

  protected final String getInsertStatementQuery() {
    // This is a plain INSERT with no conflict clause, so inserting an id already in the table
    // breaks the PRIMARY KEY constraint instead of replacing the row.
    return "INSERT INTO `TestDbModel` (`ID`, `NAME`) VALUES (?, ?)";
  }

  /**
   * Parameter indexes are 1-based and follow the column order of the insert query. Null fields go
   * through bindNull because SQLiteStatement.bindString rejects null.
   */
  public final void bindToStatement(SQLiteStatement sqlitestatement, TestDbModel testdbmodel) {
    if (testdbmodel.id != null) {
      sqlitestatement.bindString(1, testdbmodel.id);
    } else {
      sqlitestatement.bindNull(1);
    }
    if (testdbmodel.name != null) {
      sqlitestatement.bindString(2, testdbmodel.name);
    } else {
      sqlitestatement.bindNull(2);
    }
  }

  public final void bindToContentValues(ContentValues contentvalues, TestDbModel testdbmodel) {
    contentvalues.put("id", testdbmodel.id);
    contentvalues.put("name", testdbmodel.name);
  }

  public final boolean exists(TestDbModel testdbmodel) {
    return (new e()).a(TestDbModel.class).a(getPrimaryModelWhere(testdbmodel)).e();
  }

  public final void loadFromCursor(Cursor cursor, TestDbModel testdbmodel) {
    // getColumnIndex returns -1 for a column the cursor lacks, and the field then keeps whatever
    // value it already had.
    int i = cursor.getColumnIndex("id");
    if (i != -1) {
      testdbmodel.id = cursor.getString(i);
    }
    i = cursor.getColumnIndex("name");
    if (i != -1) {
      testdbmodel.name = cursor.getString(i);
    }
  }

  public final b_2<TestDbModel> getPrimaryModelWhere(TestDbModel testdbmodel) {
    return new b_2<>(TestDbModel.class,
      a_2.a("id").a((Object)testdbmodel.id));
  }

  public final b_2<TestDbModel> createPrimaryModelWhere() {
    // Holds the literal "?" in place of a model's id, unlike getPrimaryModelWhere, which reads the
    // id from the given model.
    return new b_2<>(TestDbModel.class,
      a_2.a("id").a((Object)"?"));
  }

  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `TestDbModel`(`id` TEXT, `name` TEXT, PRIMARY KEY(`id`));";
  }

  public final TestDbModel newInstance() {
    return new TestDbModel();
  }
}
