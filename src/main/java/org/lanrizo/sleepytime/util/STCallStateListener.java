/*
 * Callback that receives the telephony call state int passed on by STCallState.
 */
package org.lanrizo.sleepytime.util;

public interface STCallStateListener {
	public void onCallStateChange(int state);
}
