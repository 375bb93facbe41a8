package org.renvivel.util.misc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 *  <P>
 *  Schedules interrupts for threads, which may be cancelled or executed early.
 */

public class ThreadWatchdog
{
    /*
	 * Class data.
	 */

	/**
	 * The logger for this class.
	 */
	static final Logger logger = Logger.getLogger(ThreadWatchdog.class);

    /**
     * The name of this class.
     */
    private static final String classLogName = "ThreadWatchdog";

    /**
     * The single instance of this class.
     */
    private static final ThreadWatchdog instance = new ThreadWatchdog();

    /**
     * The executor used to implement delayed thread interrupting.
     */
    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(
        1,
        new DefaultDaemonThreadFactory());

    /**
     * The map holding sets of projected interrupts for each thread.
     *
     * <P>
     *
     * Entry key: the thread.</BR>
     * Entry value: a set of currently scheduled interrupts for that thread.</BR>
     */
    private static final Map<Thread, Set<Interrupt>> interruptSetMap = new HashMap<Thread, Set<Interrupt>>();


    /*
     * Constructor(s) and finalize method.
     */

    /**
     * Constructor.
     *
     * <P>
     *
     * There is never any need to instantiate this class so the constructor
     * has been made private.
     */
    private ThreadWatchdog()
    {
        final String methodLogName = classLogName + "::" + classLogName + "()";
        logger.trace(methodLogName);
    }


    /*
     * Instance methods.
     */

    /**
     * Returns a new instance of the Interrupter class which implements the
     * inner Interrupt interface.
     *
     * <P>
     *
     * This method has been implemented to isolate the inner Interrupter class
     * from external exposure.
     *
     * @param thread the thread to interrupt.
     */
    private Interrupter getInterrupter(
        final Thread thread)
    {
        // Local data.
        final String methodLogName = classLogName + "::" + "getInterrupter()";
        logger.trace(methodLogName);

        return new Interrupter(thread);
    }


    /*
     * Direct access methods.
     */

    /**
     * Registers the specified thread with an indefinite projected interrupt.
     *
     * <P>
     *
     * An indefinite projected interrupt is an interrupt scheduled to run far enough
     * in the future that essentially it never runs. That is it may be cancelled
     * or rescheduled or executed immediately before it actually expires.
     *
     * @param thread the thread to interrupt.
     */
    public static Interrupt register(
        final Thread thread)
    {
        final String methodLogName = classLogName + "::" + "register(Thread)";
        logger.trace(methodLogName);

        // Long.MAX_VALUE seconds makes the interrupt effectively never fire on its own; it can
        // only be cancelled or executed early.
        return register(thread, Long.MAX_VALUE, TimeUnit.SECONDS);
    }

    /**
     * Registers the specified thread with the specified projected interrupt.
     *
     * @param thread the thread being registered.
     * @param delay how long in the future the interrupt should be delivered.
     * @param unit the time unit of delay.
     *
     * @throws IllegalArgumentException if delay is less than one.
     * @throws NullPointerException if thread or unit is null.
     */
    public static Interrupt register(
        final Thread thread,
        final long delay,
        final TimeUnit unit)
        throws IllegalArgumentException, NullPointerException
    {
        // Local data.
        final String methodLogName = classLogName + "::" + "register(Thread, long, TimeUnit)";
        logger.trace(methodLogName);

        // Sanity check arguments.
        if(thread == null || unit == null)
        {
            final String message = classLogName + "::" + "register(Thread, long, TimeUnit) " +
                "- thread [" + thread + "] and unit [" + unit + "] must not be null.";
            logger.fatal(message);
            throw new NullPointerException(message);
        }
        if(delay < 1)
        {
            final String message = classLogName + "::" + "register(Thread, long, TimeUnit) " +
                "- delay [" + delay + "] must be at least one.";
            logger.fatal(message);
            throw new IllegalArgumentException(message);
        }

        // Register interrupter.
        final Interrupter interrupter = instance.getInterrupter(thread);
        // Scheduling happens under the map lock so run() or cancel() cannot find the interrupt
        // missing from its thread's set.
        synchronized(interruptSetMap)
        {
            Set<Interrupt> interruptSet = interruptSetMap.get(thread);
            if(interruptSet == null)
            {
                interruptSet = new HashSet<Interrupt>();
                interruptSetMap.put(thread, interruptSet);
            }
            interruptSet.add(interrupter);
            interrupter.future = executor.schedule(interrupter, delay, unit);
        }

        // Finally return the interrupt so that it can be cancelled if need be.
        logger.debug(classLogName + "::register(Thread, long, TimeUnit) " +
            "- scheduled interrupt in [" + delay + "][" + unit + "] for thread [" +
            thread.getName() + "].");
        return interrupter;
    }

