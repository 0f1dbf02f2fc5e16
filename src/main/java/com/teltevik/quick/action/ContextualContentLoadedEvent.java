package com.teltevik.quick.action;

import com.teltevik.AssetType;
import com.teltevik.service.applicationEvents.IEvent;

/**
 * An event to notify that content was loaded, carrying its asset type.
 */
public class ContextualContentLoadedEvent extends IEvent {

	private AssetType assetType;

	/**
	 * The asset type is stored as given; null is not rejected.
	 */
	public ContextualContentLoadedEvent(AssetType assetType) {
		this.assetType = assetType;
	}

	public AssetType getAssetType() {
		return this.assetType;
	}
	
}
