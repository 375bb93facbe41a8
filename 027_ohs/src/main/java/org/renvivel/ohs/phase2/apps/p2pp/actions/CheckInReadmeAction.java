/*
 * Checks in the readme of the observing run that contains the folder selected in a hierarchy view.
 * After authentication it requires a service-mode run and marks the readme status "D". If the
 * run's instrument package version differs, it moves the readme's attributes to that version, then
 * verifies the readme and shows any report in a shared log window. A readme already checked in is
 * refused; otherwise the user confirms and the server check-in runs. Only after that succeeds is
 * the readme flagged as checked in, the main window's readme icon updated and an open readme
 * editor reloaded.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.instruments.ReadmeAttributesFactory;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.phase2.apps.p2pp.ReadmeEditView;

public class CheckInReadmeAction extends ActionSuperclass {
	 
	  /**
	   * Static window shared by all instances; it is resized and cleared before each verification
	   * report.
	   */
	  private static TextDisplayWidget log_ = new TextDisplayWidget(
	      "Readme Verification Report");
	  private HierarchyView hView_;
	 
	  private Logger stdlog_ = (Logger) Logger
	      .getInstance(VerifyReadmeFileAction.class);


	  public CheckInReadmeAction(HierarchyView hView) {
	    super(hView, "CheckIn Readme");
	    hView_ = hView;
	  }

	  public void actionPerformedImpl(ActionEvent ev) {
	    Persistence persistence = Persistence.getInstance();
	    ObservingRun or = null;
	  
	    // Authentication comes before any lookup, so an unauthenticated user sees no mode or
	    // readme messages.
	    if (!OHSApplication.ensureAuthenticated()) return;
	    try {
			or=hView_.getSelectedFolder().findObsRun();
		} catch (ObjectIOException e1) {
			ErrorMessages.announceIOError(hView_,e1);
			return;
		}

	    // Unlike block check-in, visitor mode is never accepted here; any mode other than "S"
	    // stops the action.
	    if (!or.getObsMode().equalsIgnoreCase("S")) {
	      JOptionPane.showMessageDialog(hView_.getTopLevelAncestor(),
	          new Object[] { "Only readme files for service-mode Observing Runs",
	              "can be checked-in." }, "Cannot Check-In",
	          JOptionPane.ERROR_MESSAGE);
	      return;
	    }

	    Readme readme = or.getReadme();
	    if (readme != null) {
	    	// The status is set before verification and confirmation, so it stays changed in
	    	// memory even when a later step returns early.
	    	readme.setStatus("D");
	    	// bring the readme up to the instrument package of the observing run
	    	if(or.getIPVersion()!=or.getReadme().getIpVersion()){
	    		Instrument inst = InstrumentList.getInstance().getInstrument(or.getInstCode(), or.getIPVersion());
	    		// Equality is tested before the attributes are refreshed, so the user is told of
	    		// the update only when the instrument's metadata differed from the readme's.
	    		boolean isEquals = ReadmeAttributesFactory.isEqualsMeta(inst, readme.getRedmeAttributes());
	    		ReadmeAttribute[] newReadmeAttributes = ReadmeAttributesFactory.refreshReadmeAttributes(inst,readme.getRedmeAttributes());
	    		readme.setRedmeAttributes(newReadmeAttributes);
	    		readme.setIpVersion(or.getIPVersion());
	    		if(!isEquals)
	    			JOptionPane.showMessageDialog(hView_,
				              new Object[] {
				                  "This Readme has been updated to use",
				                  "the Instrument Package specified in the Observing Run."},
				              "Update to new Instrument Package",
				              JOptionPane.INFORMATION_MESSAGE);
	    			
	    		// Stores the migrated readme back on the run so later reads see the new attributes
	    		// and version.
	    		or.setReadme(readme);
	    	}
	    	 log_.setSize(new Dimension(700, 300));
		      log_.clearTextArea();
		      
		      // An empty report means the readme passed; any text blocks the check-in and is shown
		      // after a leading failure line.
		      String report = readme.verifyReport();

		      // On verification errors show the report in the log window
		      if (report.length() > 0) {  
		      	log_.setTextArea("Readme failed verification and cannot be checked in \n"+report.toString()); 
		        log_.setVisible(true);
		        return;
		      }
		    

	      
	      //Only checked in if it isn't checked in
	      if(readme.isCheckedIn())
	    	JOptionPane.showMessageDialog(hView_.getTopLevelAncestor(),
		          new Object[] { "Readme is already checked in",
		              "Please check the readme out make changes and the check the readme" },
		          "Cannot Check-In", JOptionPane.ERROR_MESSAGE); 
		      else {
		      int option = JOptionPane.showConfirmDialog(hView_
		          .getTopLevelAncestor(), new Object[] { "Are you sure you want to check-in the readme file for this run ?" },
		          "Continue with Check-In?", JOptionPane.OK_CANCEL_OPTION);

		      switch (option) {
		      case JOptionPane.CLOSED_OPTION:
		        return;
		      case JOptionPane.CANCEL_OPTION:
		        return;
		      default:
		        break;
		      }
		      persistence = Persistence.getInstance();
		      try {
				// The readme is flagged and the UI updated only after the server call returns
				// normally; any of the three errors leaves the flag unchanged.
				persistence.checkInReadmeFile(or);
				readme.setCheckedIn(true);
				MainWindow.getPrincipalWindow().setReadmeIcon(false);
				or.setReadme(readme);
				// An open editor is reinitialised from the run so it shows the checked-in readme;
				// a hidden one is left alone.
				if(ReadmeEditView.getInstance().isVisible()){
					ReadmeEditView.getInstance().init(or);
				}
			} catch (ObjectIOException e) {
				ErrorMessages.announceIOError(hView_,e);
			} catch (ObjectNotFoundException e) {
				ErrorMessages.announceNoObject(hView_,e);
			} catch (IOException e) {
				ErrorMessages.announceIOError(hView_,e);
			}
		      
		      }
	      
	      return;
	    } else {
	      JOptionPane.showMessageDialog(hView_, new Object[] {
	              "Readme file not created yet for this observing run"
	               }, "Readme Not Created",
	          JOptionPane.ERROR_MESSAGE);
	    }
	    return;
	  }
	}
