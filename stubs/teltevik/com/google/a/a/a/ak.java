/*
 * Stand-in for the Google Analytics client library. It sends nothing
 * anywhere: it keeps and logs what the SDK hands it, so a run can see the calls.
 */
package teltevik.com.google.a.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics client: hands out one tracker per tracking id and the logger.
 */
public class ak {

    private static ak instance;

    private final ag logger = new ag();
    private final Map<String, ba> trackers = new HashMap<String, ba>();

    public static synchronized ak a(Context context) {
        if (instance == null) {
            instance = new ak();
        }
        return instance;
    }

    public ag d() {
        return logger;
    }

    /**
     * The tracker for the given tracking id (null allowed), made on first use.
     */
    public synchronized ba a(String trackingId) {
        ba tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new ba(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
