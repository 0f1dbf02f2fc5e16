/*
 * One row of the primary-phrase table; assetType, assetId, providerId and language together form
 * its key.
 */
package com.teltevik.Storage.phrase;

import com.teltevik.Storage.TeltevikDbModel;

public class PrimaryPhraseDbModel extends TeltevikDbModel {

    public int assetType;

    public String assetId;

    public int providerId;

    public String language;

    public String primaryPhrase;

}
