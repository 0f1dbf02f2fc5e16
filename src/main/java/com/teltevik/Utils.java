package com.teltevik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("InlinedApi")
public class Utils {
    private static final String TAG = "TeltevikUtils";

    /**
     * Checks the Android version, also handling the 1.0, 1.1 and 1.5 releases by their version
     * string.
     * 
     * @param versionToCheck
     * @return false if the Android version is lower than the specified one
     */
    public static boolean isAndroidVersionAtLeast(final int versionToCheck) {
	// Build.VERSION.SDK_INT only exists from API level 4, so releases 1.0, 1.1 and 1.5 are matched
	// by their release string and treated as API levels 1, 2 and 3. On 1.5, for example, checking
	// 3 returns true and checking 4 returns false.
	boolean retVal = true;
	if (Build.VERSION.RELEASE.startsWith("1.0")) { // Android version 1.0
	    if (versionToCheck != 1) {
		retVal = false;
	    }
	} else if (Build.VERSION.RELEASE.startsWith("1.1")) { // Android version 1.1
	    if (versionToCheck > 2) {
		retVal = false;
	    }
	} else if (Build.VERSION.RELEASE.startsWith("1.5")) { // Android version 1.5
	    if (versionToCheck > 3) {
		retVal = false;
	    }
	} else if (Build.VERSION.SDK_INT < versionToCheck) {
	    retVal = false;
	}
	return retVal;
    }

    /**
     * This method fixes the values of the input ints and returns the distance between them. This
     * is done by switching the min and max values (if needed), and raising negative values to 0.
     * This way we ensure that the returned result is valid.
     * 
     * @param startEnd
     *            An array expected to contain exactly 2 ints - start and end of range. Any other
     *            length throws an IllegalArgumentException.
     * @return The difference between Start and End set in startEnd array. This should always be the
     *         non-negative distance between start and end, despite startEnd content.
     */
    public static int setMaxMinStartEnd(final int[] startEnd) {
	if (startEnd.length != 2) {
	    throw new IllegalArgumentException("startEnd doesn't contain 2 ints");
	}
	int start = startEnd[0];
	int end = startEnd[1];
	// The array is rewritten in place as a sorted, non-negative pair. {7, 3} becomes {3, 7} and
	// returns 4. {-5, 2} becomes {0, 2} and returns 2. {-5, -1} becomes {0, 0} and returns 0.
	final int minBound = Math.max(0, Math.min(start, end));
	final int maxBound = Math.max(0, Math.max(start, end));
	start = minBound;
	end = maxBound;
	startEnd[0] = start;
	startEnd[1] = end;
	return maxBound - minBound;
    }

    /**
     * Returns true if the span is adjacent to the range specified by the start and end indices.
     * 
     * @param spannable
     *            A Spannable expected to contain the span.
     * @param start
     *            The beginning of the range to check against
     * @param end
     *            The end of the range to check against
     * @param span
     *            The span to check
     * @return True iff the end index of span equals start or the start index of span equals end.
     */
    public static boolean isSpanAdjacentToRange(final Spannable spannable, final int start, final int end,
	    final Object span) {
	final int spanStart = spannable.getSpanStart(span);
	final int spanEnd = spannable.getSpanEnd(span);
	// Touching ends count, overlap does not. A span at [2, 5] is adjacent to the range [5, 9] and
	// to [0, 2], but not to [3, 8].
	return spanEnd == start || spanStart == end;
    }

    /**
     * Method to serialize any sort of object into an array of Bytes.
     * 
     * @param obj
     *            The object that should be serialized.
     * @return An array of bytes that represent the serialized object that was passed into the
     *         method. Returns null if serialization was unsuccessful.
     */
    public static byte[] serializeObject(final Object obj) {
	final ByteArrayOutputStream bStream = new ByteArrayOutputStream();
	ObjectOutput oo;
	byte[] retVal = null;
	try {
	    oo = new ObjectOutputStream(bStream);
	    oo.writeObject(obj);
	    // Closing before toByteArray flushes the object stream's buffer into bStream. A
	    // non-serializable object fails with NotSerializableException, an IOException, so null is
	    // returned and the error is reported.
	    oo.close();
	    retVal = bStream.toByteArray();
	} catch (final IOException e) {
	    Log.e(true, TAG, "error", e);
	}
	return retVal;
    }

