package org.lanrizo.sleepytime;

/**
 * Called on the thread that changed the model, after the model lock is released.
 */
public interface DownLoaderModelListener {

	/**
	 * invoked when the model has been changed
	 * 
	 * @param modelDownLoader model that was changed
	 */
	public void downLoaderModelChanged(DownLoaderModel modelDownLoader);
}
