package org.renvivel.ohs.phase2.icdVcs;

import java.sql.SQLException;

import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dbase.phase2.TemplateSigDBIO;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.obHistory.OBHistory;
import org.renvivel.ohs.utilities.ErrorMessages;

/**
 * ProcessTemplateStatusEvents.java
 *
 * Class which forms a Runnable implementation for
 * thread initialisation and execution of the task
 * which updates the template status in OBHistory
 * given the new status. The new template status is
 * derived from the BOB Events passed in.
 */
public class ProcessTemplateStatusEvents implements Runnable {

    private String BOBEventType;
    private int obId ;
    private int tsNo ;
    private String templateName ;

    /**
     * obId goes to OBHistory unchanged and, with tsno, identifies the template whose name is
     * looked up.
     */
    public ProcessTemplateStatusEvents( String BOBEventType, int obId, int tsno ) {
        this.obId = obId ;
    	this.BOBEventType = BOBEventType;
        this.tsNo = tsno ;
    }

    public void run() {
        String status = CalibrationBlock.convertBobEventToStatus(BOBEventType);

        try {
            String templateName = TemplateSigDBIO.getTemplateName(obId, tsNo);
            // The user name is parsed as an integer; a non-numeric name throws
            // NumberFormatException, which is not caught. SQL failures are announced, not
            // rethrown.
            OBHistory.addEvent(obId, templateName, OHSApplication.getShortDesc(), 
                new Integer(Config.getCfg().getUserName()).toString(), status);
        }
        catch(SQLException sqle) {
            ErrorMessages.announceIOError(null, sqle);
        }
    } // end run()
    
}
