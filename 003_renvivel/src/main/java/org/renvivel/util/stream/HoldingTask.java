package org.renvivel.util.stream;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * <p>A routing task which keeps all messages it receives in a queue
 * until they are retrieved with {@link #get()} or
 * {@link #get(long)}.</p>
 */
public class HoldingTask extends RoutingTask
{
        /**
         * Logger for this class
         */
        static final Logger logger = Logger.getLogger(HoldingTask.class);

        /**
         * Name of the class, used for logging.
         */
        private static final String classLogName = "HoldingTask";

        /**
         * <p>The queue holding incoming messages.</p>
         */
        private final LinkedBlockingQueue<Message> msgQueue =
                new LinkedBlockingQueue<Message>();

        /**
         * Creates a task
         */
        public HoldingTask()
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
        public HoldingTask(final String taskName)
        {
                super(taskName);

                final String methodLogName =
                        classLogName + "::" + classLogName + "(String) [for task " +
                        taskName + "]";
                logger.trace(methodLogName);
        }

        /**
         * <p>Retrieves the first message added to the message queue,
         * deleting it from the queue (ie, FIFO), waiting as long as
         * necessary.</p>
         *
         * <p>This method calls {@link #get(long)} with a timeout of 0.</p>
         */
        @Override
        public final Message get()
        {
                final String methodLogName =
                        classLogName + "::get() [for task " + getTaskName() + "]";
                logger.trace(methodLogName);

                return get(0);
        }

        /**
         * <p>Retrieves the first message added to the message queue
         * within the given number of seconds, deleting it from the
         * queue (ie, FIFO). A timeout of 0 waits without limit.</p>
         *
         * <p>If the queue does not receive any message within the
         * given timeout, or the wait is interrupted, <code>null</code>
         * is returned.</p>
         */
        @Override
        public final Message get(final long timeoutSecs)
        {
                final String methodLogName =
                        classLogName + "::get(long) [for task "  +
                        getTaskName() + "]";
                logger.trace(methodLogName);

                Message message = null;

                try {
                        // 0 means wait forever, so a caller cannot ask for a non-blocking check
                        // with 0. A negative timeout goes to poll and returns at once with null if
                        // the queue is empty.
                        if (timeoutSecs == 0L) {
                                // Unlimited wait
                                message = msgQueue.take();
                        } else {
                                // The timeout is always taken in whole seconds. For example,
                                // get(3) waits at most 3 seconds.
                                message = msgQueue.poll(timeoutSecs,
                                                        TimeUnit.SECONDS);
                        }
                } catch (final InterruptedException ie) {
                        logger.debug(methodLogName +
                                     " - interrupt received whilst waiting" +
                                     " for message.");
                        // The interrupt status is restored so that callers further up can still
                        // see the interrupt. In this case null is returned, the same as a timeout.
                        Thread.currentThread().interrupt();
                }

                // Null means a timeout or an interrupt. It never means a queued null, because the
                // queue cannot hold null.
                if (message == null)
                        logger.debug(methodLogName +
                                     " - no message retrieved.");
                else
                        logger.debug(methodLogName + " - message retrieved.");

                return message;
        }

        /**
         * <p>Adds the given message to the holding queue.</p>
         */
        @Override
        public final void put(final Message message)
        {
                final String methodLogName =
                        classLogName + "::put() [for task "  +
                        getTaskName() + "]";
                // Thread.interrupted clears the flag. Otherwise a thread that is already
                // interrupted would make queue.put throw before trying to add the message.
                logger.trace(methodLogName);

                // Take a note of any interrupt signal received
                boolean interruptDetected = Thread.interrupted();

                // Loop to ensure the message is placed on the queue
                while (true) {
                        try {
                                // The queue has no capacity bound, so this does not wait for
                                // space. A null message throws NullPointerException here and is
                                // not caught by this loop.
                                msgQueue.put(message);
                                logger.debug(methodLogName +
                                             " - added message to queue.");

                                // If an interrupt was received, renew it
                                if (interruptDetected)
                                        Thread.currentThread().interrupt();

                                break;
                        } catch (final InterruptedException ie) {
                                logger.debug(
                                        methodLogName +
                                        " - interrupt received whilst waiting" +
                                        " to queue a message.");
                                // The interrupt is remembered and the loop tries again, so the
                                // message is always queued before put returns.
                                interruptDetected = true;
                        }
                }
        }

        /**
         * Adds the message to the holding queue, delegating to {@link
         * #put(Message)}
         *
         * @see #put(Message)
         */
        @Override
        public final void putNext(final Message message)
        {
                final String methodLogName =
                        classLogName + "::putNext() [for task " +
                        getTaskName() + "]";
                logger.trace(methodLogName);

                logger.debug(methodLogName + " - delegating to put().");
                // A holding task forwards nothing. putNext queues the message locally just as put
                // does.
                put(message);
        }

}
