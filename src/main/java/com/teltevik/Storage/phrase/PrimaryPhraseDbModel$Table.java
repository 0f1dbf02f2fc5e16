/*
 * Holds the primary-phrase table's name and column names as constants, spelled as in the adapter's
 * SQL and cursor lookups.
 */
package com.teltevik.Storage.phrase;

public final class PrimaryPhraseDbModel$Table {

    public static final String TABLE_NAME = "PrimaryPhraseDbModel";

    public static final String ASSETTYPE = "assetType";

    public static final String ASSETID = "assetId";

    public static final String PROVIDERID = "providerId";

    public static final String LANGUAGE = "language";

    public static final String PRIMARYPHRASE = "primaryPhrase";

}
