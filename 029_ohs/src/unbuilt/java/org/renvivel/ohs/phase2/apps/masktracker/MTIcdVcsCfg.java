/*
 * Answers the IcdVcsCfg queries for the mask tracker: the current selection, the class of a block,
 * the CCS server, and the user and session modes. Selected block ids come from the queue view that
 * OTViewManager reports as selected, which must be a MaskQueueView. A block's class is found by
 * turning its unique id into a table id and looking it up in the ExecutionSequenceBView table.
 * Mode and user queries pass through to the Config and AppConfig singletons.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.Component;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

public class MTIcdVcsCfg extends IcdVcsCfg {
    static Class mtIcdVcsCfgClass;
    /**
     * The class is loaded by name only once and cached. loadClass turns a missing class into
     * NoClassDefFoundError when this class is initialized.
     */
    protected static Category stdlog_ = Category.getInstance(mtIcdVcsCfgClass == null ? (mtIcdVcsCfgClass = loadClass("org.renvivel.ohs.phase2.apps.masktracker.MTIcdVcsCfg")) : mtIcdVcsCfgClass); 

	public Class getObjType(long obId)
	{
		long id = Config.getCfg().uniqueToTableId(obId);
		return ExecutionSequenceBView.getInstance().getView().getClassForId(id);
	}


	/**
	 * Always throws, so callers of this configuration must not ask for a class to send.
	 */
	public Class getObjectClassToSend()
	{
		throw new IllegalArgumentException("Illegal Argument Exception. This method should not be called in OT");
	}

	public boolean hasValidSelection()
	{
		stdlog_.debug("ot.MyIcdVcsCfg: Has valid selection ");
        return ExecutionSequenceBView.getInstance().isOBSelected();
	}

	/**
	 * Reads the selected block ids from the queue view chosen in the open-queues tab. The cast
	 * requires that view to be a MaskQueueView.
	 */
	public long[] getSelections(int obType)
		throws NullPointerException
	{
	    MaskQueueView mkView = null;

        try
        {
            mkView = (MaskQueueView) OTViewManager.getOTViewMgr().getSelectedQueueView();
            if (mkView == null)
            {
            	throw new NullPointerException("Plaease select a queue in the Open Queues Tab Pane");
            }
            System.out.println("MASK VIEW IS OK");
            mkView.getSelectedExecSequenceOBIds();
            
            
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        return mkView.getSelectedExecSequenceOBIds();
	}
	
	/**
	 * Returns the id of the selected queue, whatever class is passed.
	 */
	public long getSelection(Class clazz)
	{
		return OTViewManager.getOTViewMgr().getSelectedQueue().getId();
	}

	public java.awt.Component getContainer()
	{
		return null;
	}

	public String getCCSServer()
	{
		return AppConfig.getAppConfig().getCCSServer();
	}

    public boolean isInVisitorMode()
	{
		return org.renvivel.ohs.persistence.Config.getCfg().isInVisitorMode();
	}
	 public boolean isInEngineeringMode()
    {
        return Config.getCfg().isInEngineeringMode();
    }

    public boolean isInCloneMode()
	{
		return org.renvivel.ohs.persistence.Config.getCfg().isInCloneMode();
	}
    
    public int getUserName(){
        return Config.getCfg().getUserName();
    }
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
