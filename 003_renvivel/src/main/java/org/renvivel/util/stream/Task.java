package org.renvivel.util.stream;

/**
 * A component of a processing stream (see {@link Stream}): it receives
 * {@link Message}s through {@link #put(Message)} and hands them on to the
 * next task of its pipeline through {@link #putNext(Message)}.
 * <p>
 * Active tasks ({@link ProcessingTask}) run their own threads; routing tasks
 * ({@link RoutingTask}) act on the caller's thread.
 */
public interface Task
{
    /** Starts the task. */
    void open();

    /** @return true if the task is open. */
    boolean isOpen();

    /** Stops the task. */
    void close();

    /** Closes and opens the task again. */
    void restart();

    /** @return the next message held by this task, waiting as long as needed, or null. */
    Message get();

    /**
     * @param blockPeriod the number of seconds to wait for a message, 0 to wait without limit
     * @return the next message held by this task, or null.
     */
    Message get(long blockPeriod);

    /** Gives a message to this task. */
    void put(Message message);

    /** Hands a message on to the next task of the pipeline. */
    void putNext(Message message);

    /** @return the name of this task. */
    String getTaskName();

    /** @return the next task of the pipeline, or null. */
    Task getNextTask();

    /**
     * Sets the next task of the pipeline; the task must be closed.
     * @return the next task set before, or null.
     */
    Task setNextTask(Task nextTask);

    /** @return the module holding this task, or null. */
    Module getContainingModule();

    /**
     * Sets the module holding this task; the task must be closed.
     * @return the module set before, or null.
     */
    Module setContainingModule(Module containingModule);
}
