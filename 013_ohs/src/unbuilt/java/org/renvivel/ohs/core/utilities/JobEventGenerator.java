package org.renvivel.ohs.core.utilities;

import java.util.ArrayList;

/**
 * The JobEventGenerator implementation
 */
public class JobEventGenerator implements JobEventGeneratorInterface {

	/**
	 * Line separator
	 */
	protected static String NEW_LINE = System.getProperty("line.separator");
	/**
	 * The list of added JobListener
	 */
	protected ArrayList mJobListenerList = null;
	
	/**
	 * @see JobEventGeneratorInterface
	 */
        public void addJobListener(JobListener jobListener) {
		// Duplicates are kept, so a listener added twice is notified twice. Null is not rejected
		// here.
		getJobListeners().add(jobListener);
    }
	/**
	 * @see JobEventGeneratorInterface
	 */
    public void removeJobListener(JobListener jobListener) {
		// remove takes out only the first occurrence.
		if (jobListener != null)
        	getJobListeners().remove(jobListener);
    }
    /**
	 * @see JobEventGeneratorInterface
	 */
    public ArrayList getJobListeners() {
		// Created on first use, so the list is never null when returned.
		if (mJobListenerList == null)
			mJobListenerList = new ArrayList();
        return mJobListenerList;
    }
    
	/**
	 * @see JobEventGeneratorInterface
	 * Calls onStarted() on each of the listeners.
	 */
    public void fireOnStarted() {
		// Iterates from the end so that a listener removing itself during its callback does not
		// cause another listener to be skipped. Listeners are therefore notified in the reverse of
		// the order in which they were added.
		for (int i = getJobListeners().size() -1; i >=0; i--) {
            ((JobListener)getJobListeners().get(i)).onStarted();
		}
    }
    
	/**
	 * @see JobEventGeneratorInterface
	 * Calls onFinished() on each of the listeners.
	 */
    public void fireOnFinished() {
		for (int i = getJobListeners().size() -1; i >=0; i--) {
            ((JobListener)getJobListeners().get(i)).onFinished();
		}
    }
    
	/**
	 * @see JobEventGeneratorInterface
	 * Calls onCanceled() on each of the listeners.
	 */
    public void fireOnCanceled() {
		for (int i = getJobListeners().size() -1; i >=0; i--) {
            ((JobListener)getJobListeners().get(i)).onCanceled();
		}	
    }
    
	/**
	 * @see JobEventGeneratorInterface
	 * Calls onMessage(..) on each of the listeners.
	 */
    public void fireOnMessage(String message) {
		for (int i = getJobListeners().size() -1; i >=0; i--) {
            ((JobListener)getJobListeners().get(i)).onMessage(message);
		}
    }
    
	/**
	 * @see JobEventGeneratorInterface
	 * Calls onException(..) on each of the listeners.
	 */
    public void fireOnException(Exception exception) {
		for (int i = getJobListeners().size() -1; i >=0; i--) {
            ((JobListener)getJobListeners().get(i)).onException(exception);
		}
    }
    
	/**
	 * @see JobEventGeneratorInterface
	 * Calls onProgress(..) on each of the listeners.
	 */
    public void fireOnProgress(int toProcess, int processed) {
		for (int i = getJobListeners().size() -1; i >=0; i--) {
            ((JobListener)getJobListeners().get(i)).onProgress(toProcess, processed);
		}
    }
    
	/**
	 * @see JobEventGeneratorInterface
	 * Calls onOutOfMemory(..) on each of the listeners.
	 */
    public void fireOnOutOfMemory(OutOfMemoryError error) {
		for (int i = getJobListeners().size() -1; i >=0; i--) {
            ((JobListener)getJobListeners().get(i)).onOutOfMemory(error);
		}
    }
}
