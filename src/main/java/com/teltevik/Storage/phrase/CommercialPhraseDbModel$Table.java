/*
 * Constants naming the CommercialPhraseDbModel table and its four columns, spelled as in the
 * adapter's creation query.
 */
package com.teltevik.Storage.phrase;

public final class CommercialPhraseDbModel$Table {
  public static final String TABLE_NAME = "CommercialPhraseDbModel";
  public static final String PHRASE = "phrase";
  public static final String ASSETID = "assetId";
  public static final String TYPE = "type";
  public static final String PROVIDER = "provider";
}
