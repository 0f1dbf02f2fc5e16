package com.teltevik.data;

/**
 * Callbacks around opening and closing the credits store.
 */
public interface TeltevikLockedIconHelper$OnStoreAboutToLaunchListener{
	/** Called right before the store is about to be launched */
	void onStoreAboutToLaunch();
	
	/** Called after the store was closed and before the icon unlock complete sequence starts */
	void onStoreClosing();
}
