package org.renvivel.ohs.core.utilities;

/**
 * @see JobListener JobListener Dummy interface: implements JobListener.
 */
public class JobAdaptor implements JobListener {
	
	/**
	 * @see JobListener
	 */
	public void onStarted() {
		//intentionally left empty
	}
	
	/**
	 * @see JobListener
	 */
	public void onFinished() {
		//intentionally left empty
	}
	
	/**
	 * @see JobListener
	 */
	public void onCanceled() {
		//intentionally left empty
	}
	
	/**
	 * @see JobListener
	 */
	public void onMessage(String message) {
		//intentionally left empty
	}
	
	/**
	 * @see JobListener
	 */
	public void onException(Exception exception) {
		//intentionally left empty
	}
	
	/**
	 * @see JobListener
	 */
	public void onOutOfMemory(OutOfMemoryError error) {
		//intentionally left empty
	}
	
	/**
	 * @see JobListener
	 */
	public void onProgress(int toProcess, int processed) {
		//intentionally left empty
	}
}
