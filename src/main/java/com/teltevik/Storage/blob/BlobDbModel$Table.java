/*
 * Names the blob table and its two columns as string constants.
 */
package com.teltevik.Storage.blob;

public final class BlobDbModel$Table {
  public static final String TABLE_NAME = "BlobDbModel";
  public static final String KEY = "key";
  public static final String BLOBLFILEPATH = "bloblFilePath";
}
