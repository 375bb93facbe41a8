package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.configreport.ConfigReport;
import org.renvivel.ohs.phase2.apps.ot.configreport.ConfigReportRecord;
import org.renvivel.ohs.phase2.apps.ot.gui.ConfigReportBrowser;

/**
 * This class provide menu action to a allow configuration reporting.
 * 
 * 
 */
public class ConfigReportAction extends ActionSuperclass {

	/** Root logger. */
	private static Logger stdlog_ = Logger.getLogger(ConfigReportAction.class);

	/**
	 * A reference to the creator. It may seem to be more appropriate to have
	 * this as an independent static variable. But keeping it with the instance
	 * means you can have several creator simultaneously without confusing any
	 * actions.
	 */
	protected ObjectContainer folderView_;

	/**
	 * Boolean to indicate whether the report covers all rows of the container
	 * rather than only the selected ones.
	 * <P>
	 * This boolean must be specified as a constructor argument. All other
	 * arguments are specified in the superclass' constructor
	 */
	protected boolean folder_;

	/** Flag marking the end of the report steps */
	private boolean finished_ = false;

	/**
	 * Constructor stores the this reference in a field.
	 * 
	 * @param folderView
	 *            The frame. This object is required as a parent in a messsage
	 *            box.
	 * @param folder
	 *            Boolean "true" to indicate that the report includes all rows.
	 */
	public ConfigReportAction(ObjectContainer folderView, boolean folder, String name) {

		// The top-level ancestor must be a JFrame for this cast to succeed.
		super((JFrame) folderView.getTopLevelAncestor(), name);

		folderView_ = folderView;

		folder_ = folder;
	}

	/**
	 * Constructor stores the this reference in a field.
	 * 
	 * @param folderView
	 *            The frame. This object is required as a parent in a messsage
	 *            box.
	 * @param folder
	 *            Boolean "true" to indicate that the report includes all rows.
	 */
	public ConfigReportAction(ObjectContainer folderView, JComponent comp, boolean folder, String name) {
		super(comp, name);

		folderView_ = folderView;

		folder_ = folder;

	}

	/* Methods */

