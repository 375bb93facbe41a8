/*
 * Stream is a stack of modules whose tasks are chained into two pipelines as each module is
 * pushed. put feeds the last-pushed downstream task. Messages flow down to the first-pushed
 * module, cross over, and climb back up to the last-pushed upstream task, which get reads. Pushing
 * is only allowed while the stream is closed. open starts the modules from the bottom up and close
 * stops them from the top down. The lock guards the module list, the two top pointers and the open
 * flag. put and get take it only long enough to read a pointer.
 */
package org.renvivel.util.stream;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A portable event-stream processor: a stack of {@link Module}s.
 * <p>
 * Messages given to the stream with {@link #put(Message)} enter the
 * downstream task of the top-most module that has one and travel down the
 * downstream tasks, pushed later to pushed earlier. The bottom module
 * (normally holding a {@link CrossOverTask}) turns them into the upstream
 * pipeline, which travels back up through the upstream tasks, pushed earlier
 * to pushed later; the top-most upstream task (normally a {@link HoldingTask})
 * keeps them for {@link #get()}.
 * <p>
 * Modules are linked as they are pushed, so a stream is built closed and
 * then opened with {@link #open()}.
 */
public class Stream
{
    /** Logger for this class. */
    static final Logger logger = Logger.getLogger(Stream.class);

    /** Name of the class, used for logging. */
    private static final String classLogName = "Stream";

    /** The modules, the first pushed first. */
    private final List<Module> modules = new ArrayList<Module>();

    /** The downstream task of the top-most module that has one, or null. */
    private Task topDownstreamTask = null;

    /** The upstream task of the top-most module that has one, or null. */
    private Task topUpstreamTask = null;

    /** true while the stream is open. */
    private boolean open = false;

    /**
     * Pushes a module on top of the stream, linking its tasks to the
     * pipelines. The stream must be closed.
     *
     * @param module the module to push
     * @exception NullPointerException if module is null
     * @exception IllegalStateException if the stream is open
     */
    public synchronized void push(final Module module)
    {
        final String methodLogName = classLogName + "::push()";
        logger.trace(methodLogName);

        if (module == null) {
            final String message = methodLogName + " - module must not be null.";
            logger.fatal(message);
            throw new NullPointerException(message);
        }
        // Pushing relinks tasks with setNextTask, which the Task contract allows only on closed
        // tasks.
        if (open) {
            final String message = methodLogName + " - stream must be closed to push a module.";
            logger.fatal(message);
            throw new IllegalStateException(message);
        }

        final Task down = module.getDownstreamTask();
        if (down != null) {
            // The new downstream task points at the previous top and becomes the top itself. After
            // pushing A, B and C, the chain runs C to B to A, and put enters at C. The first
            // pushed downstream task gets null as its next task.
            down.setNextTask(topDownstreamTask);
            topDownstreamTask = down;
        }
        final Task up = module.getUpstreamTask();
        if (up != null) {
            // The link runs the other way here: the previous top now points at the new task. After
            // A, B and C, messages climb A to B to C, and get reads from C. The new task's own
            // next task is left as it was.
            if (topUpstreamTask != null) {
                topUpstreamTask.setNextTask(up);
            }
            topUpstreamTask = up;
        }
        modules.add(module);
        logger.debug(methodLogName + " - module pushed [" + modules.size() + " in stream].");
    }

    /**
     * Opens all modules, the bottom one first, so that each task can take
     * messages before the tasks above it start sending.
     */
    public synchronized void open()
    {
        final String methodLogName = classLogName + "::open()";
        logger.trace(methodLogName);

        // Index 0 is the first module pushed, which is the bottom. Opening from there means every
        // receiver is running before the tasks above it start sending.
        for (int i = 0; i < modules.size(); i++) {
            modules.get(i).open();
        }
        open = true;
        logger.debug(methodLogName + " - stream open.");
    }

    /** @return true if the stream is open. */
    public synchronized boolean isOpen()
    {
        return open;
    }

    /** Closes all modules, the top one first. */
    public synchronized void close()
    {
        final String methodLogName = classLogName + "::close()";
        logger.trace(methodLogName);

        // Going from the last index down stops the modules that feed messages before the modules
        // they feed.
        for (int i = modules.size() - 1; i >= 0; i--) {
            modules.get(i).close();
        }
        open = false;
        logger.debug(methodLogName + " - stream closed.");
    }

    /**
     * Gives a message to the stream: it enters the top-most downstream task.
     *
     * @param message the message
     * @exception IllegalStateException if no module has a downstream task
     */
    public void put(final Message message)
    {
        final String methodLogName = classLogName + "::put()";
        logger.trace(methodLogName);

        final Task top;
        // Only the pointer read is locked. The task's put runs outside the monitor, so a task that
        // blocks cannot lock out push, open, close or get.
        synchronized (this) {
            top = topDownstreamTask;
        }
        if (top == null) {
            final String text = methodLogName + " - the stream has no downstream task.";
            logger.fatal(text);
            throw new IllegalStateException(text);
        }
        top.put(message);
    }

    /**
     * Retrieves the next message that came up the stream, waiting as long as
     * necessary.
     *
     * @return the message, or null if the wait was interrupted
     */
    public Message get()
    {
        // 0 is the Task contract's value for waiting without limit.
        return get(0);
    }

    /**
     * Retrieves the next message that came up the stream.
     *
     * @param blockPeriod seconds to wait for a message, 0 to wait without limit
     * @return the message, or null if none came in time
     * @exception IllegalStateException if no module has an upstream task
     */
    public Message get(final long blockPeriod)
    {
        final String methodLogName = classLogName + "::get()";
        logger.trace(methodLogName);

        final Task top;
        synchronized (this) {
            top = topUpstreamTask;
        }
        // This covers a stream with no modules and one whose modules have only downstream tasks.
        if (top == null) {
            final String text = methodLogName + " - the stream has no upstream task.";
            logger.fatal(text);
            throw new IllegalStateException(text);
        }
        return top.get(blockPeriod);
    }
}
