/*
 * Runs one sound download on a background thread and reports progress through a shared
 * DownLoaderModel. start marks the model RUNNING, then run checks storage and whether the file
 * already exists, downloads if needed, and sets FINISHED or FAILED. Each run creates its own
 * SoundManager and closes it in finally.
 */
package org.lanrizo.sleepytime;

import android.util.Log;

import org.lanrizo.sleepytime.sounds.SoundFile;
import org.lanrizo.sleepytime.sounds.SoundManager;

public class SingleDownloadThread extends Thread {
    private static final String TAG = SingleDownloadThread.class.getSimpleName();
    private final DownLoaderModel dlModel;
    private final SoundFile sound;

    public SingleDownloadThread(DownLoaderModel dm, SoundFile s) {
        dlModel = dm;
        sound = s;

    }

    @Override
    public void start() {
        // Set before super.start, so observers already see RUNNING when start returns, before run
        // begins.
        dlModel.setState(DownLoaderModel.State.RUNNING, "", 0, 0, DownLoaderModel.DownloadType.SINGLE_FILE);
        super.start();
    }

    @Override
    public void run() {
        SoundManager soundManager = new SoundManager();
        try {
            if (sound != null) {
                if (soundManager.isStorageReady()) {
                    if (!soundManager.isFileDownloaded(sound)) {
                        // This second RUNNING update adds the sound's name, only once a download
                        // will really happen.
                        dlModel.setState(DownLoaderModel.State.RUNNING, sound.getName(), 0, 0, DownLoaderModel.DownloadType.SINGLE_FILE);
                        if (soundManager.downloadSound(sound)) {
                            if (dlModel != null) {
                                dlModel.setState(DownLoaderModel.State.FINISHED, "", 0, 0, DownLoaderModel.DownloadType.SINGLE_FILE);
                            }
                        } else {
                            dlModel.setState(DownLoaderModel.State.FAILED, sound.getName(), 0, 0, DownLoaderModel.DownloadType.SINGLE_FILE);
                        }
                    } else {
                        // A file already on storage counts as FINISHED with no download.
                        dlModel.setState(DownLoaderModel.State.FINISHED, "", 0, 0, DownLoaderModel.DownloadType.SINGLE_FILE);
                    }
                } else {
                    dlModel.setState(DownLoaderModel.State.FAILED, sound.getName(), 0, 0, DownLoaderModel.DownloadType.SINGLE_FILE);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Download failed: " + e.getLocalizedMessage());
            // Exceptions from any earlier step end here as FAILED with the sound's name.
            dlModel.setState(DownLoaderModel.State.FAILED, sound.getName(), 0, 0, DownLoaderModel.DownloadType.SINGLE_FILE);
        } finally {
            // Runs on every path, including after an exception.
            soundManager.close();
        }
    }
}
