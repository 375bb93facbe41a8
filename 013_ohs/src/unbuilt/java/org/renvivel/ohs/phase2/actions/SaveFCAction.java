package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectSelector;

/*****************************************************************************
 * Saves the finding charts of the chosen OBs into a directory selected by the
 * user.
 ****************************************************************************/
public class SaveFCAction extends ActionSuperclass {

	private Media device_;

	private ObjectContainer folderView_;

	private boolean allOBs_;

	private JFrame frm_;

	/**
	 * Holds the last overwrite reply for the whole run, and startOfAction resets it. While it is
	 * 2, existing files are overwritten without asking.
	 */
	private int returnValue_;

	private ObjectSelector objSelector_;

	/** file-chooser used to select the export directory */
	private static SwingFileChooser fileChooser_ = new SwingFileChooser();

	/**
	 * Resolved on first use by doSave and cached.
	 */
	static Class observationBlockClass_;

	// Initialize the fileChooser.
	//
	// This is a class initializer - the static code block inside here
	// is run once when the class is loaded.
	static {

		// start in the configured finding chart directory
		File f1 = new File(AppConfig
				.getAppConfig().getFcDir());
		// The chooser opens in the parent of the configured directory, with that directory
		// preselected.
		fileChooser_.setCurrentDirectory(new File(f1.getParent()));
		fileChooser_.setSelectedFile(f1);
	}

	/*****************************************************************************
	 * Constructor.
	 * 
	 * @param device
	 *            The media (file or database) for which this action is intended.
	 * @param folderView
	 *            the ObjectContainer window
	 * @param name
	 *            The titled text to display in the calling GUI element.
	 * @param allOBs
	 *            Whether to save the finding charts of all OBs in the folder
	 *            rather than only of the selected ones
	 ****************************************************************************/
	public SaveFCAction(Media device,
			ObjectContainer folderView, String name, boolean allOBs) {
		super((JComponent) folderView, name);
		device_ = device;
		folderView_ = folderView;
		allOBs_ = allOBs;
		// Taken at construction; actionPerformedImpl reads it again from the folder view.
		frm_ = (JFrame) folderView_.getTopLevelAncestor();
	}

	//	With an ObjectSelector parent, for the selector browser
	public SaveFCAction(Media device,
			ObjectSelector objSelector, String name) {
		super((JFrame) objSelector, name);
		device_ = device;
		objSelector_ = objSelector;
		frm_ = (JFrame) objSelector;
	}

	/*****************************************************************************
	 * Asks for a directory and saves the finding charts of the chosen OBs
	 * there.
	 * 
	 * @param ev
	 *            the event associated with this action.
	 ****************************************************************************/
	public void actionPerformedImpl(ActionEvent ev) {

		Long[] idLongs;

		// The selector browser takes precedence: only its displayed object is saved, and allOBs_
		// is ignored.
		if (objSelector_ != null) {
			idLongs = new Long[1];
			idLongs[0] = new Long(objSelector_.getDisplayedObject().getId());
		} else if (allOBs_) {
			idLongs = folderView_.getAll();
		} else {
			idLongs = folderView_.getAllSelected();
		}

		idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

		if (idLongs.length == 0) {
			// no items selected
			JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					new Object[] { "There are no OB's Selected",
							"Please select an OB " }, "Nothing selected",
					JOptionPane.ERROR_MESSAGE);

			return;
		}

		// The chooser is static and shared, so the directory mode is set again on every use.
		fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser_.setCurrentDirectory(fileChooser_.getCurrentDirectory());

		int response = fileChooser_.showDialog(null,
				"Select FindingCharts Directory ");

		if (response == JFileChooser.ERROR_OPTION
				|| response == 2) {
			return;
		}

		if (folderView_ != null) {
			frm_ = (JFrame) folderView_.getTopLevelAncestor();
		}

