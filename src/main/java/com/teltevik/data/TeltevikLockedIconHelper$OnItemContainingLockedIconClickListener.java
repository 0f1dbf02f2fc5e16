package com.teltevik.data;

/**
 * Receives the payload of a clicked item, called after any unlock completes.
 */
public interface TeltevikLockedIconHelper$OnItemContainingLockedIconClickListener{
	
	/** Called on a click on some item that includes a locked icon */
	void onItemClick(Object clickedObject);
}
