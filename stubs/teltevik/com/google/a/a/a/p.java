/*
 * Stand-in for the Google Analytics client library. It sends nothing
 * anywhere: it keeps and logs what the SDK hands it, so a run can see the calls.
 */
package teltevik.com.google.a.a.a;

/**
 * Hit field names.
 */
public class p {

    /**
     * The field of custom dimension n, e.g. "&cd3".
     */
    public static String a(int index) {
        return "&cd" + index;
    }
}