    /**
     * Unregisters the specified thread from the watchdog.
     *
     * <P>
     *
     * @param thread the thread to be unregistered.
     */
    public static void unregister(
        final Thread thread)
        throws NullPointerException
    {
        // Local data.
        final String methodLogName = classLogName + "::" + "unregister()";
        logger.trace(methodLogName);

        if(thread == null)
        {
            final String message = classLogName + "::" + "unregister() - thread must not be null.";
            logger.fatal(classLogName + "::" + "unregister() - thread must not be null.");
            throw new NullPointerException(classLogName + "::" + "unregister() - thread must not be null.");
        }

        // Cancel the future execution of all interrupts associated with this thread.
        synchronized(interruptSetMap)
        {
            Set<Interrupt> interruptSet = interruptSetMap.get(thread);
            if(interruptSet == null)
            {
                logger.debug(classLogName + "::" + "unregister() - " +
                    "thread [" + thread.getName() + "] not registered with watchdog.");
                return;
            }
            // The set is copied because each cancel() removes itself from the live set, which
            // would break iteration.
            final Iterator<Interrupt> interruptIterator = new HashSet<Interrupt>(interruptSet).iterator();
            while(interruptIterator.hasNext())
            {
                final Interrupt interrupt = interruptIterator.next();
                interrupt.cancel();
            }
        }
        logger.debug(classLogName + "::" + "unregister() - " +
            "all interrupts cancelled; thread [" + thread.getName() + "] unregistered from watchdog.");
    }

    /*
     * Nested classes and interfaces.
     */

    /**
     * Exposed public interface to the on-the-fly created Interrupter class.
     *
     * <P>
     *
     * This interface gives the user enough flexibility to cancel a scheduled
     * interrupt or fire up an interrupt immediately.
     */
    public interface Interrupt
    {
        /**
         * Cancels this interrupt so that it is never executed.
         *
         * <P>
         *
         * If the interrupt has already been executed, then this method has no effect.
         */
        public abstract void cancel();

        /**
         * @return true if this interrupt has been cancelled.
         */
        public boolean cancelled();

        /**
         * Executes this interrupt immediately.
         *
         * <P>
         *
         * If this interrupt has already been executed then this method has no effect.
         */
        public abstract void execute();

        /**
         * @return true if this interrupt has been executed.
         */
        public boolean executed();
    }

    /**
     * A runnable object implementing thread interrupts scheduled by the watchdog.
     */
    private class Interrupter implements Interrupt, Runnable
    {
        /*
         * Class data.
         */

        /**
         * The name of this class.
         */
        private final String classLogName = "Interrupter";

        /*
         * Instance data.
         */

        /**
         * The thread that this interrupt will be delivered to.
         */
        private final Thread thread;

        /**
         * Flag set to true if this interrupt has been cancelled.
         */
        private volatile boolean cancelled = false;

        /**
         * Flag set to true if this interrupt has already been executed.
         */
        private volatile boolean executed = false;

        /**
         * The scheduled task wrapping this interrupt in the executor queue.
         */
        private ScheduledFuture<?> future;


        /*
         * Instance methods.
         */

        /**
         * Constructor.
         *
         * <P>
         *
         * @param thread
         *
         * @throws NullPointerException
         */
        Interrupter(
            final Thread thread)
            throws NullPointerException
        {
            // Local data.
            final String methodLogName = classLogName + "::" + "Interrupter()";
            logger.trace(methodLogName);

            if(thread == null)
            {
                final String message = classLogName + "::" + "Interrupter() - " +
                    "thread must not be null.";
                logger.fatal(classLogName + "::" + "Interrupter() - thread must not be null.");
                throw new NullPointerException(classLogName + "::" + "Interrupter() - " +
                    "thread must not be null.");
            }
            this.thread = thread;
        }

