/*
 * Receives BOB status callbacks, logs each one, and forwards observation block and template status
 * changes to the ScriptListener given at construction, which does the database work.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import org.apache.log4j.Category;
import org.renvivel.ohs.phase2.icdVcs.EventCmdListener;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;

public class EventListener implements EventCmdListener {

    private static final String rcsid = "$Id: EventListener.java,v 1.4 2003/06/15 14:43:10 jdoe Exp $";

    /**
     * Namespace for the class's logger.
     */
    private static Category stdlog_ =
        Category.getInstance(EventListener.class);

    private CcsCommandMonitor evtMonitor;
    private ScriptListener    scriptLnr_;

    public EventListener( ScriptListener scriptLnr_In ) throws CcsException {
        scriptLnr_ = scriptLnr_In;
    }

    /**
     * Called from the BOB.
     * Logs the event parameters and passes the new OB status on to the ScriptListener.
     */
    public void ObsBlockStatus(
                               String obId,
                               String obStatusNbr,
                               String obStatusTxt,
                               String reasonTxt
                               ) {

        // An event with number 3, id 1234, text C and reason R logs as "3 1234: C R"; the id
        // string is then parsed as a Long, so a non-numeric id throws NumberFormatException before
        // anything is forwarded.
        stdlog_.info( obStatusNbr + " " + obId + ": " + obStatusTxt + " " + reasonTxt );

        // Set the status
        scriptLnr_.setBusObjStatusFromEventType( new Long( obId ), obStatusTxt );
    }

    public void TemplateStatus(
                               String tplSeqNbr,
                               String noOfExecsNbr,
                               String tplStatusNbr,
                               String tplStatusTxt
                               ) {

        stdlog_.info( noOfExecsNbr + " !!!!!!!!!!!! " + tplSeqNbr + ": " + tplStatusNbr + " " + tplStatusTxt );

        // ScriptListener parses both numbers and passes on a count one below noOfExecsNbr, so a
        // template reported as executed 3 times is processed with 2.
        scriptLnr_.setTemplateStatusFromEventType( tplStatusTxt, tplSeqNbr, noOfExecsNbr );

    }

    public void GetPAFResult( String parentConfigDir_In ) {

    }

}
