/*
 * Attaches one user-chosen ephemeris file to every observation block selected in a folder grid
 * view. actionPerformedImpl shows a shared file dialog and, on approval, passes the chosen file
 * and the grid's selected ids to an IncrementalAttach, which is handed to an
 * IncrementalActionAutomaton titled "Attaching...". Each step loads one block from local storage,
 * skips it if it is checked in, and otherwise gives it a new EphemerisFile holding the file's name
 * and full text. Read and lookup failures are announced through the inherited announce methods and
 * end only the current step.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.core.gui.widgets.FilePreviewDialog;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.EphemerisFile;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;

public class AttachEphFile extends ActionSuperclass {

    private static Logger stdlog_ = Logger.getLogger(AttachEphFile.class);
    // Class attributes
    private static FilePreviewDialog filePreviewDialog_ = null;
    private static SwingFileChooser chooser_ = null;

    private static ExtensionFileFilter ephFilter = new ExtensionFileFilter("eph", "Ephemeris Files");

    private FolderGridView folderGridView_;
    private ObjectSelector objSelector_;
    private JFrame frm_;

    public AttachEphFile(FolderGridView folderGridView) {
        super(folderGridView, "Attach Ephemeris File");

        folderGridView_ = folderGridView;
    }

    @Override
    public void actionPerformedImpl(ActionEvent ev) {


// Initialize the file dialog
        if (filePreviewDialog_ == null) {
            // The parent window is cast to JFrame, so the grid view must sit inside a JFrame or
            // this cast throws ClassCastException.
            filePreviewDialog_ = new FilePreviewDialog((JFrame) folderGridView_.getTopLevelAncestor(), "Select Report Files", true);
        }

        // chooser_ is fetched again from the dialog on every action rather than kept from an
        // earlier call.
        chooser_ = filePreviewDialog_.getFileChooser();
        filePreviewDialog_.addChoosableFileFilter(ephFilter);
        chooser_.cancelSelection();

        int response = -1;
        ObservationBlock ob = null;

        response = chooser_.showDialog(folderGridView_.getTopLevelAncestor(), "Attach Ephemeris files");
        // Only ERROR_OPTION and the value 2 return here; any other response that is not
        // APPROVE_OPTION falls through and does nothing below.
        if (response == JFileChooser.ERROR_OPTION || response == 2)
            return;

        File file = chooser_.getSelectedFile();

        if (response == JFileChooser.APPROVE_OPTION) {
            // Ids of every row selected in the grid; null entries are allowed, and performStep
            // skips them.
            Long[] idLongs = folderGridView_.getAllSelected();
            stdlog_.debug("Before Attach");
            try {

                // These catch blocks are needed because the IncrementalAttach constructor declares
                // IOException, ObjectNotFoundException and ObjectIOException, although it only
                // stores its arguments.
                new IncrementalActionAutomaton(new IncrementalAttach(file, idLongs),
                        (JFrame) folderGridView_.getTopLevelAncestor(), "Attaching...");

            } catch (IOException e) {
                e.printStackTrace();
                announceIOError(e);

            } catch (ObjectIOException e) {
                e.printStackTrace();
                announceIOError(e);
            } catch (ObjectNotFoundException e) {

                e.printStackTrace();
                announceNoObject(e);
            }

        }

    }


    /**
     * One step per entry of idLongs_, indexed by the counter the automaton passes in; every step
     * attaches the same file_.
     */
    public class IncrementalAttach implements IncrementalAction {
        private ObjectManager mMgr_ = ObjectManager.getObjectManager();
        private Long[] idLongs_;
        private File file_;
        private boolean cancelPressed = false;
        private StringBuffer alreadyCheckedIn = new StringBuffer();

        public IncrementalAttach(File file, Long[] idLongs) throws IOException, ObjectNotFoundException, ObjectIOException {

            this.idLongs_ = idLongs;
            this.file_ = file;

        }

        @Override
        public int getNumStepsRemaining(int counter) {
            return ObjUtils.howManyNotNull(idLongs_, counter);
        }

        @Override
        public void performStep(int counter) {

            if (idLongs_[counter] != null && !cancelPressed)
                doAttach(idLongs_[counter]);

        }

        @Override
        public void startOfAction() {


        }

        @Override
        public void endOfAction() {

        }

        public void doAttach(long id) {

            // The file is reread and a new EphemerisFile is built for each block, so no two blocks
            // share one EphemerisFile instance.
            String fileName = file_.getName();
            try {
                String fileData = FileIOUtils.fileToString(file_.getAbsolutePath());
                EphemerisFile eph = new EphemerisFile();
                eph.setFilename(fileName);
                eph.setFileString(fileData);

                ObservationBlock ob = null;
                stdlog_.debug(">>>>>>>>>>>> ID " + id);
                // Blocks are always looked up on Media.LOCAL here, whatever storage the grid
                // shows.
                ob = (ObservationBlock) mMgr_.getBusObj(Media.LOCAL, id, ObservationBlock.class);

                // A checked-in block keeps its current ephemeris file; only its name is added, one
                // per line.
                if (ob.isCheckedIn()) {
                    alreadyCheckedIn.append(ob.getName());
                    alreadyCheckedIn.append("\n");
                    return;
                }


                ob.setEphemerisFile(eph);

            } catch (ObjectNotFoundException e) {

                // Each failure is announced and returns before setEphemerisFile, so this block is
                // left unchanged while the remaining ids still get their own steps.
                e.printStackTrace();
                announceNoObject(e);
                return;
            } catch (ObjectIOException e) {

                e.printStackTrace();
                announceIOError(e);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                announceIOError(e);

                return;
            }


        }

    }

}
