/*
 * Thread factory that wraps the default Executors factory and marks each thread it makes as a
 * daemon. Executors given it can therefore leave threads running without keeping the JVM alive at
 * exit.
 */
package org.renvivel.util.misc;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A thread factory making the same threads as the default one of
 * {@link Executors}, but as daemon threads, so that they do not keep the JVM
 * alive.
 */
public class DefaultDaemonThreadFactory implements ThreadFactory
{
    /** The factory making the threads. */
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    /**
     * Creates a daemon thread running the given runnable.
     */
    public Thread newThread(final Runnable runnable)
    {
        final Thread thread = defaultFactory.newThread(runnable);
        // Must be set before the thread is started. The executor starts it only after newThread
        // returns.
        thread.setDaemon(true);
        return thread;
    }
}
