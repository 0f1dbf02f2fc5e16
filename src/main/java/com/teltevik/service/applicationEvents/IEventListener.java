package com.teltevik.service.applicationEvents;

/**
 * Responsible to receive notifications from the application
 */
public interface IEventListener {
    /**
     * Handed every event; getEventName() gives the class name to tell events apart.
     */
    void notify(IEvent event);
}
