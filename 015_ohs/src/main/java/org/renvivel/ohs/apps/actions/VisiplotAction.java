package org.renvivel.ohs.apps.actions;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.phase2.visiplot.ChartFrame;

/**
 * Action to load the selected observation blocks, with an incremental
 * progress bar, and show their visibility plot.
 */
public class VisiplotAction extends ActionSuperclass {

    private ObjectContainer folderView_;
    private boolean folder_;
    /**
     * Rebuilt from the loaded blocks at the end of every run.
     */
    private ObservationBlock obs_[];

    /**
	   * Only one visiplot window is kept open
	   */
	private static ChartFrame chartFrame_ = null;

  public VisiplotAction(ObjectContainer folderView, boolean folder, String title) {
        super((JComponent) folderView, title);
        this.folderView_ = folderView;
        this.folder_ = folder;
    }

    public void actionPerformedImpl(ActionEvent e) {

        Long[] ids = null;

        // Generate list of Id Objects selected
        if (!folder_) {
            ids = folderView_.getAllSelected();
        } else {
            ids = folderView_.getAll();
        }

        // unique ids
        Long[] uniqIds = (Long[])ObjUtils.uniqueOccurrences(ids);
        if (uniqIds.length > 0) {
            new IncrementalActionAutomaton(new IncrementalLoading(uniqIds),
                                           (JFrame) folderView_.getTopLevelAncestor(),
                                           "Loading ...");
        } else {
            JOptionPane.showMessageDialog(
                folderView_.getTopLevelAncestor(),
                new Object[]{"There are no selected business objects", " ",
                    "You must first select business objects to report on."},
                "Nothing selected", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Incremental custom extension of the loading action.
     */
    public class IncrementalLoading implements IncrementalAction {

        // The set of object identifiers (as Long objects)
        private Long[] idLongs_;
        private ObjectManager objMgr = ObjectManager.getObjectManager();
        /**
         * Observation blocks loaded so far, in selection order. Failed loads and calibration
         * blocks are absent.
         */
        private Vector obs = new Vector();

        public IncrementalLoading(Long[] idLongs) {
            idLongs_ = idLongs;
        }
        /**
         * returns the number of steps remaining, which is the number of
         * non-null identifiers from the given index on.
         */
        public int getNumStepsRemaining(int idx) {
            // Counts only non-null ids, matching performStep, which skips nulls.
            return ObjUtils.howManyNotNull(idLongs_,idx);
        }

        /**
         * Method to execute before the first step of an incremental method.
         */
        public void startOfAction() {
            // Reset so the calibration-block warning can appear once in each run.
            shownAlready_ = false;
        }

        /**
         * Method to execute after the last step of an incremental method.
         */
        public void endOfAction() {
            System.out.println("End of action");
            // obs_ is never null after this; an empty selection result simply opens no chart.
            obs_ = new ObservationBlock[ obs.size() ];

            obs.copyInto( obs_ );

            if(obs_ != null && obs_.length > 0){
			
	            // close a previously shown chart before opening a new one
		        if(chartFrame_ != null && ((Component) chartFrame_).isVisible()){
		
			        chartFrame_.closeChartFrame();
				    chartFrame_ = null;
	
			    }			
	            chartFrame_ = new ChartFrame(obs_, folderView_);
				// The chart is generated only when the dialog returns true.
				if(chartFrame_.showDialog( 
				        (Frame)folderView_.getTopLevelAncestor(), true))
					chartFrame_.generate();	
			} 

        }

        /**
         * Perform a single step of incremental execution, using the provided
         * integer index to load the correct observation block.
         */
        public void performStep(int stepNumber) {
            if(idLongs_[stepNumber] != null) {
                ObservationBlock ob = getOB(idLongs_[stepNumber]);
                // A null here means the load failed or the object was not an observation block;
                // the step is skipped.
                if(ob != null) obs.addElement(ob);
            }
        }

      // Calibration blocks are discarded here
        private ObservationBlock getOB(Long idx) {
            ObservationBlock ob = null;
            try {
                Media device = Config.getCfg().getMediaFromId(idx);
                Class objType = Config.getCfg().getClassFromId(idx);

                // obtain the object from the persistence manager
                BusinessObject obj = (BusinessObject) objMgr.
                                     getBusObj(device, idx, objType);

                // keep only observation blocks
                if(obj instanceof ObservationBlock) {
                  ob = (ObservationBlock)obj;
                } else { // send a warning to discard it
        			   // Only the first non-observation block in a run raises the dialog; later
        			   // ones are dropped silently.
        			   if (!shownAlready_) {
         			      JOptionPane.showMessageDialog(null, new Object[]{"Visibility Plots does not plot Calibration Blocks.", "Please only select Observation Blocks."},  "Calibration Block selected", JOptionPane.ERROR_MESSAGE); 
         			      shownAlready_ = true;
         		      }
                }
            } catch(ObjectNotFoundException onfe) {
                onfe.printStackTrace();
                ErrorMessages.announceNoObject(null, onfe);
                // Errors are announced and only this id is skipped; the other steps continue.
                return null;
            } catch(ObjectIOException ioe) {
                ErrorMessages.announceIOError(null, ioe);
                return null;
            }

            return ob;
        }


    /**
     * Unlike getOB, the first load error aborts the whole list and returns null. Non-observation
     * objects are dropped without a warning.
     */
    private ObservationBlock[] getOBS( Long[] ids ){
	      Vector obs = new Vector( ids.length );
        for( int i = 0; i < ids.length; i++ ){
		      try{
                Long handle = ids[i];			
		            // what's the object type
                Class objType = Config.getCfg().getClassFromId( handle );			
		            // where's the its media
                Media device = Config.getCfg().getMediaFromId( handle );

		            // retrieve the current object
                BusinessObject busObj = (BusinessObject) objMgr.
                                        getBusObj( device, handle, objType );
                if(busObj instanceof ObservationBlock){
			             obs.addElement( busObj );
                }
		      }catch( ObjectNotFoundException onfe ){
                onfe.printStackTrace();
                ErrorMessages.announceNoObject(null, onfe);
                return null;

		      }catch( ObjectIOException ioe ) {
                ErrorMessages.announceIOError(null, ioe);
                return null;
		      }
	      }

	      // Build the OB collection from the vector
	      ObservationBlock[] selectedObs = new ObservationBlock[obs.size()];
        // Copies the collected blocks in selection order into a typed array.
        for( int i = 0; i < obs.size(); i++ ){
            selectedObs[i] = (ObservationBlock)obs.elementAt(i);
	      }
	      return selectedObs;
    }

  }
  // control field used to be sure we do not display in the loop more than one
  // message
 private boolean shownAlready_;
}
