/*
 * Pairs a duration in milliseconds with a display label. The negative constants mark the
 * placeholder and endless entries, and for other entries the end time is the duration added to the
 * marked start or to the current time.
 */
package org.lanrizo.sleepytime.util;

import java.io.Serializable;
import java.util.Date;

public class RunTimeEntry  implements Serializable{
	private long runTime;

	private static final long serialVersionUID = -8136099615979960954L;


	public static final int  INFINITE_ENTRY = -1;
	public static final int INVALID_ENTRY = -2;
	private String label;
	private long baseTime;
	public RunTimeEntry(long runTime, String label) {
		super();
		setRunTime(runTime);
		setLabel(label);
		// -1 means no start has been marked, so getEndTime falls back to the current time.
		baseTime =-1;
	}

	public void markStart(){
		baseTime = System.currentTimeMillis();
	}

	public boolean isInvalid() {
		return this.runTime==INVALID_ENTRY;
	}
	public boolean isInfinite() {
		return this.runTime==INFINITE_ENTRY;
	}
	public void setRunTime(long runTime) {
		this.runTime = runTime;
	}
	public long getRunTime() {
		return runTime;
	}

	public Date getEndTime(){
		Date d = null;
		// Sentinel entries have no end time and return null. With a start marked at T, a 600000
		// run time ends at T + 600000.
		if(!isInfinite()&&!isInvalid()){
			long b = System.currentTimeMillis();
			if(baseTime >= 0){
				b = baseTime;
			}

			d = new Date(runTime + b);
		}
		return d;

	}

	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
	@Override
	public String toString(){
		return getLabel();
	}

}
