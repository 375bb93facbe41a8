/*
 * Displays, for the selected calibration block, a text report of the readme stored for its
 * observing run. The block is loaded from the phase 2 database, and its run's instrument must
 * offer readme data. The readme from populateReadmeFile is attached to the run, rendered by
 * ReadmeFileReport, and shown in one window shared by every instance. Persistence failures become
 * error dialogs.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.ReadmeFileReport;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Prepare / Display / Save the readme file that is saved in the p2pp database
 * for this observing run.
 */
public class ShowReadmeFileHistoryAction extends ActionSuperclass {

  /** Holds value of property objContainer. */
  private ObjectContainer objContainer_;
    
  /**
   * Parent for the no-selection dialogs and the persistence error dialogs.
   */
  private JFrame frm_;
  
  /**
   * Static, so repeated runs reuse this window and overwrite its text.
   */
  private static TextDisplayWidget readmeFileHistory_ = new TextDisplayWidget("Current Readme File");
  
    public ShowReadmeFileHistoryAction(ObjectContainer objContainer, JFrame frm, String name) {    
      super(frm, name);
      objContainer_ = objContainer;
      frm_ = frm;
    }
    
    public void actionPerformedImpl(ActionEvent evt) {
    	OHSPersistence objMgr = (OHSPersistence) OHSPersistence.getObjectManager();
	    try {
        Long idVal = objContainer_.getSelected();
        // A null id and -1 both count as no selection.
        if ((idVal == null) || (idVal.longValue() == -1)){
        	JOptionPane.showMessageDialog(frm_, 
        			new Object[] {"No OB Selected."}, 
        			"No OB Selected", 
        			JOptionPane.ERROR_MESSAGE);
            return;
        }
        Class objType = Config.getCfg().getClassFromId(idVal);
        
  	    // The class resolved from the id selects the type to load; the result is cast to
  	    // CalibrationBlock.
  	    CalibrationBlock cb = (CalibrationBlock) objMgr.getBusObj(Media.PHASE2_DB,idVal, objType);
  	    
  	    if (cb == null){
  	    	JOptionPane.showMessageDialog(frm_, 
        			new Object[] {"No OB Selected."}, 
        			"No OB Selected", 
        			JOptionPane.ERROR_MESSAGE);
        	return;
  	    }
        // The instrument lookup uses both the instrument code and the IP version of the block's
        // run.
        Instrument inst = InstrumentList.getInstance().getInstrument(cb.getObsRun().getInstCode(), cb.getObsRun().getIPVersion());
        if (!inst.hasReadmeData()){
    	      JOptionPane.showMessageDialog(objContainer_.getTopLevelAncestor(), 
        	    		   new Object[]{"There is no readme configuration available for this observing run."},
        	    		   "Readme Available",
        	    		  JOptionPane.ERROR_MESSAGE);
          return;
        }
        else{
      	    // first populate the readme form...
      	    OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
      	    ObservingRun obsRun = cb.getObsRun();
            Readme readme = persistence.populateReadmeFile(Media.PHASE2_DB, obsRun);
            // The readme must be on the run before rendering, since the report reads it from the
            // run.
            obsRun.setReadme(readme);
            String readmeFileReport = ReadmeFileReport.readmeFileReport(obsRun, AppConfig.getAppConfig().getBoolean("USD.ENABLED"));
            // Clearing is needed because the shared window may still show a previous run's report.
            readmeFileHistory_.clearTextArea();
            readmeFileHistory_.setWordWrappping(true);
	      	readmeFileHistory_.setTextArea(readmeFileReport);
	      	Dimension myD = new Dimension(725,400);
	      	readmeFileHistory_.setSize(myD);
		    readmeFileHistory_.setVisible(true);
		    // The program id in the title shows which run the shared window holds.
		    readmeFileHistory_.setTitle("Current Readme " + obsRun.getProgId());          
            return;                 
        }
      } catch (ObjectIOException e) {
	    	ErrorMessages.announceIOError(frm_, e);	
	    } catch (ObjectNotFoundException e1) {
	    	ErrorMessages.announceNoObject(frm_, e1);
	    }
	    return;
     }

  }