        /* Javadoc explicitly inherited. */
        public void cancel()
        {
            // Local data.
            final String methodLogName = classLogName + "::" + "cancel()";
            logger.trace(methodLogName);

            // All state changes for an interrupt happen under the map lock, so cancel() and run()
            // never both succeed; whichever comes first wins and the other becomes a no-op.
            synchronized(interruptSetMap)
            {
                // Cancelling an interrupt that has already been cancelled has no effect.
                if(cancelled)
                {
                    logger.debug(classLogName + "::" + "cancel() - " +
                        "interrupt already cancelled.");
                    return;
                }

                // An executed interrupt is already unregistered.
                if(executed)
                {
                    logger.debug(classLogName + "::" + "cancel() - " +
                        "interrupt already executed.");
                    return;
                }
                
                // Unregister this interrupt.
                unregister();
    
                // If we get this far then we can cancel away!
                cancelled = true;
                logger.debug(classLogName + "::" + "cancel() - " +
                    "interrupt cancelled for thread [" + thread.getName() + "].");
            }
        }

        /* Javadoc implicitly inherited. */
        public boolean cancelled()
        {
            // Local data.
            final String methodLogName = classLogName + "::" + "cancelled()";
            logger.trace(methodLogName);

            return cancelled;
        }

        /* Javadoc explicitly inherited. */
        public void execute()
        {
            // Local data.
            final String methodLogName = classLogName + "::" + "executed()";
            logger.trace(methodLogName);

            // Executing early runs the same code the executor would, so an early execute and a
            // later scheduled firing cannot both interrupt the thread.
            run();
        }

        /* Javadoc implicitly inherited. */
        public boolean executed()
        {
            // Local data.
            final String methodLogName = classLogName + "::" + "executed()";
            logger.trace(methodLogName);

            return executed;
        }

        /**
         * Delivers the actual thread interrupt.
         *
         * <P>
         *
         * @see java.lang.Runnable#run()
         */
        public void run()
        {
            // Local data.
            final String methodLogName = classLogName + "::" + "run()";
            logger.trace(methodLogName);

            synchronized(interruptSetMap)
            {
                // Running a cancelled interrupt has no effect.
                if(cancelled)
                {
                    logger.debug(classLogName + "::" + "run() - " +
                        "this interrupt has been cancelled.");
                    return;
                }

                // Running an already executed interrupt has no effect.
                if(executed)
                {
                    logger.debug(classLogName + "::" + "run() - " +
                        "this interrupt has already been executed.");
                    return;
                }
                
                // Unregister this interrupt.
                unregister();
    
                // If we get this far then we can interrupt away!
                executed = true;
                thread.interrupt();
                logger.debug(classLogName + "::" + "run() - " +
                    "interrupt executed on thread [" + thread.getName() + "].");
            }
        }

        /**
         * Removes this interrupt from the watchdog.
         *
         * <P>
         *
         * If it was the last interrupt scheduled for its thread, the thread is
         * removed from the watchdog as well.
         */
        private void unregister()
        {
            /*
             * Make sure that at all times the map synchronization mutex
             * is held. The removal of this interrupt and the removal of the
             * thread, if called, form one atomic operation.
             */

            // Local data.
            final String methodLogName = classLogName + "::" + "unregister()";
            logger.trace(methodLogName);

            synchronized(interruptSetMap)
            {
                // The set is present here because cancelled and executed are checked first; every
                // live interrupt was added in register().
                final Set<Interrupt> interruptSet = interruptSetMap.get(thread);

                // Remove this interrupt.
                executor.remove((Runnable) future);
                interruptSet.remove(this);
                logger.debug(classLogName + "::" + "unregister() - " +
                    "interrupt unregistered for thread [" + thread.getName() + "].");

                // If this is the last interrupt for the thread then remove thread.
                if(interruptSet.isEmpty())
                {
                    // Dropping empty sets keeps finished threads from being held by the map.
                    interruptSetMap.remove(thread);
                    logger.debug(classLogName + "::" + "unregister() - " +
                        "no further interrupts scheduled; unregistering thread [" +
                        thread.getName() + "] from watchdog.");
                }
            }
        }
    }
}
