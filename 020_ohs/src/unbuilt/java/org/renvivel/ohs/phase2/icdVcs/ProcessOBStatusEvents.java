/*
 * Applies one BOB status event for an OB when run. It maps the event text to a database status,
 * loads the block by its numeric id, stores the new status, then notifies the queue manager with
 * that id.
 */
package org.renvivel.ohs.phase2.icdVcs;

import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class ProcessOBStatusEvents implements Runnable
{
    private String BOBEventType;
    private String idstr;
    public ProcessOBStatusEvents (String BOBEventType, String idstr)
    {
        this.BOBEventType = BOBEventType;
        this.idstr = idstr;
    }
    public void run()
    {
        try
        {
            /*
              Trap the ObEvent which is a BOB event and translate it
              into the correct event noted in the database Status Enum.
            */
            OBStatus.Status status
                    = OBStatus.bobStatusToObsBlockStatus(BOBEventType);

            // A non-numeric id string throws NumberFormatException here, which the catch below
            // handles, so nothing is stored.
            Integer id=Integer.valueOf(idstr);
            ObsBlock obsBlockLight = QueueManager.getObController().getPhase2Service().findObsBlockLight(id);
            obsBlockLight.setStatus(status);
            Integer obIds[] = new Integer[1];
            obIds[0] = id;

            // The update comes before the notice; the notice carries a one-element id array.
            QueueManager.getObController().updateObLight(obsBlockLight);
            QueueManager.notifyUpdateChangeOBStatus(obIds, status.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Clears the current thread's interrupted flag after the failure is printed.
            Thread.interrupted();
        }
    }
}
