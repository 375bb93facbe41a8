/*
 * One-shot worker created for each query by DbbViewHttp.sqlStartAction. run clears the view, runs
 * startQuery as a FutureTask on its own cached pool, and waits up to TIMEOUT_SECS. It then calls
 * displayResults on the event thread; any exception, including the timeout, leads to queryTimedOut
 * there instead. It ends by marking the view's thread completed under the view's monitor, which
 * lets the next query start.
 */
package org.renvivel.ohs.p2pp.gui.dbb;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;
import org.renvivel.ohs.gui.ErrorHandler;

/**
 * Runs the view's query in the background with a timeout and hands the
 * result (or a time-out notice) back to the event dispatch thread.
 */
class HttpDbIoThread extends Thread {

	private static final Logger LOG = Logger.getLogger(HttpDbIoThread.class);

	private static final int TIMEOUT_SECS = 60;

	private DbbViewHttp view;

	/**
	 * Running the task on a separate pool thread is what lets the wait in run be bounded.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

    private FutureTask<DbbSqlQueryResult> task =
    	new FutureTask<DbbSqlQueryResult>(
    		new Callable<DbbSqlQueryResult>() {
			@Override
			public DbbSqlQueryResult call() {
				return view.startQuery();
			}
    	});

    public HttpDbIoThread(DbbViewHttp view) {
		this.view = view;
	}

	public void run() {
		boolean ok = false;
        try {
        	view.reset();
        	executor.execute(task);
    		// Waits at most 60 seconds. On timeout only the waiting stops; the task itself is not
    		// cancelled and keeps running in the pool.
    		final DbbSqlQueryResult dbbSqlQueryResult = task.get(TIMEOUT_SECS, TimeUnit.SECONDS);
            // invokeAndWait blocks until the view has shown the rows, so ok becomes true only
            // after display has finished on the event thread.
            EventQueue.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					view.displayResults(dbbSqlQueryResult);
				}
			});
            ok = true;
        } catch (Exception e) {
            LOG.error("Exception in HttpDbIoThread", e);
        }

        // Any failure above, whether timeout, interruption or execution exception, is shown to the
        // user as a time-out.
        if(!ok) {
            try {
                EventQueue.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						view.queryTimedOut();
					}
				});
            } catch (InterruptedException e1) {
                LOG.error("InterruptedException in HttpDbIoThread", e1);
                ErrorHandler.handleThrowable(e1);
            } catch (InvocationTargetException e1) {
                LOG.error("InvocationTargetException in HttpDbIoThread", e1);
                ErrorHandler.handleThrowable(e1);
            }
        }
        // Placed after both the success and the failure path; without it, sqlStartAction would
        // never start another query.
        synchronized(view) {
            view.setThreadCompleted(true);
        }
    }
}
