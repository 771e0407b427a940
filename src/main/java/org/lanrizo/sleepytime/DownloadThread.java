/*
 * Background thread that walks a sound collection and downloads each enabled sound not yet stored,
 * reporting progress into a DownLoaderModel whose listener updates the UI. start() marks the model
 * RUNNING before the thread runs, kill() raises a flag the loop checks before each file, and the
 * finally block marks the model FINISHED even after an exception.
 */
package org.lanrizo.sleepytime;

import android.util.Log;

import org.lanrizo.sleepytime.sounds.SoundCollection;
import org.lanrizo.sleepytime.sounds.SoundFile;
import org.lanrizo.sleepytime.sounds.SoundManager;

public class DownloadThread  extends Thread {
	private static final String TAG = DownloadThread.class.getSimpleName();
	private final DownLoaderModel dlModel;
	private final SoundCollection sounds;
	/**
	 * Volatile so a kill() from another thread is seen, but it is only checked between files.
	 */
	private volatile boolean blKill;

	public DownloadThread(DownLoaderModel dm, SoundCollection s) {

		this.dlModel = dm;
		this.sounds = s;

		this.blKill = false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#start()
	 */
	public void start() {

		//in starting, set the state
		this.dlModel.setState(DownLoaderModel.State.RUNNING, "", 0L, 0, DownLoaderModel.DownloadType.MULTIPLE_FILE);

		super.start();
	}

	public void kill() {

		this.blKill = true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {

		SoundManager soundManager = new SoundManager();
		long bytes = 0L;

		try { 

			if (this.sounds != null) {
				
				SoundFile[] sf = this.sounds.getSounds();
				
				for (int i = 0; i < sf.length; i++) {
					
					if (this.blKill) {
						
						//if we were killed, set the state to finished
						this.dlModel.setState(DownLoaderModel.State.FINISHED, "", 0L, 0, DownLoaderModel.DownloadType.MULTIPLE_FILE);
						return;
					}
					
					SoundFile s = sf[i];
					
					// Short-circuit order means downloadSound runs only when storage is ready and
					// the file is absent.
					if (s != null && s.isEnabled() && soundManager.isStorageReady() && !soundManager.isFileDownloaded(s)
							&& soundManager.downloadSound(s)) {
						
						//if we had success, increase the bytes downloaded
						if (this.dlModel != null) {
							
							// Each file gives two updates, before and after adding its bytes;
							// files of 100 and 200 bytes give bytes/current 0/0, 100/1, 100/1,
							// 300/2.
							this.dlModel.setState(DownLoaderModel.State.RUNNING, s.getName(), bytes, i, DownLoaderModel.DownloadType.MULTIPLE_FILE);
						}
						
						bytes += s.getAmountDownloaded();
						
						if (this.dlModel != null) {
							
							this.dlModel.setState(DownLoaderModel.State.RUNNING, s.getName(), bytes, i+1, DownLoaderModel.DownloadType.MULTIPLE_FILE);
						}
					}
				}
			}

		} catch (Exception e) {

			Log.w(TAG, "Download failed: " + e.getLocalizedMessage());
			e.printStackTrace();
		} finally {

			soundManager.close();

			this.dlModel.setState(DownLoaderModel.State.FINISHED, "", 0L, 0, DownLoaderModel.DownloadType.MULTIPLE_FILE);
		}
	}

}
