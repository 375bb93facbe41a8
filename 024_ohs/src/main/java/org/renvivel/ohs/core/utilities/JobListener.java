package org.renvivel.ohs.core.utilities;

/**
 * Listener to the events of a job running in the background (e.g. an automatic save): it is
 * told when the job starts, finishes or is canceled, of its messages, errors and progress.
 */
public interface JobListener {

    /** The job has started. */
    public void onStarted();

    /** The job has finished. */
    public void onFinished();

    /** The job was canceled. */
    public void onCanceled();

    /** The job reports a message. */
    public void onMessage(String message);

    /** The job failed with the given exception. */
    public void onException(Exception exception);

    /** The job ran out of memory. */
    public void onOutOfMemory(OutOfMemoryError error);

    /**
     * The job's progress.
     * @param toProcess the number of items to process.
     * @param processed the number of items processed so far.
     */
    public void onProgress(int toProcess, int processed);
}
