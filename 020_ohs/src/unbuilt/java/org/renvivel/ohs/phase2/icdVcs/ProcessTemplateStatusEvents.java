/*
 * Records one template status event in the OB history when run. It audits the OB id, converts the
 * BOB event text to a status and looks up the template name for the given number. It then hands
 * these to OBHistoryOT.addEvent. A failure at any step is shown through
 * ErrorMessages.announceIOError rather than thrown.
 */
package org.renvivel.ohs.phase2.icdVcs;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerCB;
import org.renvivel.ohs.persistence.dbase.phase2.TemplateSigDBIO;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.configreport.AuditInterface;

public class ProcessTemplateStatusEvents implements Runnable
{
    private int obId;
    private String BOBEventType;
    private int tsNo;
    public ProcessTemplateStatusEvents(String BOBEventType, int obId, int tsNo)
    {
        this.obId=obId;
        this.BOBEventType=BOBEventType;
        this.tsNo=tsNo;
    }
    public void run()
    {
        try
        {

            QueueManager.getAudit().record(AuditInterface.AuditCategory.NOTIFY_OB_UPDATE_CATEGORY.getName(), String.valueOf(obId));
            String status = OBStatus.convertBobEventToStatus(BOBEventType);
            //OBs of a type other than "O" count templates with a shift of one,
            //thus an adjustment has to be made.
            String obType = DbaseHandlerCB.getObTypeFromDatabaseId(obId);
            String templateName=null;
            // Type "O" uses tsNo as given; every other type reads tsNo + 1, so tsNo 2 reads
            // template 3.
            if (obType.equals("O")) {
                templateName = TemplateSigDBIO.getTemplateName(obId, tsNo);
            }else{
                templateName = TemplateSigDBIO.getTemplateName(obId, tsNo + 1);
            }

            // The account id from Config is passed as its decimal string in the login argument.
            OBHistoryOT.addEvent(obId, templateName, OTAppConfig.getAppConfig().getAppName(), new Integer(Config.getCfg().getAccountId()).toString(), status);
        }
        catch (Exception e)
        {
            ErrorMessages.announceIOError(null, e);
            // Clears the current thread's interrupted flag after the error is shown.
            Thread.interrupted();
        }
    }
}
