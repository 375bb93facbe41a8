/*
 * Keeps the single view manager for the mask tracker. It opens each shown MaskQueue in its own
 * MaskQueueView and finds an open view by queue id.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.util.Vector;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

public class MTViewManager extends OTViewManager {
	// Initialize static members
	private static MTViewManager mtViewMgr = new MTViewManager();
		
	protected MTViewManager(){
		super();	
	}
	public static MTViewManager getInstance(){
		return mtViewMgr;
	}
	/**
	 * The object must be a MaskQueue. Its update flag is cleared after the view has been added.
	 */
	public void showObject(BusinessObject obj, Class clazz){
        	
		// Creates a new View for the given object
		addQueueView(new MaskQueueView((MaskQueue)obj));
		((MaskQueue) obj).setUpdate(false);
	}
    
    /**
     * Checks the open views in order and returns the first one whose queue id matches, or null if
     * none does. Every open view must be a MaskQueueView, or the cast fails.
     */
    public QueueView getQueueView(long queueId){
        Vector listViews = getQueueViews();
        for(int i = 0; i < listViews.size(); i++){
            MaskQueueView queueView = (MaskQueueView)listViews.elementAt(i);
            if(queueView.getQueue().getId() == queueId) return queueView;
        }
        return null;
    }
    
}
