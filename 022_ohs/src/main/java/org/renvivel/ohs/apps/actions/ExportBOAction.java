/*
 * Exports business objects from a folder view into a directory the user picks, one object per step
 * of an incremental action. actionPerformedImpl collects either every id in the container or only
 * the selected ones. It then asks for a writable directory through one chooser shared by all
 * instances, and hands an IncrementalExport to IncrementalActionAutomaton. Each step loads one
 * object, checks its name and any existing file of the same name, and passes it to Export. The
 * overwrite answer lives in the outer returnValue_, so a "yes to all" reply carries over to later
 * objects of the same run until startOfAction resets it.
 */
package org.renvivel.ohs.apps.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Export;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

public class ExportBOAction extends ActionSuperclass {
    private Media device_;
    private ObjectContainer folderView_;
    /**
     * Passed unchanged to Export.export for every object of the run.
     */
    private boolean version2_;
    /**
     * Last answer from the overwrite dialog, shared by every step of one export; -1 after
     * startOfAction means no answer has been given yet.
     */
    private int returnValue_;

    /**
     *  Whether to export all the objects or only the selected ones
     */
    private boolean allOBs_ = false;
    /**
     * Compared with what OverwriteOptionPane.showOptionDialog returns; any answer other than
     * YES_OPTION or YES_TO_ALL_OPTION leaves an existing file untouched.
     */
    private final static int YES_OPTION = 0;
    private final static int NO_OPTION = 1;
    private final static int YES_TO_ALL_OPTION = 2;
    private final static int CANCEL_OPTION = 3;

    /**
     *  The single FileChooser to be used for this class
     */
    private static SwingFileChooser fileChooser_ = new SwingFileChooser();

    /**
     *  Static block to initialise the file chooser
     */
    static {
        // Runs once when the class loads, so every instance starts with the chooser opened on the
        // parent of the configured export directory and that directory preselected; later choices
        // persist because the chooser is static.
        File  dfsdirFile = new File(AppConfig.getAppConfig().getExpDir());
        fileChooser_.setCurrentDirectory(dfsdirFile.getAbsoluteFile().getParentFile());
        fileChooser_.setSelectedFile(dfsdirFile);
    }

    /**
     *  Action to export either all the objects of the container or the
     *  selected ones
     *
     *@param  container  The folder viewer that is involved
     */
    public ExportBOAction(Media device, ObjectContainer container, String label,
            boolean version2, boolean allOBs) {
        super((JComponent)container, label);

        this.version2_ = version2;
        this.device_  = device;
        this.folderView_ = container;
        this.allOBs_ = allOBs;
	}


	/**
	 * Action to export the selected objects
	 */
	public ExportBOAction(Media device, ObjectContainer container,
            String label, boolean version2) {
        // Leaves allOBs_ at its default false, so actions built with this constructor export only
        // the selected objects.
        super((JComponent)container, label);

		this.version2_ = version2;
        this.device_  = device;
        this.folderView_ = container;
	}



