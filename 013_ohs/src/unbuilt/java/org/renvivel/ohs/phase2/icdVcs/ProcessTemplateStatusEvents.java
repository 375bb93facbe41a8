/*
 * Writes an OB history entry for a template status event, with the template name looked up from
 * the OB's database id and a template signature number. SQL errors are announced in a dialog
 * instead of being thrown.
 */
package org.renvivel.ohs.phase2.icdVcs;

import java.sql.SQLException;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerCB;
import org.renvivel.ohs.persistence.dbase.phase2.OBHistory;
import org.renvivel.ohs.persistence.dbase.phase2.TemplateSigDBIO;

public class ProcessTemplateStatusEvents implements Runnable {

  private int obId;
  private String BOBEventType;
  private String templateName;
  private int tsNo;

  public ProcessTemplateStatusEvents(String BOBEventType, int obId, int tsNo) {
     this.obId = obId;
     this.BOBEventType = BOBEventType;
     this.tsNo = tsNo;
  }

  public void run() {
     String status = CalibrationBlock.convertBobEventToStatus(BOBEventType);

     try {
         String obType = DbaseHandlerCB.getObTypeFromDatabaseId(obId);
         String templateName = null;
         // ScriptCmds passes the script's number minus one. For example, a script value of 3 gives
         // tsNo 2, which type "O" uses as is, while other types look up signature 3.
         if(obType.equals("O"))
             templateName = TemplateSigDBIO.getTemplateName(obId, tsNo);
         else
             templateName = TemplateSigDBIO.getTemplateName(obId, tsNo+1); // template sig. numbering
         OBHistory.addEvent(obId,templateName, OHSApplication.getShortDesc(),
                                new Integer(Config.getCfg().getUserName()).toString(), status);
     } catch (SQLException e) {
        ErrorMessages.announceIOError(null,e);
     }
  }

}
