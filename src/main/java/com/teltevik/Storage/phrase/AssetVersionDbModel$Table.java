/*
 * Constants naming the AssetVersionDbModel table and its type, language and version columns.
 */
package com.teltevik.Storage.phrase;

public final class AssetVersionDbModel$Table {
  public static final String TABLE_NAME = "AssetVersionDbModel";
  public static final String TYPE = "type";
  public static final String LANGUAGE = "language";
  public static final String VERSION = "version";
}
