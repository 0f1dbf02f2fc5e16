/*
 * Plain mutable holder tying a primary phrase and language to an asset's type, provider and id.
 */
package com.teltevik.service.configuration;

import com.teltevik.AssetType;
import com.teltevik.data.AssetProvider;

public class PrimaryPhraseInfo {
	public AssetType type;
	public AssetProvider provider;
	public String assetId;
	public String language;
	public String primaryPhrase;
}