    /**
     *  This method is executed when the action is "pushed"
     */
    public void actionPerformedImpl(ActionEvent evt) {
        Long[] LongList;

        if (allOBs_) {
            LongList = folderView_.getAll();
        }
        else {
            LongList = folderView_.getAllSelected();
        }

        // An empty list stops here with a message, before the directory dialog is shown.
        if (LongList.length == 0) {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                    new Object[] {"There are no selected objects.",
                    "Which objects should be Exported ?"},
                    "Nothing selected",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        Long[] ObjList = LongList;

        fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        int result = fileChooser_.showDialog(null, "Select Export Directory ");
        // Only an approved choice leads on; every other result leaves the method without
        // exporting.
        if (result == JFileChooser.ERROR_OPTION ||
                result == 2){
            return;
        }

        if (result == JFileChooser.APPROVE_OPTION) {
            File exportDirFile = fileChooser_.getSelectedFile();

            // Writability is checked once for the chosen directory, not per file; without it no
            // export is started and an error dialog is shown instead.
            if (exportDirFile.canWrite()) {
				new IncrementalActionAutomaton(
					new IncrementalExport(folderView_.getMedia(),
                                          exportDirFile.getAbsolutePath(),
                                          ObjList),
					(JFrame)folderView_.getTopLevelAncestor(),
					"Exporting...");
            } else {
                JOptionPane.showMessageDialog(null,
                   new Object[] {"No write permissions to export to this directory"},
                   "No write permisssions",
                   JOptionPane.ERROR_MESSAGE); }
        }
    }

	public class IncrementalExport implements IncrementalAction
	{
		private ObjectManager objMgr = ObjectManager.getObjectManager();
		private Long[] idLongs_;
		private Media device_;
        private String dir_;
        /**
         * One Export instance serves every object of this run.
         */
        Export export_ = new Export();

		public IncrementalExport(Media device, String dir, Long[] idLongs)
		{
			device_  = device;
            dir_ = dir;
			idLongs_ = idLongs;
		}

		/**
		 * Counts from index cur with ObjUtils.howManyNotNull, in line with performStep, which does
		 * nothing for null entries.
		 */
		public int getNumStepsRemaining(int cur)
		{
			return ObjUtils.howManyNotNull(idLongs_, cur);
		}

		public void startOfAction()
		{
			// Clears the overwrite answer of an earlier run, so a previous "yes to all" cannot
			// apply to this one.
			returnValue_ = -1;
		}

		public void endOfAction()
		{
		}

		public void performStep(int current)
		{
			// Null entries are skipped
			if (idLongs_[current] != null)
				doExport(idLongs_[current].longValue());
		}

		public void doExport(long id)
		{
			BusinessObject    busobj;
			Class             objClass;

			try
			{
                objClass = Config.getCfg().
												getClassFromId(id);
				busobj = (BusinessObject)objMgr.getBusObj(device_,
													  id,
													  objClass);

                // CalibrationBlock uses the suffix "ob"; other classes take theirs from
                // SimpleStorableObject.getSuffix, and an "x" is added to either when the file name
                // is built.
                String suffix = null;
                if (objClass.equals(org.renvivel.ohs.dfs.CalibrationBlock.class)) {
                    suffix = "ob";
                }
                else {
                    suffix = SimpleStorableObject.getSuffix(objClass);
                }

                // A null or blank name skips only this object after a message; the remaining steps
                // of the run still execute.
                if(busobj.getName()==null || busobj.getName().trim().length() == 0) {
                    JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                     new Object[] {"You can not export a file without a name.",
                                     "Please enter a name in the name field."},
                                     "Blank Name",
                                     JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Spaces in the name become underscores; e.g. a CalibrationBlock named "M 31 test"
                // gives dir_/M_31_test.obx as the file checked for.
                File a = new File(dir_+File.separator+busobj.getName().replace(' ','_') + "." + suffix + "x");

                // The dialog appears only for a file that already exists and only until the user
                // answers yes to all; that answer then stays in returnValue_ for the rest of the
                // run.
                if(a.exists() && returnValue_!=YES_TO_ALL_OPTION) {
                    OverwriteOptionPane dialog = new OverwriteOptionPane();

                    returnValue_ = OverwriteOptionPane.showOptionDialog(
                                           (JFrame)folderView_.getTopLevelAncestor(),
                                            "Do you wish to overwrite previously exported file(s) "+busobj.getName().replace(' ','_') + "." + suffix + "x ? ",
                                            "Overwrite files");
                }

                // A missing file is exported without asking, an existing one only after YES_OPTION
                // or YES_TO_ALL_OPTION; a no or cancel skips just this object, and the next
                // existing file asks again.
                if(!a.exists() || returnValue_==YES_OPTION || returnValue_ == YES_TO_ALL_OPTION)
                    export_.export(dir_, busobj, version2_, device_);
			}
			catch (ObjectNotFoundException e)
			{
				// Lookup and I/O failures are reported in a dialog and end only this step.
				ErrorMessages.announceNoObject(
                                    folderView_.getTopLevelAncestor(), e);
			}
			catch (ObjectIOException e)
			{
				ErrorMessages.announceIOError(
                                        folderView_.getTopLevelAncestor(), e);
			}
			catch (java.lang.RuntimeException e)
			{
				// Runtime failures are printed and rethrown to the caller of performStep; other
				// checked exceptions are only printed.
				e.printStackTrace();
				throw e;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
