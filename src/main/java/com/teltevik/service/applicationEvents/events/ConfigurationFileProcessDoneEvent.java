/*
 * Event that carries the session key of an updater whose configuration file processing finished;
 * the key is stored as given, even if it is null.
 */
package com.teltevik.service.applicationEvents.events;

import com.teltevik.service.applicationEvents.IEvent;

public class ConfigurationFileProcessDoneEvent extends IEvent {
    public String updaterSessionKey;
    public ConfigurationFileProcessDoneEvent(String updaterSessionKey) {
        this.updaterSessionKey = updaterSessionKey;
    }
}
