package org.lanrizo.sleepytime.util;

import android.util.Log;

public class ErrorHelper {

	/**
	 * Returns the throwable's stack trace as text, for logging.
	 */
	public static String getStackTraceAsString(Throwable t) {
		return Log.getStackTraceString(t);
	}

}
