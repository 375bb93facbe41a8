package org.renvivel.ohs.phase2.icdVcs;

import java.sql.SQLException;

import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dbase.phase2.TemplateSigDBIO;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.obHistory.OBHistory;
import org.renvivel.ohs.utilities.ErrorMessages;

/**
 * Implements the Runnable interface and can therefore be put into the Event
 * Queue for the GUI thread.  The setTemplateStatusFromEventType method of
 * ScriptCmds uses it to record template status events in the OB history.
 */
public class ProcessTemplateStatusEvents implements Runnable
{
    private int obId;
    private String BOBEventType;
    private String templateName;
    private int tsNo;

    /**
     * tsNo is a zero-based template index. ScriptCmds passes the received number minus one.
     */
    public ProcessTemplateStatusEvents(String BOBEventType, int obId, int tsNo)
    {
	System.out.println("Put in call to get Status Events");
	this.obId = obId;
	this.BOBEventType = BOBEventType;
	this.tsNo = tsNo;
    }

    public void run()
    {
	   // The mode is not checked here. ScriptCmds creates this object only in visitor mode, or in
	   // engineering mode with clone mode on.
	   String newStatus = CalibrationBlock.convertBobEventToStatus(BOBEventType);
	   
	   System.out.println("Put in call to get Status Events "+newStatus+" "+obId+" "+tsNo);
	   // Find template name
	   try
	   {
	       System.out.println("Getting Template Name");
	       // The template name is looked up from the OB id and template index, and it labels the
	       // history entry.
	       String templateName = TemplateSigDBIO.getTemplateName(obId, tsNo);
	       System.out.println("After Getting Template Name");	
	   // Record the event in the OB history
	   OBHistory.addEvent(obId, templateName,
			new Integer(
					 Config.getCfg().getUserName()).toString(),
			OHSApplication.getShortDesc(),
			newStatus);
	   }
	   catch (SQLException sqle)
	   {
	       // An SQL failure in either the lookup or the history write is reported, and no entry is
	       // recorded.
	       ErrorMessages.announceIOError ( null, sqle );
	   }
    }

}
