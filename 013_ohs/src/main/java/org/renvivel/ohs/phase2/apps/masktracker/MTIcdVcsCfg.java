package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.Component;

import org.apache.log4j.Logger;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

/**
 * ICD/VCS configuration for the mask tracker. Selections come from the queue view currently chosen
 * in OTViewManager.
 */
public class MTIcdVcsCfg extends IcdVcsCfg {

  	protected static Logger stdlog_ = Logger.getLogger(MTIcdVcsCfg.class);
	
	/**
	 * @return Class which is the type of the object defined by id.
	 * @param id
	 */
	public Class getObjType(long id) { 
		// The view indexes objects by table id, so the unique id is converted first.
		long retid = Config.getCfg().uniqueToTableId(id);
		return ExecutionSequenceBView.getInstance().getView().getClassForId(retid);
	}
    
	/**
	 * Not supported here; always throws.
	 */
	public Class getObjectClassToSend (){
		throw new IllegalArgumentException("Illegal Argument Exception. This method should not be called in OT");		
	}

	/**
	 * Returns TRUE if item is selected, FALSE otherwise.
	 */
	public boolean hasValidSelection() { 
		stdlog_.debug("ot.MyIcdVcsCfg: Has valid selection ");
		return ExecutionSequenceBView.getInstance().isOBSelected();
	}
	
	/**
	 * 
	 * @return long[] contains the unique ids of the OBs that are presently selected
	 * and appropiate to be sent to the ICD.
	*/
	public long[] getSelections(int maxNumOBs) throws NullPointerException {
		MaskQueueView maskView = null;
		OTViewManager manager = OTViewManager.getOTViewMgr();
		// The selected queue view must be a MaskQueueView, otherwise the cast throws
		// ClassCastException.
		maskView = (MaskQueueView) manager.getSelectedQueueView();
		if (maskView == null){
			// The message is meant for the user, telling them to pick a queue before sending.
			throw new NullPointerException("Plaease select a queue in the Open Queues Tab Pane");
		}
		maskView.getSelectedExecSequenceOBIds();
		return maskView.getSelectedExecSequenceOBIds();
	}

	/**
	 * Returns the id of the selected queue.
	 */
	public long getSelection(Class objType) {
		OTViewManager manager = OTViewManager.getOTViewMgr();
		return manager.getSelectedQueue().getId();
	}
	
	/**
	 * No container is provided; returns null.
	 */
	public java.awt.Component getContainer(){
		return null;
	}
	
	public String getCCSServer() {
		return AppConfig.getAppConfig().getCCSServer();
	}
   
	/**
	 * @return whether running in visitor mode
	 */
	public boolean isInVisitorMode() {
		return Config.getCfg().isInVisitorMode(); 	
	}

	/**
	 * @return whether running in engineering mode
	 */
	public boolean isInEngineeringMode() {
		return Config.getCfg().isInEngineeringMode();	
	}

	/**
	 * @return whether running in Clone mode
	 */
	public boolean isInCloneMode() {
		return Config.getCfg().isInCloneMode();	
	}
	
	/**
	 * @return Config.getCfg().getUserName();
	 */
	public int getUserName(){
		return Config.getCfg().getUserName();
	}

}
