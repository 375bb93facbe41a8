/*
 * Records a template status event in the block history, converting the event type to a status and
 * looking up the template name for the given sequence number.
 */
package org.renvivel.ohs.phase2.icdVcs;

import java.awt.Component;
import java.sql.SQLException;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerCB;
import org.renvivel.ohs.persistence.dbase.phase2.OBHistory;
import org.renvivel.ohs.persistence.dbase.phase2.TemplateSigDBIO;

public class ProcessTemplateStatusEvents implements Runnable{
	private int obId;
	private String BOBEventType;
	private String templateName;
	private int tsNo;
		
	public ProcessTemplateStatusEvents(String BOBEventType, int obId, int tsNo) {
		this.obId=obId;
		this.BOBEventType=BOBEventType;
		this.tsNo=tsNo;
	}
	
	public void run() {
		String status = CalibrationBlock.convertBobEventToStatus(BOBEventType);
		try {
			String obType=DbaseHandlerCB.getObTypeFromDatabaseId(obId);
			String templateName=null;
			
			// Observation blocks use tsNo as given; other types shift it by one, so tsNo 2 on a
			// calibration block reads template 3.
			if (obType.equals("O")) {
				templateName=TemplateSigDBIO.getTemplateName(obId, tsNo);
			} else {
				templateName=TemplateSigDBIO.getTemplateName(obId, tsNo + 1);
			}
			
			OBHistory.addEvent( obId, templateName, OHSApplication.getShortDesc(),
							  	(new Integer(Config.getCfg().getAccountId())).toString(), status );

			} catch (SQLException e) {
				// A database failure only shows an error dialog with no parent; if the template
				// lookup fails, no history entry is written.
				ErrorMessages.announceIOError((Component) null, e);
			}
		}
}
