/*
 * Table and column names of TestDbModel, spelled as in the adapter's SQL.
 */
package com.teltevik.Storage.DbTest;

public final class TestDbModel$Table {
  public static final String ID = "id";

  public static final String NAME = "name";

  public static final String TABLE_NAME = "TestDbModel";
}
