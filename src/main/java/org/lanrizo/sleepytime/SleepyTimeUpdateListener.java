/*
 * Lets a caller receive a SleepyTimePackage so it can refresh the UI.
 */
package org.lanrizo.sleepytime;

public interface SleepyTimeUpdateListener {
	public void updateUI(SleepyTimePackage stp);
}
