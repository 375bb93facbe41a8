/*
 * Runs the inherited performer on a background thread so execute returns at once. Each instance
 * has its own single-thread executor, so its runs queue in order and never overlap.
 */
package org.renvivel.ohs.gui.actions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class ThreadedAction extends Action {

    private static final Logger LOG = Logger.getLogger(ThreadedAction.class);
    
    private ExecutorService executorService;
    
    public ThreadedAction() {
        // The worker thread belongs to this instance alone.
        executorService = Executors.newSingleThreadExecutor();
    }
    
    public void execute() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> execute");
        }
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("-> run");
                    }
                    // The performer is read when the task runs, not when execute is called.
                    getPerformer().perform();
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("<- run");
                    }
                }
                catch (Exception e) {
                    // Exceptions are logged and swallowed so the worker keeps taking queued tasks;
                    // Thread.interrupted clears the worker thread's interrupt flag.
                    LOG.error("", e);
                    Thread.interrupted();
                }
            }
        };
        executorService.execute(runnable);
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- execute");
        }
    }
    
}
