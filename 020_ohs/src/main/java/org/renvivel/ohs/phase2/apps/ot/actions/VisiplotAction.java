/*
 * Shows a visibility plot for OBs in the container: the selected ones, or all of them when the
 * folder flag is set. Firing the action starts a new thread that collects the ids as Longs and
 * passes them through ObjUtils.uniqueOccurrences. If any ids remain, it opens the options dialog.
 * Only when the user accepts are the options and chart colors handed to an incremental
 * calculation, which fills a chart frame behind a progress dialog. visiplotOptions_ and
 * chartColorItems_ are shared between the dialog and that calculation, so the dialog must run
 * first.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionNoSwingUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.ChartColorItem;
import org.renvivel.ohs.phase2.apps.ot.gui.VPlotOptionsDialog;
import org.renvivel.ohs.phase2.apps.ot.gui.VisiPlotOptions;

/**
 * This action shows the visibility plot of the selected (or all) OBs.
 */

public class VisiplotAction extends ActionSuperclass  {
    private static final long serialVersionUID = 1L;

    private ObjectContainer obContainer;

    /**
     * True plots every id in the container; false plots only the selected ids.
     */
    private boolean folder_;
    
    protected String sOs_ = System
	    .getProperty("os.name");
    
    /**
     * Replaced each time the dialog closes and read when the chart frame is built.
     */
    private ChartColorItem[] chartColorItems_;

	/**
	 * One options object per action, passed to every dialog and calculation this action starts.
	 */
	private VisiPlotOptions visiplotOptions_;
    
    public VisiplotAction(ObjectContainer folderView, boolean folder, String name) {
    	 super((JFrame) folderView
    	            .getTopLevelAncestor(), name);
    	 obContainer = folderView;
    	 folder_ = folder;
    	 visiplotOptions_  = new VisiPlotOptions();
    }

    public VisiplotAction(ObjectContainer folderView, JComponent comp, boolean folder, String name) {
   	 super(comp, name);
   	 obContainer = folderView;
   	 folder_ = folder;
   	 visiplotOptions_  = new VisiPlotOptions();
   }

    public void actionPerformedImpl(ActionEvent evt) {
    	
    	// The work runs off the calling thread; the dialog and the progress bar are opened from
    	// this new thread.
    	Runnable runnable = new Runnable() { 
            public void run() { 
                Long[] idLongs = null;
        	    if (!folder_) {
        	    	Integer[] selectedIds = obContainer.getSelectedIds();
        	    	// For example, selected ids 5 and 7 become the Longs 5L and 7L; both branches
        	    	// use the same conversion.
        	    	idLongs = new Long[selectedIds.length];
        	    	for (int i=0;i<selectedIds.length;i++){
        	    		idLongs[i] = selectedIds[i].longValue();
        	    	}
        	    } else {
        	    	Integer[] selectedIds = obContainer.getAllIds();
    	    		idLongs = new Long[selectedIds.length];
    	    		for (int i=0;i<selectedIds.length;i++){
    	    			idLongs[i] = selectedIds[i].longValue();
    	    		}        			
        	    }
        	    
        		idLongs = (Long[])ObjUtils.uniqueOccurrences(idLongs);
        		
        		// An empty container or empty selection ends with a warning and no dialog.
        		if (idLongs.length > 0) {
        			if (showDialog(true)){
        				generateProgressBar(obContainer, visiplotOptions_, idLongs);
        			}	
        			
        			
        		} else {
    	    		ErrorMessages.announceWarn("There are no selected OBs");
    	    	}     

            } 
        }; 
		Thread t = null;

		try {
		    t = new Thread(runnable);
		    t.start();
		} catch (Exception e) {
		    // t is non-null only if the Thread object was constructed before the failure.
		    if (t != null) {
			t.interrupt();
		    }
		}   	
    }
    
    
    /**
     * This method creates a progress bar dialog for visibility time calculation.
     * @param parent : the object container
     * @param visiOptions : the visibility plot options
     * @param obIds : the ids of the observing blocks to plot
     */
    private void generateProgressBar(ObjectContainer parent,
    		VisiPlotOptions visiOptions, Long[] obIds){
    	// The chart frame is built with the color items read from the most recent dialog.
    	new IncrementalActionNoSwingUtils
    					 ( 	new IncrementalOBLoadingVisiCalc(
    							 	visiOptions, 
    							 	obIds, 
    							 	new ChartFrame(obContainer, visiOptions, chartColorItems_, obIds)),
    							 	(JFrame) parent.getTopLevelAncestor(),  "Calculating ...");
    }
    
   
    /**
     * This method shows a dialog to get the need parameters to create the chart.
     * @return boolean true : if the data is set into the dialog. 
     */
   
	private boolean showDialog(boolean modal) {
		return showDialog((JFrame)obContainer.getTopLevelAncestor(), modal);
	}
    private boolean showDialog(Frame owner, boolean modal) {
    	VPlotOptionsDialog dlg = new VPlotOptionsDialog(owner, modal, false);
    	// A null argument centers the dialog on the screen rather than over its owner.
    	dlg.setLocationRelativeTo(null);
		dlg.showDialog(visiplotOptions_);
		// Read after showDialog returns; getSettingsAccepted decides whether the calculation
		// starts.
		chartColorItems_ = dlg.getChartColorItems();
        return dlg.getSettingsAccepted();
 	}

    
}
