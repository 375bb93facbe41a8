/*
 * Writes each OB of the first selected open queue to a chosen directory as a text file.
 * actionPerformedImpl gets the selected open queue ids from the container and asks for a directory
 * through a static file chooser. It reads all OB ids from that queue's items view, checks that the
 * directory is writable, and then starts an IncrementalActionAutomaton. IncrementalDumpQueue dumps
 * one OB per step and logs any failure without stopping the run. The answer to the overwrite
 * prompt is kept in a field, so one answer can govern the later steps of the same run.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueItemsBView;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;

/**
 * Dump OBs in a queue to disk.
 */

public class DumpQueueAction extends ActionSuperclass {

    private static Logger stdlog_ = Logger.getLogger(DumpQueueAction.class);
    
    /** Frame associated with this view */

    private QueueContainer otMainView_;

    /**
     * One chooser is shared by every instance, so the last directory chosen is offered again next
     * time. The static block starts it at the parent of the configured dump directory, with the
     * dump directory itself selected.
     */
    private static SwingFileChooser fileChooser_ = new
            SwingFileChooser();
    
    static {
        File dumpDir = new File(AppConfig.getAppConfig().getDumpDir());
        fileChooser_.setCurrentDirectory(new File(dumpDir.getParent()));
        fileChooser_.setSelectedFile(dumpDir);
    }

