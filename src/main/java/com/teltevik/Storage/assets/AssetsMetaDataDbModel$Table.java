/*
 * String constants for the AssetsMetaDataDbModel table and its ten columns. They are spelled
 * exactly like the camelCase names in the adapter's creation query and ContentValues keys.
 */
package com.teltevik.Storage.assets;

public final class AssetsMetaDataDbModel$Table {
  public static final String ASSETID = "assetId";

  public static final String ASSETTYPE = "assetType";

  public static final String EMOJIUNICODE = "emojiUnicode";

  public static final String EXTERNALAPP = "externalApp";

  public static final String EXTERNALLINK = "externalLink";

  public static final String EXTRADATA = "extraData";

  public static final String ISANIMATED = "isAnimated";

  public static final String ISEMOJI = "isEmoji";

  public static final String ISLOCKED = "isLocked";

  public static final String PROVIDERID = "providerId";

  public static final String TABLE_NAME = "AssetsMetaDataDbModel";
}
