package com.teltevik.data;

import android.widget.ImageView;

/**
 * Carries the clicked icon, its image and lock views, and the click payload from the click until
 * the unlock completes, possibly across a store round trip.
 */
class TeltevikLockedIconHelper$CompleteIconUnlockSequenceData {

	final TeltevikLockedIconHelper helper;
	final Object iconClickedContext;
	final ImageView img;
	final ImageView lock;
	final TeltevikAssetInfoBase icon;
	public TeltevikLockedIconHelper$CompleteIconUnlockSequenceData(
			TeltevikLockedIconHelper helper,
		TeltevikAssetInfoBase icon, ImageView lock, ImageView img, Object iconClickedContext) {
		
		this.helper = helper;
		this.iconClickedContext = iconClickedContext;
		this.img = img;
		this.lock = lock;
		this.icon = icon;
	}	
}
