/*
 * Shows the readme report of an observing run in a shared text window. It finds the run either
 * from a run code the user types or from the OB selected in the object container. The readmeByRun
 * flag, fixed at construction, picks the path. Both paths return an ObservingRun with its Readme
 * already attached, or null after showing the user a message. Any exception on either path ends in
 * a single error dialog.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.Readme;
import org.renvivel.ohs.dfs.phase2.ReadmeFileReport;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class ShowReadmeFileHistoryAction extends ActionSuperclass {
	
	private static final long serialVersionUID = 1L;
	
	private ObjectContainer objContainer_;
	private JFrame frm_;
	
	/**
	 * True prompts the user for a run code; false uses the OB currently selected in objContainer_.
	 */
	private boolean readmeByRun;
	
	/**
	 * Static, so every instance of this action writes into and shows the same window; its text is
	 * cleared before each new report.
	 */
	private static TextDisplayWidget 
		readmeFileHistory_ = new TextDisplayWidget("Current Readme File");
	
	
	public ShowReadmeFileHistoryAction(
			ObjectContainer objContainer , JFrame frm , 
			String name , boolean readmeByRun) {
		super(frm, name);
		this.readmeByRun = readmeByRun;
		objContainer_ = objContainer;
		frm_ = frm;
	}
	
	
	public void actionPerformedImpl(ActionEvent evt) {
		try {
			
			OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
			
			ObservingRun obsRun = null;
			String runCode = null;
			
			if(readmeByRun) {
				// The run code comes from the dialog this method opens; the argument passed here
				// is still null.
				obsRun = getObservingRunByRunCode(persistence, runCode);
			} else {
				Integer idVal = objContainer_.getSelected();
				obsRun = getRunByObId(persistence, idVal);
			}
			
			// Either lookup returns null when the user cancels or when a check fails, after
			// showing its own message, so nothing is displayed in those cases.
			if(obsRun != null && obsRun.getReadme() != null) {
			
				String readmeFileReport = ReadmeFileReport.readmeFileReport(obsRun, true);
			
				readmeFileHistory_.clearTextArea();
				readmeFileHistory_.setWordWrappping(true);
				readmeFileHistory_.setTextArea(readmeFileReport);
				readmeFileHistory_.setSize(new Dimension(725,400));
				readmeFileHistory_.setVisible(true);
				readmeFileHistory_.setTitle("Current Readme " + obsRun.getProgId());
			}
			
		} catch (Exception e) {
			// Failures from persistence or the services, including a ServiceException from the OB
			// path, are reported here with an empty message text.
			ErrorMessages.announceError(frm_, "" , e);
		}
	}

	
	/**
	 * Resolves the run of the OB with the given id and attaches its readme. It returns null after
	 * an error dialog when no OB is selected, the OB is not found, its instrument configuration is
	 * missing, or that configuration has no readme data.
	 */
	private ObservingRun getRunByObId(
			OHSPersistence persistence , Integer idVal) 
		throws ServiceException, ObjectNotFoundException, ObjectIOException {
		
		ObsBlock ob = null;
		
		// Both null and -1 are treated as no selection.
		if (idVal == null || idVal.intValue() == -1) {
			JOptionPane.showMessageDialog(
					frm_, 
					new Object[] {"No OB Selected."},
					"No OB Selected", JOptionPane.ERROR_MESSAGE);
			return null;
		} else {
			ob = QueueManager.getObController().getPhase2Service().findObsBlockLight(idVal);
		}
		
		if(ob == null) {
			JOptionPane.showMessageDialog(
					frm_,
					new Object[]{"No OB Selected."},
					"No OB Selected", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		// Get instrument configuration and its readme configuration.
		float ipVersion = -1.0f;

		// -1.0 stays the version passed to getInstrument when the OB has no observation
		// description.
		if (ob.getObsDescription() != null) {
			ipVersion = ob.getObsDescription().getIpversion();
		}

		Instrument inst = QueueManager.getObController().getPhase2Service()
				.getInstrument(ob.getObsDescription().getInstrument(),
						ipVersion);

		if (inst == null) {
			JOptionPane
					.showMessageDialog(
							objContainer_.getTopLevelAncestor(),
							new Object[] { "There is no instrument configuration "
									+ ob.getObsDescription().getInstrument()
									+ ipVersion + " available for this observing run." },
							"Readme Available", JOptionPane.ERROR_MESSAGE);
			
			return null;
		}

		if (!inst.hasReadmeData()) {
			JOptionPane
					.showMessageDialog(
							objContainer_.getTopLevelAncestor(),
							new Object[] { "There is no readme configuration available for this observing run." },
							"Readme Available", JOptionPane.ERROR_MESSAGE);

			return null;
		}
		
		// The OB carries only its scheduling report id; the report gives the run id, and the full
		// ObservingRun is then loaded by that id.
		SchedRep schedRep = 
			QueueManager.getObController().getObservingRunService().findSchedRepById(ob.getSchedRepId());
		
		ObservingRun obsRun = (ObservingRun) OpcDbaseMgr.getInstance().getDbObj(schedRep.getObsRun().getId(), ObservingRun.class);
		
		// The readme is read from the phase 2 database for this run and this scheduling report,
		// then set on the run so the caller's getReadme check sees it.
		Readme readme = persistence.populateReadmeFile(
				Media.PHASE2_DB, obsRun, ob.getSchedRepId());

		obsRun.setReadme(readme);
		
		return obsRun;
	}
	
	
	/**
	 * Asks for a run code in a dialog and loads the matching run with its readme; returns null on
	 * cancel or when no run matches.
	 */
	private ObservingRun getObservingRunByRunCode(
			OHSPersistence persistence , String runCode) 
		throws ObjectNotFoundException, ObjectIOException {
		
		String[] readmeLabels = {"Run Code: "};
		
		JTextField runText = new JTextField();
		
		Component[] readmePanels = { runText };
		
		SimpleInputDialog runCodeReadme =
			new SimpleInputDialog(
					frm_,
					"Readme from Run",
					"Only Readme run info will be displayed. \n" +
					"Edit Run Code.\n" +
					"e.g. 080.A-123(A)\n",
					readmeLabels,
					readmePanels
				);
		
		runCodeReadme.setVisible(true);
		
		// A choice of 0 is taken as confirmation; any other value returns null without a message.
		if(runCodeReadme.getUserChoice() == 0) {
			
			runCode = runText.getText().trim();
			
			// Runs matching the trimmed code are fetched from the phase 1 store.
			StorableObject[] objList = 
				OpcDbaseMgr.getInstance().getObj(
					null, Phase1SelectStmt.wcRunCode(runCode), ObservingRun.class);
			
			ObservingRun obsRun = null;
			
			if(objList != null && objList.length != 0) {
			
				ObservingRun finalObsRun = null;
				
				// Keep the run with the most recent period.
				for(StorableObject rObj : objList) {
					ObservingRun tmpObsRun = (ObservingRun) rObj; 
						
					// The strict comparison keeps the first run among equal periods, so periods
					// 80, 82, 82 select the first 82.
					if(finalObsRun == null || 
							finalObsRun.getPeriod() < tmpObsRun.getPeriod()) {
						finalObsRun = tmpObsRun;
					}
				}
				
				if(finalObsRun != null) {
					// 0 is passed as the scheduling report id here, whereas the OB path passes the
					// OB's own report id.
					Readme readme = persistence.populateReadmeFile(
							Media.PHASE2_DB, finalObsRun, 0);
	
					finalObsRun.setReadme(readme);
					
					obsRun = finalObsRun;
				}
				
				return obsRun;
				
			} else {
				
				// The message reports 0 entries for both a null and an empty result.
				Integer runObjSize = 0;
				if(objList != null) {
					runObjSize = objList.length;
				}
				
				
				JOptionPane.showMessageDialog(
						frm_, 
						new Object[] {"Run '" + runCode + "' not retrieved.\n " 
								+ runObjSize + " entries found."},
						"Run loading error.", JOptionPane.ERROR_MESSAGE);
			}
			
			
		} else {
			return null;
		}
		
		
		// Reached only after the no-match message has been shown.
		return null;
	}

}
