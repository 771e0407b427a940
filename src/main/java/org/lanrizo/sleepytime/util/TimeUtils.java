package org.lanrizo.sleepytime.util;

public class TimeUtils {

	/**
	 * Formats milliseconds as HH:MM:SS, e.g. 5,430,000 gives "01:30:30". Returns null on failure.
	 */
	public static String longToTime(long longMs) {

		// Exactly 24 hours is special-cased because the modulo below would turn it into
		// "00:00:00".
		if (longMs == 1000 * 60 * 60 * 24) {
			return "24:00:00";
		}

		try {
			// Values outside the int range throw here, and the method then returns null.
			int milliseconds = Integer.valueOf(longMs + "");

			int seconds = milliseconds / 1000;

			// calculate the number of seconds a particular unit represents.
			int one_hour = 60 * 60;
			int one_minute = 60;

			// this is how many hours 'seconds' represents:
			int num_hours = (int) Math.floor(((seconds % (24 * one_hour)) / one_hour));

			int hourSeconds = seconds % (one_hour);
			// this is how many minutes 'seconds' represents:
			int num_minutes = (int) Math.floor(hourSeconds / one_minute);

			int num_seconds = hourSeconds % one_minute;

			return (num_hours > 9 ? num_hours : "0" + num_hours) + ":"
					+ (num_minutes > 9 ? num_minutes : "0" + num_minutes)
					+ ":" + (num_seconds > 9 ? num_seconds : "0" + num_seconds);
		} catch (Exception e) {

		}

		return null;
	}

}