    /**
     * Method to deserialize an object from an array of bytes.
     * 
     * @param objectData
     *            The array of bytes that represent a serialized object.
     * @return The object deserialized from the array of bytes. Returns null if unsuccessful.
     */
    public static Object deserializeObject(final byte[] objectData) {
	Object object = null;
	ObjectInputStream ois;
	try {
	    ois = new ObjectInputStream(new ByteArrayInputStream(objectData));
	    object = ois.readObject();
	    ois.close();
	} catch (final ClassNotFoundException e) {
	    Log.e(true, TAG, "class not found error", e);
	} catch (final IOException e) {
	    Log.e(true, TAG, "io error", e);
	}
	return object;
    }

    /**
     * Get the current screen orientation.
     * 
     * @return Either Configuration.ORIENTATION_LANDSCAPE or Configuration.ORIENTATION_PORTRAIT or
     *         Configuration.ORIENTATION_SQUARE (for cases where the width and height are equal)
     */
    public static int getScreenOrientation(final Context context) {
	final WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	final Display display = windowMgr.getDefaultDisplay();
	// Equal width and height report ORIENTATION_SQUARE, never portrait or landscape.
	if (display.getWidth() == display.getHeight()) {
	    return Configuration.ORIENTATION_SQUARE;
	} else {
	    return display.getWidth() < display.getHeight() ? Configuration.ORIENTATION_PORTRAIT
		    : Configuration.ORIENTATION_LANDSCAPE;
	}
    }

    /**
     * Returns the active network's type name only when it is connected and a test request answers
     * HTTP 200. Returns null when the permission is missing, there is no connection, the request
     * fails or any other code comes back. This performs blocking network I/O.
     */
    public static String isInternetAvailable(final Context ctx) {
	String connLabel = null;
	
	// getActiveNetworkInfo requires ACCESS_NETWORK_STATE, so the permission is checked first.
	if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
	    Log.e(false, TAG, "ACCESS_NETWORK_STATE permission not granted");
	    return connLabel;
	}
	
	// check connectivity manager
	final ConnectivityManager conn_mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	final NetworkInfo networkInfo = conn_mgr.getActiveNetworkInfo();
  
	//First check - that there is a NW connectivity, of any sort.
	if (networkInfo != null && networkInfo.isConnected()) {       
	    connLabel = networkInfo.getTypeName();
	    Log.i(TAG, "There is NW connectivity. Interface is: " + connLabel);
	    
	    //Second check - that this nw connectivity can talk to the web. Try loading a web page.
	    final String WEB_SITE = "http://www.google.com";
	    HttpURLConnection urlc = null;
	    try {
		final URL url = new URL(WEB_SITE);
		urlc = (HttpURLConnection) url.openConnection();
		urlc.setRequestProperty("User-Agent", "Test");
		urlc.setRequestProperty("Connection", "close");
		// The 1500 ms limit covers connecting only. Reading the response code has no timeout set
		// here.
		urlc.setConnectTimeout(1500);
		urlc.connect(); // attempt to connect
		final int HTTP_OK = 200;
		final int responseCode = urlc.getResponseCode();
		   
		// Verify that we got response code we expected
		if (responseCode == HTTP_OK){
		    return connLabel;
		}
		
		Log.i(TAG, "Error checking internet connection. Response from Google is: " + responseCode);
	    } catch (final IOException e) {
		Log.i(TAG, "Error checking internet connection: " + e.getMessage());
	    } finally {
		if (urlc != null) {
		    urlc.disconnect();
		}
	    }
	} else {
	    Log.i(TAG, "There is no Network connectivity");
	}
	
