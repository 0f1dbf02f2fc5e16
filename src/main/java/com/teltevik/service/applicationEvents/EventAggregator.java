package com.teltevik.service.applicationEvents;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands application events to the listeners registered under a key. Registering a key again
 * replaces its listener. notify calls the listeners on the caller's thread, and a listener may
 * notify or register again from inside its own notify.
 */
public class EventAggregator {

    private static final EventAggregator sInstance = new EventAggregator();

    private final Map<String, IEventListener> mListeners = new ConcurrentHashMap<String, IEventListener>();

    public static EventAggregator getInstance() {
        return sInstance;
    }

    public void register(String key, IEventListener listener) {
        mListeners.put(key, listener);
    }

    public void notify(IEvent event) {
        for (IEventListener listener : mListeners.values()) {
            listener.notify(event);
        }
    }
}
