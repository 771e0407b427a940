package org.lanrizo.sleepytime;

import java.io.Serializable;

/**
 * Model class for holding the state of the thread downloading the sound files from the
 * server.  It is a MVC (Model Class) and should trigger updates accordingly.
 *
 */
public class DownLoaderModel implements Serializable {
	
	/** Generated serialization ID */
	private static final long serialVersionUID = 3683849215808481279L;

	/**
	 * Enumerator for holding the current STATE of the Threaded Download Operation
	 *
	 */
	public enum State {
		
		NOT_STARTED,
		RUNNING,
		FINISHED,
		FAILED
	};
	
	/**
	 * Set on every accepted setState call. It is not compared when deciding whether a call changes
	 * anything.
	 */
	public enum DownloadType {
		
		SINGLE_FILE,
		MULTIPLE_FILE
	};
	
	private State state;
	private DownLoaderModelListener listener;
	private String strCurrentFile;
	private DownloadType dlType;
	private long downloaded;
	private int current;
	private boolean forcePlayAfterDownload;
	
	/**
	 * Default Constructor. 
	 */
	public DownLoaderModel() {
		
		// The file name starts as an empty string rather than null because setState calls
		// compareToIgnoreCase on the stored name.
		this.state = State.NOT_STARTED;
		this.dlType = DownloadType.SINGLE_FILE;
		this.strCurrentFile = "";
		this.downloaded = 0L;
		this.current = 0;
		this.forcePlayAfterDownload = false;
	}
	
	/**
	 * Sets the listener to receive change notifications from the model object.
	 * 
	 * @param listener
	 */
	public synchronized void setDownLoaderModelListener(DownLoaderModelListener listener) {
		
		this.listener = listener;
	}
	
	/**
	 * Sets the State of the attached Download Thread.  Sends Notification to the Listener
	 * of the change so that it can be reflected in the UI.
	 * 
	 * @param state - New State of the Thread
	 * @param file - file name currently being downloaded
	 * @param numbytes - bytes downloaded
	 * @param cur - current sound file number we are on
	 * @param dlType - download type, single file or multiple file
	 */
	public void setState(State state, String file, long numbytes, int cur, DownloadType dlType) {
		
		DownLoaderModelListener l = null;
		// Fields are written under the model lock. The listener reference is copied inside it, so
		// the callback runs after the lock is released and may call the synchronized getters.
		synchronized(this) {
			
			// A call whose state, file name (ignoring case), byte count and file number all match
			// is dropped with no notification, even if dlType differs. file must not be null here.
			if (this.state == state && this.strCurrentFile.compareToIgnoreCase(file) == 0
					&& numbytes == this.downloaded && this.current == cur) return;
			
			//set the new state
			this.state = state;
			this.strCurrentFile = file;
			this.downloaded = numbytes;
			l = this.listener;
			this.current = cur;
			this.dlType = dlType;
		}
		
		if (l != null) {
			
			//notify the listener so the UI can update
			l.downLoaderModelChanged(this);
		}
		
	}
	
	/**
	 * Simple accessor for returning the sound being downloaded.
	 * 
	 * @return the name of the sound clip being downloaded.
	 */
	public synchronized String getSong() {
		
		return this.strCurrentFile;
	}
	
	/**
	 * Simple accessor for returning the bytes downloaded.
	 * 
	 * @return the number of bytes downloaded
	 */
	public synchronized long getBytesDownloaded() {
		
		return this.downloaded;
	}
	
	/**
	 * Simple accessor for returning the current sound file # we are downloading
	 * 
	 * @return Current Sound File we are downloading
	 */
	public synchronized int getCurrent() {
		
		return this.current;
	}
	
	/**
	 * Simple accessor for returning the state of the download thread.
	 * 
	 * @return the state
	 */
	public synchronized State getState() {
		
		return this.state;
	}
	
	/**
	 * Returns the Type of Download currently being processed, either multiple files
	 * or a Single File.
	 * 
	 * @return
	 */
	public synchronized DownloadType getDownloadType() {
		
		return this.dlType;
	}

	public void setForcePlayAfterDownload(boolean forcePlayAfterDownload) {
		this.forcePlayAfterDownload = forcePlayAfterDownload;
	}

	public boolean isForcePlayAfterDownload() {
		return forcePlayAfterDownload;
	}
}
