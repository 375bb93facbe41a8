package org.renvivel.util.stream;

import org.apache.log4j.Logger;

/**
 * <p>A routing task that forwards all messages it receives to its
 * sibling task in the containing module, rather than to a next
 * task.</p>
 *
 * <p>It is typically used in a module with two tasks: one for
 * "forward" traffic, and one for "return" traffic, so that messages
 * put to this task cross over to the other direction.</p>
 *
 * <p>This task does not hold messages; {@link #get()} and
 * {@link #get(long)} always return <code>null</code>.</p>
 */
public class CrossOverTask extends RoutingTask
{
        /**
         * Logger for this class
         */
        static final Logger logger = Logger.getLogger(CrossOverTask.class);

        /**
         * Name of the class, used for logging.
         */
        private static final String classLogName = "CrossOverTask";

        /**
         * Creates a task
         */
        public CrossOverTask()
        {
                // With no name given, the class log name is also the task name, so unnamed
                // instances all log under the same task name.
                super(classLogName);
                final String methodLogName =
                        classLogName + "::" + classLogName + "() [for task "  +
                        classLogName + "]";
                logger.trace(methodLogName);
        }

        /**
         * Creates a named task
         */
        public CrossOverTask(final String taskName)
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
        public final Message get()
        {
                final String methodLogName =
                        classLogName + "::get() [for task "  + getTaskName() +
                        "]";
                logger.trace(methodLogName);

                return null;
        }

        /**
         * Does <b>not</b> perform any operations, returning
         * <code>null</code> immediately.
         */
        @Override
        public final Message get(final long timeoutSecs)
        {
                final String methodLogName =
                        classLogName + "::get(long) [for task "  +
                        getTaskName() + "]";
                logger.trace(methodLogName);

                return null;
        }

        /**
         * Forwards all messages it receives to its sibling task,
         * delegating to {@link #putNext(Message)}.
         *
         * @see #getContainingModule()
         * @see #putNext(Message)
         */
        @Override
        public final void put(final Message message)
        {
                final String methodLogName =
                        classLogName + "::put() [for task " + getTaskName() +
                        "]";
                logger.trace(methodLogName);

                // There is no next task here. Every message goes straight on through putNext to
                // the sibling task and is never kept by this task.
                putNext(message);
        }

        /**
         * Forwards all messages it receives to its sibling task in the
         * containing module.  Note, this method is used by
         * {@link #put(Message)} to route all messages to the sibling
         * task.
         *
         * @see #getContainingModule()
         */
        @Override
        public final void putNext(final Message message)
        {
                final String methodLogName =
                        classLogName + "::putNext() [for task "  +
                        getTaskName() + "]";
                logger.trace(methodLogName);

                // The message is forwarded on the caller's thread. Whatever the sibling's put
                // does, such as blocking, queueing or throwing, happens before this call returns.
                logger.debug(methodLogName +
                             " - forwarding message to sibling task.");

                // This calls put on the sibling, not putNext, so the sibling handles the message
                // as fresh input. That fresh input is what turns forward traffic into return
                // traffic. The containing module must be set and must give a sibling for this
                // task, or this line fails.
                getContainingModule().getSiblingTask(this).put(message);
        }

}
