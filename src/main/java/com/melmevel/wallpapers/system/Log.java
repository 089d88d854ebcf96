/*
 * Thin wrappers over android.util.Log under one fixed tag. The v, d, i and w methods run their
 * message through String.format, so any literal percent sign in it is read as a format specifier.
 */
package com.melmevel.wallpapers.system;

public final class Log {
	private static final String TAG = "Commons";

	public static int v(String format, Object... args) {
		return android.util.Log.v(TAG, String.format(format, args));
	}

	public static int d(String format, Object... args) {
		return android.util.Log.d(TAG, String.format(format, args));
	}

	public static int i(String format, Object... args) {
		return android.util.Log.i(TAG, String.format(format, args));
	}

	public static int w(String format, Object... args) {
		return android.util.Log.w(TAG, String.format(format, args));
	}

	public static int e(Throwable throwable) {
		return android.util.Log.e(TAG, "EXCEPTION", throwable);
	}
}
