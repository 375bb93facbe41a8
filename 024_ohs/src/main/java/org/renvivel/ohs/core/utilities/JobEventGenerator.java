package org.renvivel.ohs.core.utilities;

import java.util.ArrayList;

/**
 * Keeps a list of job listeners and dispatches job events to them.
 */
public class JobEventGenerator implements JobEventGeneratorInterface{

    /**
     * System independent line separator.
     */
    protected static String NEW_LINE = System.getProperty("line.separator");


    /** 
     * List of listeners to job events.
     */
    protected ArrayList mJobListenerList = null;

    /**
     * Adds the specified listener to receive job events.
     * @param listener the job listener to be added.
     */
    public void addJobListener(JobListener listener)
    {
        // Null is not rejected here, and the fire methods would then throw NullPointerException
        // when they reach it.
        getJobListeners().add(listener);
    }

    /**
     * Removes the specified listener from receiving job events.
     * @param listener the job listener to be removed.
     */
    public void removeJobListener(JobListener listener)
    {
        if (listener != null){
            getJobListeners().remove(listener);
        }
    }

    /**
     * Returns a reference to the current collection of listeners.
     * @return the reference to the Collection of listeners.
     */
    public ArrayList getJobListeners()
    {
        // Created lazily, so subclasses reading mJobListenerList directly may see null. Use this
        // getter instead.
        if (mJobListenerList == null){
            mJobListenerList = new ArrayList();
        }
        return mJobListenerList;
    }


    /**
     * Fires On started event.
     */
    public void fireOnStarted()
    {
        // Iterating from last to first means a listener can remove itself during dispatch without
        // another listener being skipped. Listeners added last are notified first.
        for (int i = getJobListeners().size() - 1; i >= 0; i--){
            ((JobListener) getJobListeners().get(i)).onStarted();
        }
    }

    /**
     * Fires On finished event.
     */
    public void fireOnFinished()
    {
        for (int i = getJobListeners().size() - 1; i >= 0; i--){
            ((JobListener) getJobListeners().get(i)).onFinished();
        }
    }

    /**
     * Fires On canceled event.
     */
    public void fireOnCanceled()
    {
        for (int i = getJobListeners().size() - 1; i >= 0; i--){
            ((JobListener) getJobListeners().get(i)).onCanceled();
        }
    }

    /**
     * Fires On message event.
     * @param message Message to be propagated to listeners.
     */
    public void fireOnMessage(String message)
    {
        for (int i = getJobListeners().size() - 1; i >= 0; i--){
            ((JobListener) getJobListeners().get(i)).onMessage(message);
        }
    }

    /**
     * Fires On exception event.
     * @param e Exception to be propagated to listeners.
     */
    public void fireOnException(Exception e)
    {
        // An exception thrown by a listener stops dispatch, and the remaining listeners are not
        // notified.
        for (int i = getJobListeners().size() - 1; i >= 0; i--){
            ((JobListener) getJobListeners().get(i)).onException(e);
        }
    }

    /**
     * Fires On operation progress event.
     * @param processed processed items (bytes or files).
     * @param total total items (bytes or files).
     */
    public void fireOnProgress(int processed, int total)
    {
        for (int i = getJobListeners().size() - 1; i >= 0; i--){
            ((JobListener) getJobListeners().get(i)).onProgress(processed, total);
        }
    }

    /**
     * Fires the Out of memory event.
     * @param oome the Out Of Memory error to be propagated to listeners.
     */
    public void fireOnOutOfMemory(OutOfMemoryError oome)
    {
        for (int i = getJobListeners().size() - 1; i >= 0; i--){
            ((JobListener) getJobListeners().get(i)).onOutOfMemory(oome);
        }
    }
}
