/*
 * Wraps android.util.Log and tags each message with the caller's file, method and line, taken from
 * a fresh stack trace. isLoggingEnabled returns false, so every public log method returns at its
 * first check and nothing is logged. appendToLogFile has an empty body.
 */
package com.melmerix.tank.util;

import android.util.Log;

public class Logger {
	/**
	 * Shared by all calls: captureCaller overwrites these fields, and the format methods read them
	 * straight after.
	 */
	static String callerFile = null;
	static String callerMethod = null;
	static int callerLine;

	private static String formatLocation(String locstr) {
		StringBuffer sb = new StringBuffer();
		// Produces "[method:line]message", for example "[onCreate:42]started".
		sb.append("[").append(callerMethod).append(":").append(callerLine)
				.append("]");
		sb.append(locstr);
		return sb.toString();
	}

	private static String formatTag(String tag) {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(callerFile).append("]");
		sb.append(tag);
		return sb.toString();
	}

	/**
	 * Index 0 is the Logger method that created the Throwable, so index 1 is the code that called
	 * it.
	 */
	private static void captureCaller(StackTraceElement[] caller) {
		callerFile = caller[1].getFileName();
		callerMethod = caller[1].getMethodName();
		callerLine = caller[1].getLineNumber();
	}

	public static void logError(String log) {
		if (!isLoggingEnabled()) {
			return;
		}
		Throwable stack = new Throwable();
		StackTraceElement[] caller = stack.getStackTrace();
		captureCaller(caller);

		// When customTag is empty, the caller's file name serves as the Log tag. Otherwise the tag
		// is the file in brackets followed by customTag.
		if (customTag == "" || customTag == null) {
			Log.e(callerFile, formatLocation(log));
		} else {
			Log.e(formatTag(customTag), formatLocation(log));
		}
	}

	public static void logInfo(String info) {
		if (!isLoggingEnabled()) {
			return;
		}
		Throwable stack = new Throwable();
		StackTraceElement[] caller = stack.getStackTrace();
		captureCaller(caller);

		if (customTag == "" || customTag == null) {
			Log.i(callerFile, formatLocation(info));
			// Info and warning messages also go to appendToLogFile, prefixed with the tag and ::,
			// while errors and debug messages do not.
			appendToLogFile(callerFile + "::" + formatLocation(info));
		} else {
			Log.i(formatTag(customTag), formatLocation(info));
			appendToLogFile(formatTag(customTag) + "::"
					+ formatLocation(info));
		}
	}

	public static void logDebug(String tag, String info) {
		if (!isLoggingEnabled()) {
			return;
		}
		Throwable stack = new Throwable();
		StackTraceElement[] caller = stack.getStackTrace();
		captureCaller(caller);
		Log.d(formatTag(tag), formatLocation(info));
	}

	public static void logWarn(String log) {
		if (!isLoggingEnabled()) {
			return;
		}
		Throwable stack = new Throwable();
		StackTraceElement[] caller = stack.getStackTrace();
		captureCaller(caller);
		if (customTag == "" || customTag == null) {
			Log.w(callerFile, formatLocation(log));
			appendToLogFile(callerFile + "::" + formatLocation(log));
		} else {
			Log.w(formatTag(customTag), formatLocation(log));
			appendToLogFile(formatTag(customTag) + "::"
					+ formatLocation(log));
		}
	}

	public static void logWarnTag(String tag, String log) {
		if (!isLoggingEnabled()) {
			return;
		}
		Throwable stack = new Throwable();
		StackTraceElement[] caller = stack.getStackTrace();
		captureCaller(caller);
		Log.w(formatTag(tag), formatLocation(log));
	}

	public static boolean isLoggingEnabled() {
		return false;
	}

	public static void appendToLogFile(String info) {
	}

	private static String customTag = "";
}