    /**
     * Construct with a reference to an OT view
     */
    public DumpQueueAction(QueueContainer otMainView, String name) {

        // The container must also be a JFrame, or this cast throws ClassCastException.
        super((JFrame) otMainView, name);
        otMainView_ = otMainView;

    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformedImpl(ActionEvent ev) {

        stdlog_.debug("!!!!!!!!!!!!!!! Dump Action Event "
                + ev);

        // The returned manager is not kept.
        ObjectManager.getObjectManager();

        String fileName = "";


            // With no open queue selected, the method returns before any dialog is shown.
            long[] queueIds =
                    otMainView_.
                    getSelectedOpenQueueIds();
        if (queueIds.length == 0) {
            return;
        }

        // Only directories can be picked, so the selected file is the target folder.
        fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = fileChooser_.showOpenDialog(null);
        int returnValueOpt = -1;

        // At least one open queue is selected at this point.
        stdlog_.debug("Ids " + Config.getCfg().
                      tableToUniqueId(queueIds[0], Queue.class));        OTViewManager manager =
            OTViewManager.getOTViewMgr();
        // Only the first selected queue is dumped. Its view must be open, which holds because the
        // ids came from the open queues.
        QueueView manager2 = manager.getQueueView(queueIds[0]);
        QueueItemsBView view = manager2.getQueueItemsView();
        // The OB ids are collected before the dialog result is checked, and only an approved
        // choice uses them.
        long[] obIds = view.getView().getAllOBIds();

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File f = fileChooser_.getSelectedFile();
            // Checks write access on the chosen directory itself. Without it an error is shown and
            // the dump stops.
            if (!f.canWrite()) {
                JOptionPane.showMessageDialog(null,
                        new Object[] {
                        "No write permissions to dump queue to this directory"},
                        "No write permisssions",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The separator is appended so that file names can be concatenated straight onto the
            // path.
            String path = fileChooser_.getSelectedFile().getAbsolutePath() +
                          File.separator;
        // result is fixed at OK_OPTION, so the switch always takes the dump branch.
        int result = JOptionPane.OK_OPTION;
        switch (result) {
            case JOptionPane.OK_OPTION:

                // The progress dialog is parented on the container's frame and titled
                // "Dumping....".
                IncrementalActionAutomaton actionAutomaton = new
                            IncrementalActionAutomaton(new IncrementalDumpQueue(obIds, path),
                            otMainView_.getParentFrame(), "Dumping....");
                break;
            case JOptionPane.CANCEL_OPTION:
            default:
                break;
        }
    }
    }

    /**
     * Inner class to dump OBs safely in another thread.
     */
    public class IncrementalDumpQueue implements IncrementalAction {

        private long[] obIds_;

        private int objCount_;

        private String path_;

        /**
         * The last overwrite answer, kept across steps. It starts at -1, meaning not yet asked,
         * and 0 means overwrite this file.
         */
        int returnValueOpt_ = -1;

        private ObjectManager objMgr_;

        /**
         * Constructor receives OBs to dump
         */
        public IncrementalDumpQueue(long[] obIds, String path) {

            obIds_ = obIds;
            objCount_ = obIds_.length;
            path_ = path;
            // The manager is fetched once here and reused by every step.
            objMgr_ = ObjectManager.getObjectManager();
        }

        /**
         * Called by automaton to determine progress
         */
        public int getNumStepsRemaining(int counter) {

            // Boxes every id so that ObjUtils.howManyNotNull can count the steps left from the
            // counter.
            Long[] obIds = new Long[obIds_.length];
            for (int i = 0; i < obIds_.length; i++)
                obIds[i] = new Long(obIds_[i]);

            return ObjUtils.howManyNotNull(obIds, counter);
        }

        /**
         * Called repeatedly by automaton
         */
        public void performStep(int counter) {

            try {
                // A failure for one OB is logged, and the remaining OBs still get dumped.
                doDump(obIds_[counter]);

            }
            catch (ObjectNotFoundException ex) {
                stdlog_.error("Could not find OB " + obIds_[counter] + " to dump", ex);
            }
            catch (ObjectIOException ex) {
                stdlog_.error("Could not read OB " + obIds_[counter] + " to dump", ex);
            }
            catch (IOException ex) {
                stdlog_.error("Could not write dump file for OB " + obIds_[counter], ex);
            }

    }

        public void startOfAction() {

        }

        public void endOfAction() {

        }

        /**
         * Writes a single OB as an .obd file into the chosen directory.
         */
        public void doDump(long obId) throws ObjectIOException,
                ObjectNotFoundException, IOException {
            stdlog_.debug("@@@@@@@@@@@@@@ OB ID " + obId);
            // The class is looked up from the OB's unique id.
            Class c = Config.getCfg().getClassFromId(obId);
            stdlog_.debug("Class = " + c);
            CalibrationBlock cb = (CalibrationBlock)
                    objMgr_.getBusObj(Media.DBASE, obId, c);

            // For example, OB 42 named "Dark Frame" becomes "42Dark-Frame.obd". Only spaces are
            // replaced, and there is no separator between the id and the name.
            String objId = obId + "";
            String fileName = objId + cb.getName().replace(' ', '-') + ".obd";

            // An answer of 2 overwrites all remaining files without asking again
            File file = new File(path_ + fileName);
            // The user is asked only when the file already exists. An earlier answer of 0 is not
            // remembered, so the next existing file prompts again.
            if (file.exists() && returnValueOpt_ != 2) {
                OverwriteOptionPane confirmOverwritePane = new OverwriteOptionPane();
                returnValueOpt_ = confirmOverwritePane.showOptionDialog(null,
                        "Do you wish to overwrite previously dumped file " +
                        fileName + " ?",
                        "Overwrite files");
            }
            // Writes when the file is absent or the answer was 0 or 2. Any other answer skips this
            // OB.
            if (!file.exists() || returnValueOpt_ == 0 ||
                returnValueOpt_ == 2) {
                stdlog_.debug("file " + path_ + fileName);
                // FileWriter truncates an existing file and uses the platform default encoding.
                FileWriter fw = new FileWriter(path_ + fileName);

                // The text comes from the block's toOBD, given its database id and the
                // application's short description.
                fw.write(cb.toOBD(true, objMgr_.getDbaseId(cb),
                                  OHSApplication.getShortDesc()));
                fw.close();
            }

    }



}
}
