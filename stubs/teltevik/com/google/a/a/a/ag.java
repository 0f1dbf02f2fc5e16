/*
 * Stand-in for the Google Analytics client library. It sends nothing
 * anywhere: it keeps and logs what the SDK hands it, so a run can see the calls.
 */
package teltevik.com.google.a.a.a;

/**
 * The client's logger; only its level is set.
 */
public class ag {

    public void a(ap logLevel) {
        android.util.Log.i("GAStandIn", "log level: " + logLevel);
    }
}
