/*
 * Static helpers that write messages to Android's log under one shared tag; debug messages are
 * written only while the DEBUG switch is on.
 */
package designing.clock.neo07;

import android.util.Log;

public class Utils {
	private static final String TAG = "LiveWallpaperClock";
	/**
	 * Set to true, so log_debug always writes; this switch does not read BuildConfig.DEBUG.
	 */
	private static final boolean DEBUG = true;
	public static void log_debug(String msg) {
		if(DEBUG)Log.d(TAG, msg);
	}
	public static void log_warn(String msg) {
		Log.w(TAG, msg);
	}
	
	public static void log_error(String msg) {
		Log.e(TAG, msg);
	}
	public static void log_error(String msg,Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
