package org.renvivel.ohs.ot;

import java.awt.Component;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.icdVcs.IcdVcsCfg;
import org.renvivel.ohs.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.ot.gui.OTViewManager;
import org.renvivel.ohs.persistence.Config;

/**
 * Configuration socket to get IcdVcs-specific info in the OT.
 *
 */
public class MyIcdVcsCfg extends IcdVcsCfg
{
    protected static Category stdlog_ = Category.getInstance(MyIcdVcsCfg.class);

    /**
     * Maps the unique id to its table id, then asks the execution sequence view which class that
     * table id belongs to.
     */
    public Class getObjType(long id)
    {
        long tableId = Config.getCfg().uniqueToTableId(id);
        Class type = ExecutionSequenceBView.getInstance().getView().getClassForId(tableId);

        return type;
    }

    public Class getObjectClassToSend(){
        // Always throws; callers in the OT must not reach this path.
        throw new IllegalArgumentException ("Illegal Argument Exception. This method should not be called in OT");
    }

    public boolean hasValidSelection(){
        stdlog_.debug("ot.MyIcdVcsCfg: Has valid selection ");
        return ExecutionSequenceBView.getInstance().isOBSelected();
    }

    public long[] getSelections(int ii){
        // May return null; the debug line is skipped then and null is passed on to the caller.
        long obsIds[] = ExecutionSequenceBView.getInstance().getOBsIdFromExecutionSequence(ii);
        if(obsIds!=null)
            stdlog_.debug("ot.MyIcdVcsCfg: ---->required from Bob "+ii+" Ob(s) and returned " +obsIds.length );
        return obsIds;
    }

    // returns the id of the selected queue
    public long getSelection(Class objectType){
        // Ignores objectType and always returns the selected queue's id; fails if no queue is
        // selected.
        return OTViewManager.getOTViewMgr().getSelectedQueue().getId();
    }

    // "do nothing" implementation: there is no container in the OT
    public Component getContainer()
    {
        // Callers must accept a null container.
        return null;
    }

    public String getCCSServer()
    {
        return AppConfig.getAppConfig().getCCSServer();
    }

    /**
     * This is the modes that we can be in.
     * @return true if we are really in visitor mode
     */
    public boolean isInVisitorMode()
    {
        return Config.getCfg().isInVisitorMode();
    }
    public boolean isInEngineeringMode()
    {
        return Config.getCfg().isInEngineeringMode();
    }
    public boolean isInCloneMode()
    {
        return Config.getCfg().isInCloneMode();
    }


	/**
	 * Return the user name held by the configuration.
	 *
	 */
	public int getUserName()
	{
		// The user name is an int held by Config, not a string.
		return Config.getCfg().getUserName();
	}

}
