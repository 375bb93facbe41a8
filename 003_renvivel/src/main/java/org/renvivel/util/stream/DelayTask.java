package org.renvivel.util.stream;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.DefaultDaemonThreadFactory;

/**
 * <p>A task which holds onto each message and only forwards it to the
 * next task after a delay has expired. The default delay is given in
 * its constructor.</p>
 */
public class DelayTask extends RoutingTask
{
        /**
         * Logger for this class
         */
        static final Logger logger = Logger.getLogger(DelayTask.class);

        /**
         * Name of the class, used for logging.
         */
        private static final String classLogName = "DelayTask";

        /**
         * <p>Executor shared by all delay tasks, running the delayed
         * forwarding on daemon threads.</p>
         */
        private static final ScheduledThreadPoolExecutor executor =
                new ScheduledThreadPoolExecutor(1, // Core pool size
                                                new DefaultDaemonThreadFactory());

        /**
         * The default delay time to wait before forwarding each
         * message.
         */
        private long delay;

        /**
         * The default delay unit, e.g. seconds, milliseconds, etc.
         */
        private TimeUnit unit;

        /**
         * <p>Creates a task that will hold messages for the given delay
         * (which must not be negative) in the given time unit.</p>
         *
         * @throws IllegalArgumentException
         *    If <code>delay</code> is negative.
         * @throws NullPointerException
         *    If <code>unit</code> is null.
         */
        public DelayTask(final long delay, final TimeUnit unit)
                throws IllegalArgumentException, NullPointerException
        {
                // With no name given, the class log name is also the task name, so unnamed delay
                // tasks share one name in the logs.
                super(classLogName);
                final String methodLogName =
                        classLogName + "::" + classLogName + "() [for task " +
                        classLogName + "]";
                logger.trace(methodLogName);

                // Unit is checked before delay, so a call with both a null unit and a negative
                // delay reports the null unit.
                if (unit == null) {
                        final String message =
                                methodLogName + " - unit must not be null.";
                        logger.fatal(message);
                        throw new NullPointerException(message);
                }

                if (delay < 0) {
                        final String message =
                                methodLogName + " - delay [" + delay +
                                "] must not be negative.";
                        logger.fatal(message);
                        throw new IllegalArgumentException(message);
                }

                // Both values are stored only after validation, so a failed constructor leaves
                // nothing half set.
                this.delay = delay;
                this.unit = unit;
        }

