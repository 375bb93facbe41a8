package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionNoSwingUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.configreport.ConfigReport;
import org.renvivel.ohs.phase2.apps.ot.configreport.ConfigReportRecord;
import org.renvivel.ohs.phase2.apps.ot.gui.ConfigReportBrowser;

/**
  * An action generating a configuration report for the selected (or all) OBs.
  */
public class ConfigReportAction extends ActionSuperclass
{

	private static final long serialVersionUID = 1L;
	
	protected ObjectContainer folderView_;
	 
	  protected boolean loadAllObs;

	  private boolean finished_ = false;
	  
  /**
   * Constructor
   * @param folderView the panel/head node that we are extracting
   * the observing blocks from
   * @param comp a component associated with the initiating action
   * @param loadAll flag indicating if all ones affixed should be loaded
   * regardless of whether they have been selected.
   * @param name the name of the action
   */
  public ConfigReportAction(ObjectContainer folderView, JComponent comp,
	boolean loadAll,  String name) {

    super(comp, name);
    
    folderView_ = folderView;
    
    loadAllObs = loadAll;

  }
  
  @Override
  public void actionPerformedImpl(ActionEvent evt) {

    // get all the ids, short out if necessary
       
         Integer[] idLongs = null;
        if (loadAllObs) {
           idLongs = folderView_.getAllIds();
         } else {
           idLongs = folderView_.getSelectedIds();
         }

         // Duplicates are removed so each OB is added to the report only once. The cast assumes
         // uniqueOccurrences returns the same Integer[] type it was given.
         idLongs = (Integer[])ObjUtils.uniqueOccurrences(idLongs);

         // The null check comes after de-duplication, so a null or empty id list from the
         // container ends here with a warning and no report.
         if (idLongs == null || idLongs.length == 0) {
           ErrorMessages.announceWarn("There are no selected OBs");
         } else {
        	 new IncrementalActionNoSwingUtils(new IncrementalReport(idLongs), 
					(JFrame) folderView_.getTopLevelAncestor(),
					"Generating report ...");
         }
             
    
}


 /**
   * this implementation of the IncrementalAction allows individual Obs
   * to be added to the report one at a time and hence facilitates the use
   * of a message moniter
   */
  public class IncrementalReport implements IncrementalAction {

    private Integer[] obIds;
    private ConfigReport rpt;
    private String instrument_;
    private boolean errorEncountered_ = false;

    /**
      * Construct an incremental report object
      * @param ids the unique identifier for the obs
      */
    public IncrementalReport(Integer[] ids) {

        obIds = ids;
        rpt = new ConfigReport();
    
    }

    /**
      * Returns the number of steps remaining and takes the number completed
      * so far. this facilitates the use of a message moniter so the remaining
      * time to process all the
      * selected OBs can be displayed.
      *
      * @param counter the number of steps completed so far
      * @return the number of steps remaining
      */
    public int getNumStepsRemaining(int counter) {

      int rc = 0;
      // Once finished_ is set, zero is reported as remaining even if ids are left. This is how an
      // error stops the progress monitor before all OBs are processed.
      if(!finished_)
        rc = obIds.length - counter;
       
      return rc;
    }

    /**
      * initialisation to perform
      */
    public void startOfAction() {
      // finished_ is a field of the outer action and is shared by every run of it, so it is reset
      // at the start of each run.
      finished_ = false;
    };


    /**
      * clean up to execute at the end of the action
      */
    public void endOfAction() {

		// The report window opens only when every processed OB was added without error. A partial
		// report is never shown.
		if(!errorEncountered_) {
          showFinalMsg();
		}
    };


