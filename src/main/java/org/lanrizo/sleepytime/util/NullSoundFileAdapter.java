package org.lanrizo.sleepytime.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanrizo.sleepytime.R;
import org.lanrizo.sleepytime.sounds.SoundFile;

/**
 * Drop-down adapter for sounds: every row shows the sound's name with the same "single sound"
 * message and the notavail icon, whatever the file's state.
 */
public class NullSoundFileAdapter extends ArrayAdapter<SoundFile> {

	private List<SoundFile> soundFiles;
	private int intResourceId = -1;
	private Context context;

	public NullSoundFileAdapter(Context context, int textViewResourceId,
			List<SoundFile> objects) {
		super(context, textViewResourceId, objects);
		this.soundFiles = objects;
		this.context=context;

	}

	/**
	 * This method should return the number of rows
	 */
	@Override
	public int getCount() {
		return soundFiles.size();
	}

	/**
	 * The layout id is kept here and used by getDropDownView itself. Until this is called it stays
	 * -1, which is not a valid layout to inflate.
	 */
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
			// Inflated only when there is no recycled row to reuse.
			v = vi.inflate(intResourceId, null);
		}

		/**
		 * Recall that the variable position is sent in as an argument to this
		 * method. The variable simply refers to the position of the current
		 * object on the list. (The ArrayAdapter iterates through the list we
		 * sent it) Therefore, position refers to the current SoundFile object.
		 */

		SoundFile sf = soundFiles.get(position);

		// Null entries keep whatever text the reused row already showed.
		if (sf != null) {

			((TextView) v.findViewById(R.id.txtName)).setText(""
					+ sf.getName());
			((TextView) v.findViewById(R.id.txtState)).setText(context.getString(R.string.msgSingleSound));
			((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.notavail);

		}
		// Simple way to separate listitems
		v.setMinimumHeight(60);
		return v;

	}

}