	/**
	 * Generate a configuration report for a selected item or all OBs.
	 * <p>
	 */
	public void actionPerformedImpl(java.awt.event.ActionEvent evt) {

		/* Ensure something is selected */

		Long[] idLongs = null;

		ObjectManager.getObjectManager();

		if (!folder_) {

			idLongs = folderView_.getAllSelected();
		} else {
			idLongs = folderView_.getAll();

		}// folder

		// Duplicates are dropped so each OB is reported once. The null and empty check comes after
		// this call, so a null from getAll or getAllSelected reaches it first.
		idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

		if (idLongs == null || idLongs.length == 0) {
			JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] { "There are no selected Business Objects ",
					"Which object should be reported?" }, "Nothing selected", JOptionPane.ERROR_MESSAGE);
			return;

		}

		new IncrementalActionAutomaton(new IncrementalReport(idLongs), (JFrame) folderView_.getTopLevelAncestor(),
				"Generating report ...");

	}

	/**
	 * Use an automaton to generate the report.
	 */
	public class IncrementalReport implements IncrementalAction {

		/** Encapsulate the data manipulation functionalty. */
		private ObjectManager objMgr = ObjectManager.getObjectManager();

		/** The set of valid ids. */
		private Long[] idLongs_;

		private ConfigReport rpt_;

		/**
		 * The instrument name.
		 * <p>
		 * To ensure that the reported OBs only belong to a single instrument
		 * this field is set from the methods of this class. There are two
		 * conditions to ascertain.
		 * <ul>
		 * <li>Are only Observation Blocks (CalibrationBlocks) being being
		 * reported ?
		 * <li>Is only a single instrument being reported ?
		 * </ul>
		 */
		private String instrument_;

		/** Flag to indicate whether the reported objects are invalid. */
		private boolean errorEncountered_ = false;

		/** Constructor. */
		public IncrementalReport(Long[] ids) {
			idLongs_ = ids;
			rpt_ = new ConfigReport();
		}

		/** How many left ? */
		public int getNumStepsRemaining(int counter) {

			int rc = 0;
			if (!finished_) {
				// Once finished_ is set, 0 is reported so the automaton stops early. For example,
				// 5 ids at counter 2 leaves 3 steps.
				rc = idLongs_.length - counter;
			}
			return rc;
		}

		/** Reset the termination flag at the start. */
		public void startOfAction() {
			// finished_ belongs to the outer action, so without this reset a second run would stop
			// at once.
			finished_ = false;
		}

		/**
		 * End of action.
		 */
		public void endOfAction() {
			if (!errorEncountered_) {
				// The report is shown only when no instrument error occurred. Missing objects do
				// not set the flag, so the report is still shown without them.
				showFinalMsg();
			}
		}

		/**
		 * Perform an action for a complexObject.
		 */
		public void performStep(int counter) {
			if (!finished_) {
				doReport(idLongs_[counter]);
			}
			// The run stops after the first error or after the last id. With 3 ids, counter 2 sets
			// finished_.
			if (errorEncountered_ || counter + 1 == idLongs_.length) {
				finished_ = true;
			}
		}

		/**
		 * Register an OB report in memory.
		 * <p>
		 * Updates the ConfigReport class.
		 */
		public void doReport(Long id) {

			try {
				Media device = Config.getCfg().getMediaFromId(id);
				Class objType = Config.getCfg().getClassFromId(id);
				BusinessObject bo = (BusinessObject) objMgr.getBusObj(device, id, objType);
				// Objects that are not CalibrationBlocks are skipped and do not take part in the
				// instrument check.
				if (bo instanceof CalibrationBlock) {
					CalibrationBlock blk = (CalibrationBlock) bo;
					String instr = blk.getOd().getInstrument();

					// The first OB fixes the instrument for the whole run. An unsupported
					// instrument ends the run.
					if (instrument_ == null) {
						instrument_ = instr;
						if (!rpt_.isReportSupported(instrument_)) {

							JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {
									"There is no Configuration Report defined for instrument " + instrument_, "No reporting is possible." },
									"Config Report Error", JOptionPane.ERROR_MESSAGE);
							errorEncountered_ = true;
						}
					} else {
						// An OB from a different instrument ends the run. OBs added before it stay
						// in rpt_, but endOfAction then shows nothing.
						if (!instrument_.equals(instr)) {
							JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] {
									"The selected OBs cover a multiple of instruments.",
									"Config Reports are only possible for OBs from a single instrument.", "Reporting not possible." },
									"Config Report Error", JOptionPane.ERROR_MESSAGE);
							errorEncountered_ = true;

						}

					}

					if (!errorEncountered_) {
						rpt_.addOB(blk);

					}
				}

			} catch (ObjectNotFoundException e) {
				// Lookup failures are announced, but errorEncountered_ stays false, so the run
				// continues with the next id.
				stdlog_.error(e);

				ErrorMessages.announceNoObject(null, e);
				return;
			} catch (ObjectIOException e) {

                ErrorMessages.announceIOError(null, e);
				return;
			}

		}// doReport

		/**
		 * Fill the table gui. First write the overall heading followed by lists
		 * of units
		 */
		public void showFinalMsg() {

			String report = rpt_.generateReport(true);
			Vector reportSet = rpt_.getReportSet();

            ConfigReportBrowser crb = new ConfigReportBrowser("Configuration Report");
			crb.setReport(report.toString());

			for (int r = 0; r < reportSet.size(); r++) {

				ConfigReportRecord rep = (ConfigReportRecord) reportSet.elementAt(r);

				for (int i = 0; i < rep.getOBIds().size(); i++) {
                    // The i-th entries of the record's parallel vectors describe the same OB. The
                    // stored OB id is a string, and r + 1 numbers the records from 1.
                    ConfigReportBrowser.addToOBToConfigReportTable(ConfigReport.intFromString(rep.getOBIds().elementAt(i)),
							rep.getOBTypes().elementAt(i), rep.getOBStatus().elementAt(i),
							rep.getOBProgramNames().elementAt(i), rep.getOBNames().elementAt(i), rep
									.getRAs().elementAt(i), r + 1);

				}

			}

			JFrame frm = new JFrame("Configuration Report");

			JPanel mainReportPanel = new JPanel(new BorderLayout());
			mainReportPanel.add(crb.getView(), BorderLayout.CENTER);
			JTextArea reportPanel = new JTextArea(report.toString(), 30, 25);
			mainReportPanel.add(new JScrollPane(reportPanel), BorderLayout.NORTH);

			frm.getContentPane().add(mainReportPanel);
			frm.pack();
			// setSize after pack replaces the packed size with 800 by 850.
			frm.setSize(800, 850);

			frm.setVisible(true);

			// The query starts only after the frame has been shown.
			crb.startQuery();

		}

	}

} // End ConfigReportAction.java