		// Only an approved choice saves anything; any other response returns without saving.
		if (response == JFileChooser.APPROVE_OPTION) {
			File f = fileChooser_.getSelectedFile();
			// Writability is checked once for the chosen directory, before any step runs.
			if (!f.canWrite()) {
				JOptionPane.showMessageDialog(null,
						new Object[] { "No write permissions to write Finding Charts to this directory" },
						"No write permisssions", JOptionPane.ERROR_MESSAGE);
			} else {
				new IncrementalActionAutomaton(new IncrementalSave(
						device_, f.getAbsolutePath(), idLongs), frm_,
						"Saving...");
			}
		}	


	}


	
	public class IncrementalSave implements IncrementalAction {

		/** Array of ids of the OBs whose finding charts are saved */
		private Long[] idLongs_;

		/** The media the OBs are read from */
		private Media device_;

		/** The directory to export to */
		private String absolutePath_;

		/*****************************************************************************
		 * Constructor for the thread which exports the finding charts for the OB
		 * 
		 * @param device
		 *            The media the OBs are read from
		 * @param absolutePath
		 *            The directory to export to
		 * @param idLongs
		 *            input array of ids
		 *****************************************************************************/
		public IncrementalSave(Media device, String absolutePath,
				Long[] idLongs) {
			device_ = device;
			idLongs_ = idLongs;
			absolutePath_ = absolutePath;
		}

		public int getNumStepsRemaining(int counter) {
			return ObjUtils.howManyNotNull(idLongs_, counter);
		}

		/**
		 * -1 makes the first existing file of the run prompt.
		 */
		public void startOfAction() {
			returnValue_ = -1;
		}

		public void endOfAction() {

		}

		public void performStep(int counter) {
			if (idLongs_[counter] != null) {
				doSave(idLongs_[counter]);
			}
		}

		public void doSave(long id) {
			try {

				// Only OBs carry finding charts.
				Class c = Config.getCfg().getClassFromId(id);

				// Ids of other classes are skipped without a message.
				if (c.equals((observationBlockClass_ == null) ? (observationBlockClass_ = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass_)) {


					OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();

					FindingChart[] fcs = null;

					// Charts are read only from the database. For any other media fcs stays null
					// and the loop writes nothing.
					if (device_.equals(Media.DBASE)) {
						fcs = persistence.populateFindingCharts( Media.DBASE, id);						
					}

					for (int i = 0; fcs != null && i < fcs.length; i++) {

						String name = new String(fcs[i].getFcName());
						// Spaces in the chart name become underscores; the directory is kept as
						// chosen. For example, "/tmp/my dir" and "fc 1.jpg" give
						// "/tmp/my dir/fc_1.jpg", so the check below compares against the
						// directory as chosen.
						name = absolutePath_ + File.separator + name.replace(' ','_');
						File outFile = new File(name);
						// A chart whose name resolves outside the chosen directory, for example
						// through "..", is skipped without a message.
						if (!isInsideDirectory(new File(absolutePath_), outFile)) {
							continue;
						}

						// The selected file is a valid file. If it exists, check
						// that we are allowed to overwrite it; a reply of 2 stops
						// further prompting and overwrites the remaining files.
						if (outFile.exists() && returnValue_ != 2) {
				
							OverwriteOptionPane dialog = new OverwriteOptionPane();

							returnValue_ = dialog.showOptionDialog(frm_, "Do you wish to overwrite the following finding chart "+name, "Overwrite files");

							// Replies 0 and 2 write this file. Any other reply leaves it
							// unchanged, and the next existing file prompts again.
							if (returnValue_ == 0 || returnValue_ == 2) {														 

								FileIOUtils.writeBinaryFile(fcs[i].getFcData(), outFile);								

							}

						} else {
							FileIOUtils.writeBinaryFile(fcs[i].getFcData(), outFile);
						}
					}											

				}

			} catch (ObjectIOException e) {
				ErrorMessages.announceIOError(frm_, e);
			} catch (RuntimeException e) {
				e.printStackTrace();
				throw e;
			} catch (Exception e) {
				// Other checked exceptions, including IOException from resolving paths, are only
				// logged; the remaining ids are still saved.
				e.printStackTrace();
			}
		}

		/**
		 * Canonical paths resolve ".." and symbolic links. Appending the separator stops "/a/fc"
		 * from matching the sibling "/a/fcx/1.jpg".
		 */
		private boolean isInsideDirectory(File dir, File file) throws IOException {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}

	}




	/**
	 * Turns ClassNotFoundException into an Error so that callers need not declare it.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}
