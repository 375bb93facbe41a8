/*
 * A Module pairs one downstream and one upstream task, and either may be null. It links both tasks
 * back to itself so that each can reach its sibling. Stream calls open bottom module first and
 * close top module first. Inside a module, the upstream task opens before the downstream one and
 * closes after it, so the receiving side is up for as long as the sending side runs.
 */
package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * One layer of a {@link Stream}: a pair of tasks, one on the downstream
 * pipeline (messages going down from the top of the stream) and one on the
 * upstream pipeline (messages coming back up to the top). Either may be null,
 * in which case the layer adds nothing to that pipeline.
 * <p>
 * The two tasks of a module are siblings: a {@link CrossOverTask} hands its
 * messages to its sibling, turning the downstream flow into the upstream one.
 */
public class Module
{
    /** Logger for this class. */
    static final Logger logger = Logger.getLogger(Module.class);

    /** Name of the class, used for logging. */
    private static final String classLogName = "Module";

    /** The task on the downstream pipeline, or null. */
    private final Task downstreamTask;

    /** The task on the upstream pipeline, or null. */
    private final Task upstreamTask;

    /**
     * Creates a module of the two given tasks and makes itself their
     * containing module.
     *
     * @param downstreamTask the task on the downstream pipeline, or null
     * @param upstreamTask the task on the upstream pipeline, or null
     */
    public Module(final Task downstreamTask, final Task upstreamTask)
    {
        final String methodLogName = classLogName + "::" + classLogName + "()";
        logger.trace(methodLogName);

        this.downstreamTask = downstreamTask;
        this.upstreamTask = upstreamTask;
        // This back-link is what lets a task find its module and, through getSiblingTask, the task
        // it hands messages across to. The Task contract expects the task to be closed when this
        // is set.
        if (downstreamTask != null) {
            downstreamTask.setContainingModule(this);
        }
        if (upstreamTask != null) {
            upstreamTask.setContainingModule(this);
        }
    }

    /** @return the task on the downstream pipeline, or null. */
    public final Task getDownstreamTask()
    {
        return downstreamTask;
    }

    /** @return the task on the upstream pipeline, or null. */
    public final Task getUpstreamTask()
    {
        return upstreamTask;
    }

    /**
     * Returns the other task of this module.
     *
     * @param task one of the tasks of this module
     * @return the other task of this module (null if it has none)
     * @exception IllegalArgumentException if the task is not in this module
     */
    public final Task getSiblingTask(final Task task)
    {
        final String methodLogName = classLogName + "::getSiblingTask()";
        logger.trace(methodLogName);

        // Tasks are compared by identity. The null check keeps a null argument from matching an
        // empty slot, so null is always rejected. If both slots hold the same object, that object
        // is returned as its own sibling.
        if (task != null && task == downstreamTask) {
            return upstreamTask;
        } else if (task != null && task == upstreamTask) {
            return downstreamTask;
        }
        // Reached only for a task that belongs to neither slot. The message is logged as fatal
        // before the exception is thrown.
        final String message = methodLogName + " - task is not part of this module.";
        logger.fatal(message);
        throw new IllegalArgumentException(message);
    }

    /** Opens the tasks of this module, the upstream one first. */
    public void open()
    {
        logger.trace(classLogName + "::open()");
        // The upstream task is opened first so it is already running when the downstream task
        // starts and can hand messages across to it.
        if (upstreamTask != null) {
            upstreamTask.open();
        }
        if (downstreamTask != null) {
            downstreamTask.open();
        }
    }

    /** Closes the tasks of this module, the downstream one first. */
    public void close()
    {
        logger.trace(classLogName + "::close()");
        // The downstream task is stopped first, so nothing new is sent across before the upstream
        // task closes. This is the reverse of open.
        if (downstreamTask != null) {
            downstreamTask.close();
        }
        if (upstreamTask != null) {
            upstreamTask.close();
        }
    }
}