        /**
         * <p>Creates a named task that will hold messages for the given
         * delay in the given time unit. The delay may not be
         * negative.</p>
         *
         * @throws IllegalArgumentException
         *    If <code>delay</code> is negative.
         * @throws NullPointerException
         *    If <code>unit</code> is null.
         */
        public DelayTask(final String taskName,
                         final long delay,
                         final TimeUnit unit)
                throws IllegalArgumentException, NullPointerException
        {
                super(taskName);
                final String methodLogName =
                        classLogName + "::" + classLogName + "(String) [for task " +
                        taskName + "]";
                logger.trace(methodLogName);

                if (unit == null) {
                        final String message =
                                methodLogName + " - unit must not be null.";
                        logger.fatal(message);
                        throw new NullPointerException(message);
                }

                if (delay < 0) {
                        final String message =
                                methodLogName + " - delay [" + delay +
                                "] must not be negative.";
                        logger.fatal(message);
                        throw new IllegalArgumentException(message);
                }

                // Same rule as the unnamed constructor: the fields are only set once the unit is
                // known non-null and the delay is known non-negative.
                this.delay = delay;
                this.unit = unit;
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
         * Holds the message for this task's default delay and unit,
         * then forwards it to the next task.
         *
         * @see #put(Message, long, TimeUnit)
         */
        @Override
        public final synchronized void put(final Message message)
        {
                final String methodLogName =
                        classLogName + "::put(Message) [for task " +
                        getTaskName() + "]";
                logger.trace(methodLogName);

                // The default delay and unit are read inside this synchronized method. A
                // concurrent setDefaultDelay therefore cannot pair one call's delay with the other
                // call's unit. For example, 5 SECONDS will not become 5 MILLISECONDS halfway
                // through the change.
                put(message, delay, unit);
        }

        /**
         * <p>Schedules the message to be forwarded to the next task
         * after the given delay in the given time unit. This call
         * returns without waiting for the delay.</p>
         */
        public final void put(final Message message,
                              final long delay,
                              final TimeUnit timeUnit)
                throws IllegalArgumentException, NullPointerException
        {
                final String methodLogName =
                        classLogName + "::put(Message, long, TimeUnit) [for task " +
                        getTaskName() + "]";
                logger.trace(methodLogName);

                // These checks repeat the constructor rules, because callers may pass any delay
                // and unit here, not only the defaults. A delay of 0 is allowed and schedules the
                // forward to run as soon as the executor thread is free.
                if (timeUnit == null) {
                        final String logMessage =
                                methodLogName + " - unit must not be null.";
                        logger.fatal(logMessage);
                        throw new NullPointerException(logMessage);
                }

                if (delay < 0) {
                        final String logMessage =
                                methodLogName + " - delay [" + delay +
                                "] must not be negative.";
                        logger.fatal(logMessage);
                        throw new IllegalArgumentException(logMessage);
                }

                // The forwarder is built before scheduling, so a null message throws
                // NullPointerException here and nothing is scheduled. The executor has one shared
                // core thread for all delay tasks. As a result, forwards from every delay task run
                // one at a time, and a slow next task delays every other pending forward. The
                // returned future is dropped, so anything thrown by the next task during the
                // delayed forward stays in that future and does not reach this caller.
                executor.schedule(new MessageForwarder(message),
                                  delay,
                                  timeUnit);

                logger.debug(methodLogName +
                             " - scheduled message for forwarding in [" +
                             delay + "][" + timeUnit + "].");

                }

        /**
         * Forwards the message to the next task.
         *
         * @see #getNextTask()
         */
        @Override
        public final void putNext(final Message message)
        {
                final String methodLogName =
                        classLogName + "::putNext() [for task "  +
                        getTaskName() + "]";
                logger.trace(methodLogName);

                logger.debug(methodLogName +
                             " - forwarding message to next task.");

                // This runs on the executor's daemon thread, not the thread that called put. The
                // next task must cope with being called from that thread.
                getNextTask().put(message);
        }

        /*
         * Task-specific methods
         * `````````````````````
         */

         /**
          * <p>Returns the default delay, in the default unit, this task
          * should wait before forwarding a message.</p>
          */
         public final long getDefaultDelay()
         {
                 final String methodLogName =
                         classLogName + "::getDefaultDelay() [for task " +
                         getTaskName() + "]";
                 logger.trace(methodLogName);

                 return delay;
         }

         /**
          * <p>Returns the default unit of the delay this task should
          * wait before forwarding a message.</p>
          */
         public final TimeUnit getDefaultUnit()
         {
                 final String methodLogName =
                         classLogName + "::getDefaultUnit() [for task " +
                         getTaskName() + "]";
                 logger.trace(methodLogName);

                 return unit;
         }

         /**
          * <p>Sets the default delay this task should wait before
          * forwarding a message, and the time unit it should wait in.</p>
          */
         public final synchronized void setDefaultDelay(final long delay,
                                                        final TimeUnit timeUnit)
                 throws IllegalArgumentException, NullPointerException
         {
                 final String methodLogName =
                         classLogName + "::setDefaultDelay() [for task " +
                         getTaskName() + "]";
                 logger.trace(methodLogName);

                 // Unit is validated before delay, and both fields change together under the
                 // object lock. This matches the lock held by put(Message), so a put sees either
                 // the old pair or the new pair. Messages already scheduled keep the delay they
                 // were given.
                 if (timeUnit == null) {
                         final String message =
                                 methodLogName + " - unit must not be null.";
                         logger.fatal(message);
                         throw new NullPointerException(message);
                 }

                 if (delay < 0) {
                         final String message =
                                 methodLogName + " - delay [" + delay +
                                 "] must not be negative.";
                         logger.fatal(message);
                         throw new IllegalArgumentException(message);
                 }

                 this.delay = delay;
                 this.unit = timeUnit;
         }

         /*
          * Private classes
          * ```````````````
          */

         /**
         * <p>Class to forward messages to the next task.</p>
         */
        private class MessageForwarder implements Runnable
        {
                /**
                 * Name of the class, used for logging.
                 */
                private final String classLogName = "MessageForwarder";

                /**
                 * <p>The message to forward.</p>
                 */
                private final Message message;

                /**
                 * <p>Constructor, sets the message it should forward when the
                 * task is run.</p>
                 */
                MessageForwarder(final Message message)
                        throws NullPointerException
                {
                        final String methodLogName =
                                classLogName + "::MessageForwarder() [for task "  +
                                getTaskName() + "]";
                        logger.trace(methodLogName);

                        // A null message is rejected here, at scheduling time. Without this check
                        // the failure would only show up later inside the executor thread.
                        if (message == null) {
                                final String logMessage =
                                        methodLogName +
                                        " - message must not be null.";
                                logger.fatal(logMessage);
                                throw new NullPointerException(logMessage);
                        }

                        this.message = message;
                }

                /**
                 * <p>Forwards the message to the next task by invoking
                 * {@link DelayTask#putNext}</p>
                 */
                @Override
                public void run()
                {
                        final String methodLogName =
                                classLogName + "::run() [for task "  +
                                getTaskName() + "]";
                        logger.trace(methodLogName);

                        // This calls the outer task's putNext, so the delayed message goes to the
                        // next task and not back into this task's put.
                        putNext(message);
                }
        }
}
