package org.renvivel.ohs.core.utilities;

import java.util.ArrayList;

/**
 * Something that runs a job and tells its JobListeners of the job's events.
 */
public interface JobEventGeneratorInterface {

    /** Adds a listener to the job's events. */
    public void addJobListener(JobListener listener);

    /** Removes a listener from the job's events. */
    public void removeJobListener(JobListener listener);

    /** The listeners to the job's events. */
    public ArrayList getJobListeners();

    /** Tells the listeners that the job has started. */
    public void fireOnStarted();

    /** Tells the listeners that the job has finished. */
    public void fireOnFinished();

    /** Tells the listeners that the job was canceled. */
    public void fireOnCanceled();

    /** Hands a message of the job to the listeners. */
    public void fireOnMessage(String message);

    /** Tells the listeners that the job failed. */
    public void fireOnException(Exception exception);

    /** Tells the listeners of the job's progress. */
    public void fireOnProgress(int toProcess, int processed);

    /** Tells the listeners that the job ran out of memory. */
    public void fireOnOutOfMemory(OutOfMemoryError error);
}
