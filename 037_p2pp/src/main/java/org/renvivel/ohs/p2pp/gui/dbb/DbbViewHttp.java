/*
 * Database-browser view that runs its query on a background HttpDbIoThread rather than on the
 * calling thread. sqlStartAction checks the fields and, when no earlier query is running, clears
 * the table, disables the view and starts the thread. The thread calls startQuery away from the
 * event thread and then calls displayResults or queryTimedOut on it. The threadCompleted flag,
 * guarded by this view's monitor, stops a second thread from starting while one is still running.
 */
package org.renvivel.ohs.p2pp.gui.dbb;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;
import org.renvivel.ohs.gui.ErrorHandler;

public class DbbViewHttp extends DbbView  {

    private static final Logger LOG = Logger.getLogger(DbbViewHttp.class);

    private static final long serialVersionUID = 1L;

    public DbbViewHttp(DbbSqlEngine sqlEngine) {
        super(sqlEngine);
    }

    /**
     * Called on the event thread by HttpDbIoThread after the query failed or passed its wait
     * limit; it re-enables the view so the user can run the query again.
     */
    void queryTimedOut() {
        LOG.error("Query Timed-Out");
        setEnabled(true);
        setMessage("");
        JOptionPane.showMessageDialog(frame_, "The Database request has Timed-Out.\n" +
                "Please execute Query later OR  inform your Database Administrator", "Database Error", JOptionPane.ERROR_MESSAGE);
    }

    public synchronized void sqlStartAction(DbbQueryStarted event) {
        boolean result = preConditionCheckFields();
        getTable().getHeaderRenderer().resetState();
        if(result) {
            // While a thread is still running, only the counter grows and no second thread is
            // started.
            if(!isThreadCompleted()) {
                // A previous query is still running
                incrementCounter();
            }
            else {
                setEnabled(false);
                getTable().clear();
                setMessage("Searching...");
                columnClassesDefined_ = false;
                setEnabled(false);
                HttpDbIoThread ioThread = new HttpDbIoThread(this);

                counter_ = 1;
                ioThread.start();
                // The flag is cleared after start, but this method holds the view's monitor and
                // the thread sets the flag back only under that same monitor, so the thread's
                // final update cannot be overwritten here.
                this.setThreadCompleted(false);
            }
        }
    }
    
    DbbSqlQueryResult startQuery() {
		try {
			// Runs on a pool thread. Any failure is logged and reported, and an empty result is
			// returned, so the caller shows empty rows instead of the time-out dialog.
			return getSqlEngine().startQuery(getQueryChunks()).getResult();
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			ErrorHandler.handleThrowable(e);
			return new DbbSqlQueryResult();
		}
	}

    public void reset() {
        getTable().clear();
        columnClassesDefined_ = false;
    }
    
    /**
     * Runs on the event thread. If adding rows fails, the view is still re-enabled, but the
     * query-terminated event is not fired.
     */
    public void displayResults(DbbSqlQueryResult dbbSqlQueryResult) {
        try {
            addRows(dbbSqlQueryResult);
            updateDisplayedRowCount();
            setEnabled(true);
            fireQueryTerminatedAction();
        } catch (Exception e1) {
            LOG.error("Exception in HttpDbIoThread", e1);
            setEnabled(true);
            ErrorHandler.handleThrowable(e1);
        }
    }

}
