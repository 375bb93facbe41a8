package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * <p>A routing task that merely forwards all messages it receives to
 * the next task.</p>
 */
public class PassThroughTask extends RoutingTask
{
    /**
     * Logger for this class
     */
    static final Logger logger = Logger.getLogger(PassThroughTask.class);

    /**
     * Name of the class, used for logging.
     */
    private static final String classLogName = "PassThroughTask";

    /**
     * Creates a task
     */
    public PassThroughTask()
    {
        // With no name given, the class log name is also the task name.
        super(classLogName);
        final String methodLogName =
                classLogName + "::" + classLogName + "() [for task " +
                classLogName + "]";
        logger.trace(methodLogName);
    }

    /**
     * Creates a named task
     */
    public PassThroughTask(final String taskName)
    {
        super(taskName);
        final String methodLogName =
                classLogName + "::" + classLogName + "(String) [for task " +
                taskName + "]";
        logger.trace(methodLogName);
    }

    /*
     * Routing task interface implementation
     * `````````````````````````````````````
     */

    /**
     * Does <b>not</b> perform any operations, returning
     * <code>null</code> immediately.
     */
    @Override
    public final Message get() {
        final String methodLogName = classLogName + "::get() [for task " + getTaskName() + "]";
        logger.trace(methodLogName);

        return null;
    }

    /**
     * Does <b>not</b> perform any operations, returning
     * <code>null</code> immediately.
     */
    @Override
    public final Message get(final long timeoutSecs) {
        final String methodLogName = classLogName + "::get(long) [for task " + getTaskName() + "]";
        logger.trace(methodLogName);

        return null;
    }

    /**
     * Forwards all messages it receives to the next task, delegating
     * to {@link #putNext(Message)}.
     *
     * @see #putNext(Message)
     */
    @Override
    public final void put(final Message message) {
        final String methodLogName = classLogName + "::put() [for task " + getTaskName() + "]";
        logger.trace(methodLogName);

        // Put and putNext do the same thing here. Input always leaves at once through the next
        // task.
        putNext(message);
    }

    /**
     * Forwards all messages it receives to the next task.
     */
    @Override
    public final void putNext(final Message message) {
        final String methodLogName =
                classLogName + "::putNext() [for task " + getTaskName() + "]";
        logger.trace(methodLogName);

        logger.debug(methodLogName + " - forwarding message to next task.");
        // The next task must be set. The message is handed on synchronously on the caller's
        // thread, so the caller waits for the next task's put.
        getNextTask().put(message);
    }
}
