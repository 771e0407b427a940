package org.lanrizo.sleepytime.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.lanrizo.sleepytime.R;

/**
 * Drop-down adapter for run-time choices. Each row shows the entry's label and, for finite entries
 * only, the clock time by which sleep ends.
 */
public class RunTimeAdapter extends ArrayAdapter<RunTimeEntry> {

	private List<RunTimeEntry> runTimes;
	private int intResourceId = -1;
	private Context context;

	public RunTimeAdapter(Context context, int textViewResourceId,
			List<RunTimeEntry> objects) {
		super(context, textViewResourceId, objects);
		this.runTimes = objects;
		this.context=context;

	}

	/**
	 * This method should return the number of rows
	 */
	@Override
	public int getCount() {
		return runTimes.size();
	}

	@Override
	public void setDropDownViewResource(int layout) {
		intResourceId = layout;
	}

	/**
	 * This method should update the contents of the particular row based on the
	 * data
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(intResourceId, null);
		}

		/**
		 * Recall that the variable position is sent in as an argument to this
		 * method. The variable simply refers to the position of the current
		 * object on the list. (The ArrayAdapter iterates through the list we
		 * sent it) Therefore, position refers to the current RunTimeEntry object.
		 */

		RunTimeEntry rt = runTimes.get(position);

		if (rt != null) {

			((TextView) v.findViewById(R.id.txtName)).setText(""
					+ rt.getLabel());
			TextView txtState =  ((TextView) v.findViewById(R.id.txtState));
			// Infinite (-1) and invalid (-2) entries have no end time, since getEndTime returns
			// null for them. The text is cleared so that a reused row drops the previous row's
			// time.
			if (rt.isInfinite()) {
				txtState.setText("");
			} else if (rt.isInvalid() ) {
				txtState.setText("");

			} else {
				// "hh:mm aaa" gives 12-hour time with a marker, e.g. "10:45 PM". The end time
				// counts from now unless markStart was called on the entry.
				txtState.setText("     "+ context.getString(R.string.uiAsleepBy) + " " + new SimpleDateFormat("hh:mm aaa").format(rt.getEndTime()) );

			}

		}
		// Simple way to separate listitems
		v.setMinimumHeight(60);
		return v;

	}

}
