/*
 * One row of AssetsMetaDataDbModel. assetType, assetId and providerId form its composite key, and
 * the three booleans are stored as INTEGER columns.
 */
package com.teltevik.Storage.assets;

import com.teltevik.Storage.TeltevikDbModel;

public class AssetsMetaDataDbModel extends TeltevikDbModel {

    public int assetType;

    public String assetId;

    public int providerId;

    public boolean isLocked;

    public boolean isAnimated;

    public boolean isEmoji;

    public String emojiUnicode;

    public String extraData;

    public String externalApp;

    public String externalLink;


}
