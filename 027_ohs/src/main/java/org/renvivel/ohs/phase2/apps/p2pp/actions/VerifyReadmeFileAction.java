/*
 * Verifies the readme of the selected folder's observing run and shows the report in a shared text
 * window. It refuses runs that are not service mode, instruments without readme configuration and
 * runs without a readme. When the readme's IP version differs from the run's, the readme
 * attributes are first refreshed against the run's instrument and stored back on the run. An
 * information dialog appears if the old metadata differed.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.instruments.ReadmeAttributesFactory;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;

public class VerifyReadmeFileAction extends  ActionSuperclass {

    /**
     *  Logger.
     */ 
    private Logger stdlog_ = Logger.getLogger(VerifyReadmeFileAction.class);
    
    /**
     *  Parent hierarchy view tree.
     */
    private HierarchyView hView_;
    
    /**
    * Text winow for displaying the log. 
    */
    private static TextDisplayWidget log_= new TextDisplayWidget("Readme Verification Report");

    /**
     *  Creates a new VerifyReadmeFileAction object.
     *
     * @param  hView  Parent hierarchy view.
     */
    public VerifyReadmeFileAction (HierarchyView hView) 
    {
        super (hView, "Verify Readme");

        hView_ = hView;        
    }
    
    /**
     *  Verify a readme file.
     *
     * @param  ev  Triggered action.
     */
    public void actionPerformedImpl(ActionEvent ev) 
    {
        try
        {          
            // Get the root folder.
            Folder folder = hView_.getSelectedFolder(); 
                       
            // With no folder selected the action does nothing.
            if (folder==null) 
            {
                return;
            }

            ObservingRun obsRun  = folder.findObsRun();
			stdlog_.debug(obsRun.getObsMode());
            if (!obsRun.getObsMode().equalsIgnoreCase("S")) {
            	JOptionPane.showMessageDialog(hView_, 
						new Object[] {"The readme file option only applies to Service mode Observing Runs"},
						"Readme Available",
						JOptionPane.OK_OPTION);
				return;            	
            }
            
            // The instrument is looked up by the run's instrument code and IP version, which
            // matter for the upgrade step below.
            Instrument inst=InstrumentList.getInstance().getInstrument(obsRun.getInstCode(), obsRun.getIPVersion());

            if (!inst.hasReadmeData()){
            	JOptionPane.showMessageDialog(hView_, 
						new Object[] {"There is no readme configuration available for this observing run.","Try download refresh observing runs","If this still does not work then contact support@helpdesk.example"},
						"Readme Available Error",
						JOptionPane.OK_OPTION);
				return;
			}
            //Automatically deal with IP version Upgrades.
            if (obsRun.getReadme() != null) {
            	Readme readme =obsRun.getReadme();

            	stdlog_.debug("OLD IP VERSION "+obsRun.getIPVersion());
            	stdlog_.debug("NEW IP VERSION "+obsRun.getReadme().getIpVersion());
            	if (obsRun.getIPVersion()!=obsRun.getReadme().getIpVersion()) {
            	    //we need to run the metadata stuff and change to new instrument package
            		boolean isEquals=ReadmeAttributesFactory.isEqualsMeta(inst, readme.getRedmeAttributes());
            		ReadmeAttribute[] newReadmeAttributes=ReadmeAttributesFactory.refreshReadmeAttributes(inst,readme.getRedmeAttributes()) ;
            		// The readme takes the run's IP version, so a later verification finds the
            		// versions equal and skips the refresh.
            		readme.setIpVersion(obsRun.getIPVersion());
            		readme.setRedmeAttributes(newReadmeAttributes);
            		if (!isEquals){
            			JOptionPane.showMessageDialog(hView_, 
            					new Object[] {"This Readme has been updated to use","the Instrument Package specified in the Observing Run."},
            					"Update to new Instrument Package",
            					JOptionPane.INFORMATION_MESSAGE);
            		} 
            		obsRun.setReadme(readme);
            	}
            }  else {
            	JOptionPane.showMessageDialog(hView_, 
						new Object[] {"Readme file not created yet for this observing run"},
						"Readme Not Created",
						JOptionPane.OK_OPTION);
				return; 
            }
            
            
          	// The report window is static and shared by all instances, so it is cleared before
          	// each new report.
          	log_.setSize(new Dimension(700,300));
          	log_.clearTextArea();
          	log_.setVisible(true);
          	String report = obsRun.getReadme().verifyReport();
          	// An empty report means nothing was flagged, so a success text is shown instead.
          	if (report.length() > 0) {
          	  log_.setTextArea(report.toString());
          	} else {
         	  log_.setTextArea("Readme Verified Succesfully");
          	}
          } 
          catch (ObjectIOException e) 
          {
            // Only ObjectIOException is caught here; it is reported through announceIOError.
            announceIOError (e);
          }

     }
}
