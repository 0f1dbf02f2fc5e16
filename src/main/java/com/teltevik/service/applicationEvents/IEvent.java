/*
 * Base type for application events, whose name defaults to the runtime subclass's simple name.
 */
package com.teltevik.service.applicationEvents;

public abstract class IEvent {
    public String getEventName(){
        return this.getClass().getSimpleName();
    }
}
