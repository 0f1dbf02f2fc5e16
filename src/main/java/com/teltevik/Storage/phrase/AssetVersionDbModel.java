/*
 * Row model holding one version string per type and language pair.
 */
package com.teltevik.Storage.phrase;

import com.teltevik.Storage.TeltevikDbModel;

public class AssetVersionDbModel extends TeltevikDbModel {

    public String type;

    public String language;

    public String version;
}
