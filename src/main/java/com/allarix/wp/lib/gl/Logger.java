package com.allarix.wp.lib.gl;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so the whole library logs through one switch.
 */
public class Logger {

	public static boolean sEnabled = true;

	public static void i(String tag, String msg) {
		if (sEnabled) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (sEnabled) Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable t) {
		if (sEnabled) Log.w(tag, msg, t);
	}

	public static void e(String tag, String msg) {
		if (sEnabled) Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		if (sEnabled) Log.e(tag, msg, t);
	}

	public static void e(String tag, Throwable t) {
		if (sEnabled) Log.e(tag, String.valueOf(t), t);
	}
}
