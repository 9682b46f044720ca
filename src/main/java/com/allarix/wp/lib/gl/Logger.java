package com.allarix.wp.lib.gl;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log that the whole app logs through.
 */
public class Logger {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void e(String tag, Throwable t) {
		// String.valueOf turns the throwable into its toString text for the message, or "null"
		// when t is null.
		Log.e(tag, String.valueOf(t), t);
	}
}
