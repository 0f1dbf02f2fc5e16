/*
 * Stand-in for the Google Analytics client library. It sends nothing
 * anywhere: it keeps and logs what the SDK hands it, so a run can see the calls.
 */
package teltevik.com.google.a.a.a;

/**
 * The dispatcher; hits are already logged when sent, so dispatching only counts the calls.
 */
public class s {

    private static s instance;

    private volatile int dispatchPeriodSeconds;
    private volatile int dispatchCount;

    public static synchronized s a() {
        if (instance == null) {
            instance = new s();
        }
        return instance;
    }

    public void a(int seconds) {
        dispatchPeriodSeconds = seconds;
        android.util.Log.i("GAStandIn", "dispatch period: " + seconds + " s");
    }

    public void c() {
        dispatchCount++;
        android.util.Log.i("GAStandIn", "dispatch #" + dispatchCount);
    }
}
