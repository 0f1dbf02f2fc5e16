/*
 * Event naming which CRUD action touched which table, copied into broadcasts by IPCEventPublisher.
 */
package com.teltevik.Storage;

import com.teltevik.service.applicationEvents.IEvent;

public class StorageChangedEvent extends IEvent {

	public String action;
	public String tableName;
	
	public StorageChangedEvent(String action, String tableName) {
		
		this.action = action;
		this.tableName = tableName;
	}

}
