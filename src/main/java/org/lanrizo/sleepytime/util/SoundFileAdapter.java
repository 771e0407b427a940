package org.lanrizo.sleepytime.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanrizo.sleepytime.R;
import org.lanrizo.sleepytime.sounds.SoundFile;
import org.lanrizo.sleepytime.sounds.SoundManager;

/**
 * Drop-down adapter that marks each sound as downloaded, enabled but not downloaded, or not
 * enabled, with a matching icon.
 */
public class SoundFileAdapter extends ArrayAdapter<SoundFile> {
	private static final String TAG = SoundFileAdapter.class.getSimpleName();
	private List<SoundFile> soundFiles;
	private int intResourceId = -1;
	private Context context;

	public SoundFileAdapter(Context context, int textViewResourceId,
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
			// Inflated only when there is no recycled row. This needs setDropDownViewResource to
			// have been called first.
			v = vi.inflate(intResourceId, null);
		}

		/**
		 * Recall that the variable position is sent in as an argument to this
		 * method. The variable simply refers to the position of the current
		 * object on the list. (The ArrayAdapter iterates through the list we
		 * sent it) Therefore, position refers to the current SoundFile object.
		 */

		SoundManager soundManager =  new SoundManager();

		try{
			SoundFile sf = soundFiles.get(position);
	
			if (sf != null) {
	
				((TextView) v.findViewById(R.id.txtName)).setText(""
						+ sf.getName());
	
	
				// Only an enabled, downloaded file counts as downloaded. A downloaded but disabled
				// file falls through to "not enabled".
				if(soundManager.isFileDownloaded(sf)&&sf.isEnabled()){
					((TextView) v.findViewById(R.id.txtState)).setText(context.getString(R.string.sndDownloaded));
					((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.local);
				}else{
					if(sf.isEnabled()){
						((TextView) v.findViewById(R.id.txtState)).setText(context.getString(R.string.sndNotDownloaded));
						((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.blank);
					}else{
						((TextView) v.findViewById(R.id.txtState)).setText(context.getString(R.string.sndNotEnabled));
						((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.notavail);
	
					}
				}
	
	
			}
	
			// Simple way to separate listitems
			v.setMinimumHeight(60);
		}catch(Exception e){
			// Failures are only logged. The row is still returned and may keep a recycled row's
			// content.
			Log.w(TAG,"getDropDownView: "+e.getLocalizedMessage());
		}finally{
			soundManager.close();
		}
		return v;

	}

}
