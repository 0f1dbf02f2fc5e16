/*
 * Holds the phrase table's name and column names as constants, spelled as the adapter spells them
 * in its SQL, ContentValues keys and cursor lookups.
 */
package com.teltevik.Storage.phrase;

public final class PhraseDbModel$Table {

    public static final String TABLE_NAME = "PhraseDbModel";

    public static final String PHRASE = "phrase";

    public static final String SUBPHRASE = "subPhrase";

    public static final String EMOTICONS = "emoticons";

    public static final String ANIMATIONS = "animations";

    public static final String PLACES = "places";

    public static final String LANGUAGE = "language";

}