    /**
     * this is the actual method that performs the
     * tasks with the chungs, one at a time
     * @param counter the number of steps completed so far including this one
     */
    public void performStep(int counter) {

      // After an error, later steps are still called but do nothing.
      if(!finished_)
        doReport(obIds[counter]);
      if(errorEncountered_)
      	finished_ = true;
      // With 3 ids, the step with counter 2 is the last, and it marks the run finished.
      if(counter + 1 == obIds.length)
        finished_ = true;
        
    }

    
    /**
      * Retrieves the OB from the data store and adds it to the
      * configuration report.
      */
    public void doReport(Integer id) {
    
	  try {
    	
		// An id with no stored OB is skipped silently. It is neither an error nor a report entry.
		ObsBlock ob = QueueManager.getObController().getPhase2Service().findObsBlock(id);
		
        if(ob != null) {
          SchedRep schedRep = QueueManager.getObController().getObservingRunService().findSchedRepLightById(ob.getSchedRepId());
          
          String instr = ob.getObsDescription().getInstrument();

          // The first OB found fixes the instrument for the whole report. Later OBs must match it.
          if (instrument_ == null) {
            instrument_ = instr;
            if (!rpt.isReportSupported(instrument_)) {
              ErrorMessages.announceError(null,
              "There is no Configuration Report defined for instrument " + instrument_);
            
              errorEncountered_ = true;
            }
          } else if (!instrument_.equals(instr)) {
            ErrorMessages.announceError(null,
            "The selected OBs cover a multiple of instruments." +
            "Config Reports are only possible for OBs from a single instrument.");
            
            errorEncountered_ = true;
          }

          // An OB from an unsupported or mismatched instrument is never added to the report.
          if (!errorEncountered_) {
            try {
              rpt.addOB(ob, schedRep);
            }
            catch ( ServiceException e ) {
             ErrorMessages.announceError(null,"Error with ob :"+ob.getObId()+" Program "+schedRep.getProgid(),e);
             errorEncountered_ = true;
            }
          }
        }
	  } catch (Exception e) {
		ErrorMessages.announceError(null,"Error: ",e);
		errorEncountered_ = true;
	  }

    }
    
    public void showFinalMsg() {    	
        
        // The same generated text fills both the browser and the text area at the top of the
        // window.
        String report = rpt.generateReport(true);
        List<ConfigReportRecord> reportSet = rpt.getReportSet();
        
        ConfigReportBrowser crb = new ConfigReportBrowser("Configuration Report");
        crb.setReport(report.toString());
        
        //Populate the OB to Config Report table.       
        for(int r = 0; r < reportSet.size(); r++) {
        	
        	// The OB columns of a record are parallel vectors, so index i refers to the same OB in
        	// each of them.
        	ConfigReportRecord rep = (ConfigReportRecord)reportSet.get(r);
        	
        	for(int i = 0; i < rep.getOBIds().size(); i++) {
        		
        		ConfigReportBrowser.addToOBToConfigReportTable(
        			ConfigReport.intFromString((String)rep.getOBIds().elementAt(i)),
        			(String)rep.getOBTypes().elementAt(i),
        			(String)rep.getOBStatus().elementAt(i),
        			(String)rep.getOBProgramNames().elementAt(i),
        			(String)rep.getOBNames().elementAt(i),
        			(String)rep.getRAs().elementAt(i),
        			r + 1);        		
        	}
        }
       
        JFrame frm = new JFrame("Configuration Report");
        
        JPanel mainReportPanel = new JPanel(new BorderLayout());
        mainReportPanel.add(crb.getView(), BorderLayout.CENTER);
        
        JTextArea reportPanel = new JTextArea(report.toString(), 30, 25);        
        mainReportPanel.add(new JScrollPane(reportPanel), BorderLayout.NORTH);
        
        frm.getContentPane().add(mainReportPanel);
		
		frm.pack();
		// Setting the size after pack overrides the packed size with a fixed 800 by 850 window.
		frm.setSize(800, 850);
		frm.setVisible(true);
		
		// The browser query starts only after the window is visible and its table has been filled.
		crb.startQuery();
		
	}
  }
}
