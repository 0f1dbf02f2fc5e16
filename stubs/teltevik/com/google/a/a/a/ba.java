/*
 * Stand-in for the Google Analytics client library. It sends nothing
 * anywhere: it keeps and logs what the SDK hands it, so a run can see the calls.
 */
package teltevik.com.google.a.a.a;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tracker: fields set on it go with every later hit; each hit sent is kept in {@link #hits}
 * (with "&tid") and logged.
 */
public class ba {

    private final Map<String, String> fields = new HashMap<String, String>();
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    ba(String trackingId) {
        if (trackingId != null) {
            fields.put("&tid", trackingId);
        }
    }

    public synchronized void a(String name, String value) {
        if (value == null) {
            fields.remove(name);
        } else {
            fields.put(name, value);
        }
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent;
        synchronized (this) {
            sent = new HashMap<String, String>(fields);
        }
        sent.putAll(hit);
        hits.add(sent);
        android.util.Log.i("GAStandIn", "hit: " + sent);
    }
}
