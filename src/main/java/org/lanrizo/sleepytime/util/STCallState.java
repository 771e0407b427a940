/*
 * Passes each phone call state change on to the listener and drops the incoming number.
 */
package org.lanrizo.sleepytime.util;

import android.telephony.PhoneStateListener;

public class STCallState extends PhoneStateListener {
	private STCallStateListener listener;
	public STCallState(STCallStateListener listener){
		this.listener=listener;
	}
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		listener.onCallStateChange(state);
	}
}
