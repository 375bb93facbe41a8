/*
 * Writes each OB shown for the first selected open queue to its own .obd file in a directory the
 * user picks. actionPerformedImpl returns early when no open queue is selected, asks for a
 * directory, reads all OB ids from that queue's items view, checks write permission and hands an
 * IncrementalDumpQueue to IncrementalActionAutomaton, which drives it step by step under a
 * "Dumping...." title. Each step fetches one OB through the phase 2 service, converts it with
 * QueueManager.toOBD and writes it, asking before it overwrites an existing file. The file chooser
 * is static, so all instances share it and the folder it last showed.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * Stores the OBs of the selected queue into files in OBD format
 */

public class DumpQueueAction extends ActionSuperclass {

	private static final long serialVersionUID = 1L;

	private static Logger LOG = Logger.getLogger(DumpQueueAction.class);

	private QueueContainer otMainView_;

	private static SwingFileChooser fileChooser_ = new SwingFileChooser();

	static {
		// Runs once when the class loads: the configured dump directory becomes the preselected
		// entry and its parent the starting folder.
		File dumpFile = new File(OTAppConfig.getAppConfig().getDumpDir());

		fileChooser_.setCurrentDirectory(new File(dumpFile.getParent()));
		fileChooser_.setSelectedFile(dumpFile);
	}

	/**
	 * 
	 * Constructor for the class.
	 * 
	 * @param otMainView
	 *            It is the parent class of this action.
	 * @param name
	 *            Usual parameter in a RCP application.
	 */
	public DumpQueueAction(QueueContainer otMainView, String name) {
		super(otMainView.getParentFrame(), name);
		otMainView_ = otMainView;
	}

	public void actionPerformedImpl(ActionEvent ev) {

		LOG.debug("!!!!!!!!!!!!!!! Dump Action Event " + ev);

		// Only the first selected open queue is dumped; with no selection nothing is done.
		long[] queueIds = otMainView_.getSelectedOpenQueueIds();
		if (queueIds.length == 0) {
			return;
		}

		// Set on every call because the chooser is shared; only directories can be picked.
		fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// The dialog result is checked further down; the queue's OB ids are read whether or not
		// the user approved.
		int returnVal = fileChooser_.showOpenDialog(null);

		LOG.debug("Ids "
				+ Config.getCfg().tableToUniqueId(queueIds[0],
						Queue.class));

		// A queue in the system
		// Assumes only one open queue

		QueueView manager = OTViewManager.getOTViewMgr().getQueueView(
				queueIds[0]);
		// The panel that shows the OBs
		QueueItemsBView view = manager.getQueueItemsView();

		// Takes every id in the view, not only the selected rows.
		Integer[] obIds = view.getView().getAllIds();

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			File f = fileChooser_.getSelectedFile();

			// The check is on the chosen directory itself; on failure an error dialog is shown and
			// nothing is dumped.
			if (!f.canWrite()) {
				JOptionPane
						.showMessageDialog(
								null,
								new Object[] { "No write permissions to dump queue to this directory" },
								"No write permisssions",
								JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The trailing separator lets doDump append file names directly.
			String path = fileChooser_.getSelectedFile().getAbsolutePath()
					+ File.separator;

			int result = JOptionPane.YES_OPTION;

			switch (result) {
			case 0:
				new IncrementalActionAutomaton(new IncrementalDumpQueue(obIds,
						path), otMainView_.getParentFrame(), "Dumping....");
				break;
			default:
				break;
			}
			return;

		}

	}

	/**
	 * Step worker for the automaton: counter indexes obIds_, and one instance's returnValueOpt_
	 * carries the overwrite answer from file to file.
	 */
	public class IncrementalDumpQueue implements IncrementalAction {
		private Integer[] obIds_;
		private String path_;
		/**
		 * -1 means no overwrite answer yet; 2 means overwrite all, which suppresses further
		 * prompts for this dump.
		 */
		int returnValueOpt_ = -1;

		public IncrementalDumpQueue(Integer[] obIds, String path) {
			obIds_ = obIds;
			path_ = path;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.renvivel.ohs.core.gui.baseaction.IncrementalAction#getNumStepsRemaining
		 * (int)
		 */
		public int getNumStepsRemaining(int counter) {
			// Ids are copied to Long values and passed with counter to ObjUtils.howManyNotNull,
			// which gives the steps left.
			Long[] obIds = new Long[obIds_.length];
			for (int i = 0; i < obIds_.length; i++) {
				obIds[i] = new Long(obIds_[i].intValue());
			}
			return ObjUtils.howManyNotNull(obIds, counter);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.renvivel.ohs.core.gui.baseaction.IncrementalAction#performStep(int)
		 */
		public void performStep(int counter) {
			// A failed OB is logged and skipped, so the remaining OBs are still dumped.
			try {
				// Unboxing to int means a null id throws here and is logged like any other
				// failure.
				doDump(obIds_[counter]);

			} catch (Exception e) {
				LOG.error("Could not dump OB " + obIds_[counter], e);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.renvivel.ohs.core.gui.baseaction.IncrementalAction#startOfAction()
		 */
		public void startOfAction() {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.renvivel.ohs.core.gui.baseaction.IncrementalAction#endOfAction()
		 */
		public void endOfAction() {

		}

		public void doDump(int obId) throws ServiceException, IOException {

			LOG.debug("@@@@@@@@@@@@@@ OB ID " + obId);

			// The class is looked up only for the debug log.
			Class<? extends StorableObject> c = Config.getCfg().getClassFromId(
					obId);
			LOG.debug("Class = " + c);

			ObsBlock obsBlock = QueueManager.getObController()
					.getPhase2Service().findObsBlock(obId);

			// Example: OB 42 named "My OB" gives "42My-OB.obd"; id and name are joined with no
			// separator.
			String fileName = obId
					+ obsBlock.getItemName().replace(' ', '-')
					+ ".obd";

			File file = new File(path_ + fileName);

			// Option 2 of the overwrite dialog applies to all following files
			if (file.exists()) {
				// Once 2 is chosen the dialog is skipped for every later existing file; any other
				// answer covers this file only and the question is asked again next time.
				if (returnValueOpt_ != 2) {

					returnValueOpt_ = OverwriteOptionPane.showOptionDialog(
							null, "Do you wish to overwrite previously dumped file "
									+ fileName + " ?",
							"Overwrite files");

				}
			}

			// Overwrite OB
			if (!file.exists() || returnValueOpt_ == JOptionPane.YES_OPTION
					|| returnValueOpt_ == 2) {

				LOG.debug("file " + path_ + fileName);

				// Reached when the file is new or the last answer was yes (0) or overwrite all
				// (2); FileWriter replaces any existing content.
				FileWriter fw = new FileWriter(path_ + fileName);

				String obd = QueueManager.toOBD(obsBlock, OTAppConfig
						.getAppConfig().getAppName());

				fw.write(obd);
				fw.close();
			}
		}

	}

}
