/*
 * Opens an editor for the user support details of the run that owns the OB selected in the
 * container. It keeps at most one registered editor per run id in runUsgEditMap. The lookup goes
 * from OB id to light OB, then to scheduling report, then to run id. The details are read from the
 * database, and their pre-imaging flag is set from the run's readme attributes before the editor
 * is built. A repeat request for a run that already has an editor brings that window to front
 * instead, and each failed step shows a message and stops.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.Readme;
import org.renvivel.ohs.dfs.phase2.USDReadmeDatails;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase2.USDFileDBIO;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

/**
 * The "Edit User Support File" action.
 * Opens the user support file editor for the run of the selected OB,
 * one editor window per run.
 */
public class USGEditAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by run id; a missing key and a null value both mean there is no open editor for that
	 * run, which resetWindow relies on.
	 */
	Map<Integer,USDEditView> runUsgEditMap = new HashMap<Integer,USDEditView>();
	
	private ObjectContainer objectContainer_;
	
	
	
	
	/**
	 * Creates the action.
	 * @param objectContainer object container
	 */
	public USGEditAction(ObjectContainer objectContainer) {
		super("Edit User Support File");
		this.objectContainer_ = objectContainer;
			
	}
	
	private void editUSGFile() throws ObjectNotFoundException, ObjectIOException {
		
		ObsBlock ob = null;

		Integer idVal = objectContainer_.getSelected();
		// Both null and -1 count as no selection.
		if (idVal == null || idVal.intValue() == -1) {
			JOptionPane.showMessageDialog(
					objectContainer_.getTopLevelAncestor(),
					new Object[] { "No OB Selected." }, "No OB Selected",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			ob = QueueManager
					.getObController()
					.getPhase2Service()
					.findObsBlockLight(idVal);
			
			
			if (ob == null) {
				JOptionPane.showMessageDialog(objectContainer_
						.getTopLevelAncestor(),
						new Object[] { "No OB Selected." }, "No OB Selected",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
	
			SchedRep schedRep = QueueManager.getObController()
					.getObservingRunService().findSchedRepById(
							ob.getSchedRepId());
			if (schedRep != null) {
				if (schedRep.getObsRun() != null) {
					// Checked before any database read, so an open editor is reused without
					// reloading its details.
					USDEditView usdEditView = runUsgEditMap.get(schedRep.getObsRun().getId());
					
					if (usdEditView == null) {
						USDReadmeDatails usdDetails = null;
						// Read with both the run id and the OB's scheduling report id; a null
						// result leads to the not-found warning below.
						usdDetails = USDFileDBIO.read(schedRep.getObsRun().getId().intValue(),
								ob.getSchedRepId());
						if (usdDetails != null) {
							//get pre imaging
							OHSPersistence
							persistence = (OHSPersistence) OHSPersistence
							.getObjectManager();
							
							ObservingRun obsRun = (ObservingRun) OpcDbaseMgr
							.getInstance().getDbObj(schedRep.getObsRun().getId(), ObservingRun.class);
							// This path reads the readme from Media.DBASE using the scheduling
							// report's own id.
							Readme readme = persistence.populateReadmeFile(Media.DBASE, obsRun, schedRep.getId());
							if(readme != null){
								if(readme.getRedmeAttributes() != null) {
									for(ReadmeAttribute attr: readme.getRedmeAttributes()) {
										if(attr.getName().equals("IsPreImaging")) {
											// new Boolean(String) is true only for "true" ignoring
											// case, so any other value sets false; if several
											// attributes share this name, the last one wins.
											usdDetails.setPreImaging(new Boolean(attr.getValue()));
										}
									}
								}
							}
							
							USDEditView usgEditView = new USDEditView();
							usgEditView.addAction(this);
							
							// Registered before init, so the map already holds this run's editor
							// while it is being set up.
							runUsgEditMap.put(schedRep.getObsRun().getId(),usgEditView);
							usgEditView.init(schedRep.getObsRun().getId(), usdDetails);
						} else {
							JOptionPane
									.showMessageDialog(
											objectContainer_
													.getTopLevelAncestor(),
											new Object[] { "Usd details of program: "
													+ schedRep.getProgid()
													+ " not found" },
											"Readme Details.",
											JOptionPane.WARNING_MESSAGE);
						}
					} else {
						usdEditView.toFront();
					}
				} else {
					JOptionPane
							.showMessageDialog(objectContainer_
									.getTopLevelAncestor(),
									new Object[] { "Run of program: "
											+ schedRep.getProgid()
											+ " not found." }, "Readme Details.",
									JOptionPane.WARNING_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(objectContainer_
						.getTopLevelAncestor(), new Object[] {
						"Program with id: " + ob.getSchedRepId()
								+ " not found." }, "Readme Details.",
						JOptionPane.WARNING_MESSAGE);
			}
		
		} catch (ServiceException e) {
			// Service failures are reported without a parent window; the declared persistence
			// exceptions propagate to actionPerformed.
			ErrorMessages.announceError(null,"Unexpected Error." , e);
			
		}


	}
	
	public void actionPerformed(ActionEvent e){
		try{
			editUSGFile();
		}catch(Exception exc){
			// Catches ObjectNotFoundException, ObjectIOException and any runtime exception from
			// editUSGFile.
			ErrorMessages.announceError(null, "Cannot edit  usg file", exc);
		}
	}


	/**
	 * Clears the entry for runId by storing null, so the next request for that run opens a new
	 * editor rather than bringing an old one to front.
	 */
	public void resetWindow(Integer runId) {
		runUsgEditMap.put(runId, null);
	}

	
	
}
