/*
 * Row model for a commercial phrase. phrase is the key, and type holds the asset code as text.
 */
package com.teltevik.Storage.phrase;

import com.teltevik.Storage.TeltevikDbModel;

public class CommercialPhraseDbModel extends TeltevikDbModel{

    public String phrase;

    public String assetId;

    public String type;

    public String provider;
}
