package org.lanrizo.sleepytime;

/**
 * Full version of the app.
 */
public class SleepyTime extends AbstractSleepyTime {

	/**
	 * This is the full build, so it is never the lite version.
	 */
	@Override
	public boolean isLiteVersion() {
		return false;
	}

	@Override
	protected Class getActivity() {
		return SleepyTime.class;
	}

}
