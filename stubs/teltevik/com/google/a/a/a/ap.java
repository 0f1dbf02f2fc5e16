/*
 * Stand-in for the Google Analytics client library. It sends nothing
 * anywhere: it keeps and logs what the SDK hands it, so a run can see the calls.
 */
package teltevik.com.google.a.a.a;

/**
 * Logger levels.
 */
public enum ap {
    VERBOSE, WARNING
}
