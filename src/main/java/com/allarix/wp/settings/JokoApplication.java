/*
 * The application owns two app-wide things. One is a single offline theme library, held
 * statically. The other is the ThemeHelper that each subclass supplies and that getAppThemeHelper
 * finds from any context.
 */
package com.allarix.wp.settings;

import android.app.Application;
import android.content.Context;

import com.allarix.wp.lib.gl.Logger;

import java.security.SecureRandom;
import java.util.Random;

/**
 * The application: holds the theme library that themes draw their keys from, and hands out the
 * app's ThemeHelper.
 */
public abstract class JokoApplication extends Application {
	private static final String TAG = "JokoApplication";

	/**
	 * Where themes come from. Only the offline library exists here.
	 */
	public interface ThemeLibrary {
		/**
		 * A new key: unique, and later keys sort after earlier ones.
		 */
		String getUniquePushId();
	}

	private static final ThemeLibrary sThemeLibrary = new OfflineThemeLibrary();

	public static ThemeLibrary getThemeLibrary() {
		return sThemeLibrary;
	}

	/**
	 * The offline answer for what only an online library supports: reports it and returns, so the
	 * caller's fallback value stands.
	 */
	public static void throwOnlineException(String what) {
		Logger.w(TAG, what + " needs the online theme library; the offline fallback is used");
	}

	/**
	 * The app's theme helper.
	 */
	protected abstract ThemeHelper getThemeHelper();

	/**
	 * The theme helper of the application that the context belongs to.
	 */
	public static ThemeHelper getAppThemeHelper(Context context) {
		// The cast throws ClassCastException unless the manifest's application class extends
		// JokoApplication.
		return ((JokoApplication) context.getApplicationContext()).getThemeHelper();
	}

	/**
	 * Keys of 20 characters from an alphabet in ASCII order: 8 for the time in milliseconds, then
	 * 12 random ones. Within the same millisecond the random part counts up by one, so keys made
	 * in one process never repeat and keep their order.
	 */
	static class OfflineThemeLibrary implements ThemeLibrary {
		/**
		 * These 64 characters are in ascending ASCII order, so comparing keys as strings orders
		 * them as the numbers they encode.
		 */
		private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

		private final Random mRand = new SecureRandom();
		private final int[] mLastRandom = new int[12];
		private long mLastTime = -1;

		@Override
		public synchronized String getUniquePushId() {
			long now = System.currentTimeMillis();
			// This also covers a clock that has gone back: the last time is kept, so new keys
			// still sort after those already given.
			if (now <= mLastTime) {
				// Same (or an earlier) millisecond: keep the last time and count the random part up.
				now = mLastTime;
				int i = mLastRandom.length - 1;
				// The random part works as a 12-digit base-64 counter: trailing digits at 63 roll
				// over to 0 and carry, so [..., 5, 63] becomes [..., 6, 0].
				while (i >= 0 && mLastRandom[i] == CHARS.length() - 1) {
					mLastRandom[i] = 0;
					i--;
				}
				if (i < 0) {
					// Every random character was at its top: move on to the next millisecond.
					now++;
				} else {
					mLastRandom[i]++;
				}
			} else {
				for (int i = 0; i < mLastRandom.length; i++) {
					mLastRandom[i] = mRand.nextInt(CHARS.length());
				}
			}
			mLastTime = now;

			char[] id = new char[8 + mLastRandom.length];
			long time = now;
			// The most significant digit comes first. For example, now = 65 is 1*64 + 1, which
			// gives "------00".
			for (int i = 7; i >= 0; i--) {
				id[i] = CHARS.charAt((int) (time % CHARS.length()));
				time /= CHARS.length();
			}
			for (int i = 0; i < mLastRandom.length; i++) {
				id[8 + i] = CHARS.charAt(mLastRandom[i]);
			}
			return new String(id);
		}
	}
}
