/*
 * Builds a fixed, ordered list of run-time choices in milliseconds with localized labels. The list
 * starts with a "select" placeholder (INVALID_ENTRY), continues with durations from one minute to
 * 24 hours, and ends with a continuous entry (INFINITE_ENTRY). The constructor fills the list, so
 * it is ready as soon as it is built. Callers look entries up by 1-based position or by exact
 * millisecond value.
 */
package org.lanrizo.sleepytime.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.lanrizo.sleepytime.R;

public class RunTimeCollection {

	private List<RunTimeEntry> runTimes;
	private Context context;

	public RunTimeCollection(Context ctx) {
		runTimes = new ArrayList<RunTimeEntry>();
		this.context = ctx;
		// The context must be assigned before this call, because every label comes from
		// context.getString.
		populate();
	}

	private void populate() {
		addRunTimeEntry(new RunTimeEntry(RunTimeEntry.INVALID_ENTRY, context.getString(R.string.uiTimeSelect)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60, context.getString(R.string.uiTime1m)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 2, context.getString(R.string.uiTime2m)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 5, context.getString(R.string.uiTime5m)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 10, context.getString(R.string.uiTime10m)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 15, context.getString(R.string.uiTime15m)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 30, context.getString(R.string.uiTime30m)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 45, context.getString(R.string.uiTime45m)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 60, context.getString(R.string.uiTime1h)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 60 * 2, context.getString(R.string.uiTime2h)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 60 * 3, context.getString(R.string.uiTime3h)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 60 * 4, context.getString(R.string.uiTime4h)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 60 * 6, context.getString(R.string.uiTime6h)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 60 * 8, context.getString(R.string.uiTime8h)));
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 60 * 12, context.getString(R.string.uiTime12h)));
		// 1000 * 60 * 60 * 24 is 86,400,000, which still fits in an int before it is widened to
		// long.
		addRunTimeEntry(new RunTimeEntry(1000 * 60 * 60 * 24, context.getString(R.string.uiTime24h)));
		addRunTimeEntry(new RunTimeEntry(RunTimeEntry.INFINITE_ENTRY, context.getString(R.string.uiTimeCont)));

	}

	public void addRunTimeEntry(RunTimeEntry e) {
		if (e != null && runTimes != null)
			runTimes.add(e);
	}

	public List<RunTimeEntry> getRunTimes() {
		return runTimes;
	}

	public RunTimeEntry getEntryById(int i) {
		
		// Positions are 1-based over the 17 entries: 1 gives the placeholder at index 0, and 17
		// gives the continuous entry. 0 or 18 returns null.
		if(i <= runTimes.size() && i >=1){
			return runTimes.get(i - 1);
		}else{
			return null;
		}
	}

	public RunTimeEntry resolveByLong(long l) {
		// The first matching entry wins. For example, 300000 resolves to the five-minute entry and
		// -1 to the continuous entry. A value with no match returns null.
		for (RunTimeEntry r : runTimes) {
			if (r != null && r.getRunTime() == l)
				return r;

		}
		return null;

	}

}