	return null;
    }
    
    /**
     * Compares two version number strings A and B and returns the result
     * @param verA
     * @param verB
     * @return a result of 1 if A is greater than B, -1 if A is less than B, 0 if they are equal
     * @throws IllegalArgumentException in case any of the version strings is null or empty or one of them can't be parsed as a double
     */
    public static VersionComparisonResult compareVersionStrings(final String verA, final String verB) {
	VersionComparisonResult retVerComparisonResult = null;
	
	// Both null and empty strings are rejected, and each failure is reported to analytics before
	// the exception is thrown.
	if (TextUtils.isEmpty(verA) || TextUtils.isEmpty(verB)) {
	    final String errMsg = "One on the version strings is null or empty. verA: " + verA + " VerB: " + verB;
	    IllegalArgumentException e = new IllegalArgumentException(errMsg);
	    Log.e(true, TAG, "Throwing Exception in compareVersionStrings: " , e);
	    throw e;
	}
	
	try {
	    // Versions compare as decimal numbers, not component by component. "1.10" equals "1.1" and
	    // is less than "1.2", while "1.2.3" does not parse and throws.
	    final double verA_Double = Double.parseDouble(verA);
	    final double verB_Double = Double.parseDouble(verB);
	    if (verA_Double > verB_Double) {
		retVerComparisonResult = new VersionComparisonResult(1);
	    } else if (verA_Double < verB_Double) {
		retVerComparisonResult = new VersionComparisonResult(-1);
	    } else { //verA_Double == verB_Double
		retVerComparisonResult = new VersionComparisonResult(0);
	    }
	} catch (final NumberFormatException e) {
	    final String errMsg = "One on the version strings cannot be converted to double. A: " + verA + ". B:" + verB;
	    IllegalArgumentException exception = new IllegalArgumentException(errMsg);
	    Log.e(true, TAG, "Throwing Exception in compareVersionStrings: ", exception);
	    throw exception;
	}
	
	return retVerComparisonResult;
    }
    
    public static int getSharedPreferencesFlags() {
	int retVal = 0;
	// MODE_MULTI_PROCESS exists from API level 11. Older releases get no flags.
	if (Utils.isAndroidVersionAtLeast(11)) {
	    retVal = Context.MODE_MULTI_PROCESS;
	}
	return retVal;
    }
    
    /**
     * Checks if the method is a getter by its name, parameters and non-void return type
     */
    public static boolean isGetter(final Method m) {
	// Only the "get" prefix counts, so boolean "is" accessors are not getters.
	return m.getName().startsWith("get") && m.getParameterTypes().length == 0 && !void.class.equals(m.getReturnType());
    }
    
    /**
     * Checks if the method is a setter by its signature (not the return value)
     */
    public static boolean isSetter(final Method m) {
	// The return type is not checked, so setters that return a value also match.
	return m.getName().startsWith("set") && m.getParameterTypes().length == 1;
    }
    
    /**
     * Concats two arrays of strings
     */
    public static String[] concatStringArrays(final String[] a, final String[] b) {
	final int aLen = a.length;
	final int bLen = b.length;
	final String[] c = new String[aLen + bLen];
	System.arraycopy(a, 0, c, 0, aLen);
	System.arraycopy(b, 0, c, aLen, bLen);
	return c;
    }
    
    /**
     * Concats two arrays of same type
     */
    public static <T> T[] concatenateArrays(final T[] a, final T[] b) {
        final int aLen = a.length;
        final int bLen = b.length;

        @SuppressWarnings("unchecked")
        final T[] c = (T[]) Array.newInstance(a.getClass().getComponentType(), aLen+bLen);
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);

        return c;
    }
    
    /**
     * Tells if a version string is formatted correctly
     */
    public static boolean isVersionLegal(final String versionStr) {
	boolean isLegal = false;
	// Accepts exactly what compareVersionStrings can parse, so a legal string never makes that
	// method throw on format. Any Throwable from parsing counts as illegal.
	if (!TextUtils.isEmpty(versionStr)) {
	    try {
		Double.parseDouble(versionStr);
		isLegal = true;
	    } catch (final Throwable ce) {}
	}
	return isLegal;
    }
    
    /**
     * Tries to parse a string to int, will not throw
     * @param str
     * @return the int value of str, or defaultValue if str is empty or not an int
     */
    public static int tryParseInt(final String str, final int defaultValue) {
	int retVal = defaultValue;
	// Null and empty strings return defaultValue silently. Other bad input, such as "12.5" or
	// "3000000000", which overflows an int, returns defaultValue after a local warning that is not
	// sent to analytics.
	if (!TextUtils.isEmpty(str)) {
	    try {
	        retVal = Integer.parseInt(str);
	    } catch (final NumberFormatException e) {
		Log.w(false, TAG, "Caught exception when trying to parse int string '" + str + "'." , e);
	    }
	}
	return retVal;
    }
    
    /**
     * Tries to parse a string to float, will not throw
     * @param str
     * @return the float value of str, or defaultValue if str is empty or not a float
     */
    public static float tryParseFloat(final String str, final float defaultValue) {
	float retVal = defaultValue;
	// Same rules as tryParseInt. Float.parseFloat also accepts forms such as "1e3", giving 1000.0,
	// and "NaN".
	if (!TextUtils.isEmpty(str)) {
	    try {
	        retVal = Float.parseFloat(str);
	    } catch (final NumberFormatException e) {
		Log.w(false, TAG, "Caught exception when trying to parse float string '" + str + "'." , e);
	    }
	}
	return retVal;
    }

    /**
     * The result of compareVersionStrings: 1, -1 or 0.
     */
    public static class VersionComparisonResult {
	public final int result;

	public VersionComparisonResult(int result) {
	    this.result = result;
	}
    }
}
