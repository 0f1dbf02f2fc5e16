/*
 * Stand-in for the Google Analytics client library. It sends nothing
 * anywhere: it keeps and logs what the SDK hands it, so a run can see the calls.
 */
package teltevik.com.google.a.a.a;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the field map of one hit.
 */
public class aq {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    /**
     * A timing hit.
     */
    public static aq a(String category, long intervalInMillis, String name, String label) {
        return new aq().a("&t", "timing").a("&utc", category).a("&utt", String.valueOf(intervalInMillis))
                .a("&utv", name).a("&utl", label);
    }

    /**
     * An app view (screen) hit.
     */
    public static aq b() {
        return new aq().a("&t", "appview");
    }

    /**
     * An exception hit.
     */
    public static aq a(String description, Boolean fatal) {
        return new aq().a("&t", "exception").a("&exd", description)
                .a("&exf", fatal != null && fatal ? "1" : "0");
    }

    /**
     * An event hit.
     */
    public static aq a(String category, String action, String label, long value) {
        return new aq().a("&t", "event").a("&ec", category).a("&ea", action).a("&el", label)
                .a("&ev", String.valueOf(value));
    }

    /**
     * Sets a field; a null value clears it.
     */
    public aq a(String name, String value) {
        if (value == null) {
            fields.remove(name);
        } else {
            fields.put(name, value);
        }
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(fields);
    }
}
