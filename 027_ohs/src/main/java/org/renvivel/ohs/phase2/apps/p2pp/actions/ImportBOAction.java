/*
 * Lets the user pick one or more export files and imports each into the folder shown by a
 * FolderGridView, as a new business object or as an overwrite of an existing one.
 * actionPerformedImpl fills a shared file chooser and hands the chosen files, the chooser's
 * directory, the folder's directory node and its observing run to an IncrementalImport worker run
 * by P2PPIncrementalActionAutomaton. The worker is written for a fixed order: startOfAction resets
 * the report state, performStep checks and imports the file at one index, and endOfAction shows
 * the report. The worker writes straight into the enclosing action's fields (success count,
 * failure messages, per-file warnings, line count and truncation flag), which getStatusBuffer then
 * formats into the text shown in the shared report window.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.core.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ImportPafFile;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.PafFileSyntaxException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Import;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.p2pp.actions.P2PPIncrementalActionAutomaton;

/**
 *  Class to import Business Objects 
 *
 *
 */
public class ImportBOAction extends ActionSuperclass {

    /**
     *  Logger 
     */
    private static Logger stdlog_ = Logger.getLogger(ImportBOAction.class);

    /**
     *  Device to import from
     */
    Media device_;

    /**
     *  View to show objects being imported
     */
    ObjectContainer folderView_;

    /**
     *  List of warnings to log
     */
    private Hashtable<String, String> warningList_ = new Hashtable<String, String>();
    /**
     * Number of successful imports
     */
    private int successImports_ = 0;

    /**
     * Counter for number of lines in the report
     */
    private int numLines = 0;

    /**
     * Set once the running line count passes 300 while warnings are being stored; after that,
     * warnings are no longer kept and getStatusBuffer adds a notice saying further messages were
     * suppressed.
     */
    private boolean truncateReport = false;

    /**
     *  List of Failed  imports
     */
    private Vector<String> failedImports_ = new Vector<String>();

    /**
     *  Display for log file
     */
    private static TextDisplayWidget log_ = new TextDisplayWidget("Import Report");

    /**
     *  File chooser for file dialogs
     */
    private static SwingFileChooser chooser = new SwingFileChooser(AppConfig.getAppConfig().getExpDir());

    /**
     *  File filter
     */
    private static ExtensionFileFilter obFilter = new ExtensionFileFilter("obx", "ObsBlock Import Files");

    static {
        //  Set the initial directory
        File f = new File(AppConfig.getAppConfig().getExpDir());
        // The chooser is static, so this starting directory is set once at class load and every
        // instance shares the chooser with its last directory and filters.
        chooser.setCurrentDirectory(f);
        chooser.setSelectedFile(f);
    }

    /**
     *  Constructor
     *
     *@param  device     Device to import from
     *@param  folderView ObjectContainer to show results
     */
    public ImportBOAction(Media device, ObjectContainer folderView) {
        // The constructor accepts any ObjectContainer, but the cast means it must also be a
        // JComponent, or construction fails with a ClassCastException.
        super((JComponent) folderView, "Import");

        device_ = device;
        folderView_ = folderView;

    }

    /**
     *  Do the import
     *
     *@param  ev  ActionEvent
     */
    public void actionPerformedImpl(ActionEvent ev) {
        // This method also needs the container to be a FolderGridView, as it reads both the
        // displayed object class and the target folder from it.
        Class type = ((FolderGridView) folderView_).getDisplayedObjectClass();

        Folder folder = ((FolderGridView) folderView_).getFolder();
        // The import extension is the type's suffix with "x" added; if getSuffix returns "ob", ext
        // is "obx" and the OB filter below is made the active one.
        String ext = BusinessObject.getSuffix(type) + "x";
        chooser.addChoosableFileFilter(obFilter);

        if (ext.equals("obx")) {
            chooser.setFileFilter(obFilter);
        }
        chooser.cancelSelection();
        chooser.setMultiSelectionEnabled(true);
        int response = chooser.showDialog(null, "Select Import files");
        // Responses 2 and -1 (JFileChooser.ERROR_OPTION) end here; of the remaining values, only
        // APPROVE_OPTION starts an import.
        if (response != 2 && response != -1) {
            File[] files = chooser.getSelectedFiles();

            if (response == JFileChooser.APPROVE_OPTION) {
                // Files are read from Media.LOCAL, and the directory passed on is the chooser's
                // current directory, which the link and import checks in performStep use together
                // with each file's path.
                new P2PPIncrementalActionAutomaton(new IncrementalImport(Media.LOCAL, files, chooser.getCurrentDirectory().getAbsolutePath(), folder.getDirNode(), folder.findObsRun()), (MenuGroups) folderView_.getTopLevelAncestor(), "Importing...");
            }
        }
    }

    /**
     * Always begins with the timestamped header and the two counts, then lists the failure
     * messages in the order they were added, then each file's warnings in the Hashtable's
     * enumeration order, which is not the import order.
     */
    public String getStatusBuffer() {
        StringBuffer buf = new StringBuffer();
        buf.append("IMPORT MESSAGE LOG " + TextUtils.currentISODateTime() + "(UT)\n\n");
        buf.append("Successfully imported: " + successImports_ + "\n");
        buf.append("Failed imports: " + failedImports_.size() + "\n");
        buf.append("\n");

        for (int i = 0; i < failedImports_.size(); i++) {
            buf.append(failedImports_.elementAt(i));
        }
        Enumeration<String> keys = warningList_.keys();

        while (keys.hasMoreElements()) {
            String filename = keys.nextElement();
            buf.append("\n\n" + filename + " was successfully imported but has the following warnings\n");
            String warning = warningList_.get(filename);
            buf.append(warning);
        }
        // Only the storing of warnings is cut off at 300 lines; failure messages are always
        // listed.
        if (truncateReport) buf.append("Report > 300 lines further messages supressed\n");
        return buf.toString();
    }

    /**
     *  Show the results of the import operation
     */
    public void displayStatusBuffer() {
        String display = getStatusBuffer();

        // The shared window is cleared first so that text from an earlier run is never shown with
        // the new report.
        log_.clearTextArea();

        if (display.length() > 0) {
            log_.setTextArea(display);
            log_.setSize(new Dimension(700, 300));
            log_.setVisible(true);
        }

    }

    /**
     *  Worker for the IncrementalAction mechanism
     */
    public class IncrementalImport implements IncrementalAction {

        /**
         *  Directory to import to
         */
        private String dir_;

        /**
         *  DirectoryNode to import to
         */
        private DirectoryNode node_;

        /**
         *  Files to import
         */
        private File[] files_;

        /**
         * Observing run the files are imported into; its instrument code must be installed and
         * must match the instrument named in each file.
         */
        private ObservingRun obsRun_;

        /**
         * Replaced at the start of each step and again inside doImport, so warnings read after
         * doImport come from the Import instance that did the import.
         */
        private Import import_;

        /**
         * Last answer from the overwrite dialog, reset to -1 by startOfAction; once it equals
         * JOptionPane.CANCEL_OPTION the dialog is not shown again during the run.
         */
        int returnValue_;

        /**
         *  Constructor
         *
         *@param  device Device to import from
         */
        public IncrementalImport(Media device, File[] files, String dir, DirectoryNode node, ObservingRun obsRun) {
            // device_ here is the enclosing action's field, so creating a worker overwrites the
            // device given to the action's constructor.
            device_ = device;
            files_ = files;
            dir_ = dir;
            node_ = node;
            obsRun_ = obsRun;
        }

        /**
         *  Returns the number of steps to execute
         *
         *@param  counter value to start stepping from
         *@return number of steps
         */
        public int getNumStepsRemaining(int counter) {
            // Delegates to ObjUtils.howManyNotNull with the file array and the counter; a null
            // entry that is still stepped over is handled by the else branch of performStep.
            return ObjUtils.howManyNotNull(files_, counter);
        }

        /**
         *  Clean up before starting the import
         */
        public void startOfAction() {
            failedImports_.removeAllElements();
            warningList_.clear();
            successImports_ = 0;
            // The report line count starts at 2; each failure adds 1 and each file with warnings
            // adds its warning line count plus 1, all checked against the 300 limit.
            numLines = 2;
            // -1 matches no dialog answer, so the first existing object in a run always brings up
            // the overwrite dialog.
            returnValue_ = -1;
            truncateReport = false;
        }

        /**
         * Shows the report even when every file failed, since the header and counts are always
         * present.
         */
        public void endOfAction() {
            displayStatusBuffer();
        }

        /**
         *  Checks and imports one file
         *
         *@param  counter Counter for current import
         */
        public void performStep(int counter) {
            boolean imported = true;
            // A fresh Import is needed here because checkNames records the missing names that
            // getNameMissing returns below.
            import_ = new Import();

            // check the import file
            if (files_[counter] != null) {
                try {
                    String filename = files_[counter].getAbsolutePath();
                    File f = new File(filename);

                    // The checks run in a fixed order; the first one that fails adds a message,
                    // counts one report line and returns without importing, and a dialog is shown
                    // only when a single file was chosen.
                    if (!f.canRead()) {
                        if (files_.length == 1) {
                            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), "You do not have read permissions on file " + f.getName(), "Read Error", JOptionPane.CANCEL_OPTION);
                        }
                        failedImports_.addElement("\n\nImport failed : " + f.getName() + "\nNo read permissions\n");
                        numLines++;
                        return;
                    }

                    // check the links
                    String msg = Import.checkLinks(dir_, filename);

                    // checkLinks runs for every file, but its message only fails files ending in
                    // ".obx"; an empty message means the links passed.
                    if (filename.endsWith(".obx") && msg.length() > 0) {
                        if (files_.length == 1) {
                            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), msg, "File error", JOptionPane.CANCEL_OPTION);
                        }
                        failedImports_.addElement("\n\nImport failed : " + msg);
                        numLines++;
                        return;
                    }

                    // check for C or O type
                    if (filename.endsWith(".obx") && !Import.isValidOBType(filename)) {
                        if (files_.length == 1) {
                            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), "Invalid <type> : value should equal C or O ", "File error", JOptionPane.CANCEL_OPTION);
                        }
                        failedImports_.addElement("\n\nImport failed : Invalid <type> : value should equal C or O\n");
                        numLines++;
                        return;
                    }

                    // check the file is an export file
                    if (!Import.checkImport(dir_, filename)) {
                        if (files_.length == 1) {
                            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), "This is not an export file", "Invalid file format", JOptionPane.CANCEL_OPTION);
                        }
                        failedImports_.addElement("\n\nImport failed : " + f.getName() + "\nThis is not an export file\n");
                        numLines++;
                        return;
                    }

                    // check if the relevant instrument package is installed
                    if (!InstrumentList.getInstance().instrumentExists(obsRun_.getInstCode())) {
                        if (files_.length == 1) {
                            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), "Cannot import into an observing run which has no associated instrument package installed ", "Instrument package not installed", JOptionPane.CANCEL_OPTION);
                        }
                        failedImports_.addElement("\n\nImport failed : " + f.getName() + "\nInstrument package nor installed for" + " selected observing run\n");
                        numLines++;
                        return;

                    }
                    //check instrument is correct
                    if (!Import.checkInstrument(dir_, filename, obsRun_)) {
                        if (files_.length == 1) {
                            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), "Exported file refers to a different Instrument than the observing run", "Invalid Instrunent Reference", JOptionPane.CANCEL_OPTION);
                        }
                        failedImports_.addElement("\n\nImport failed : " + f.getName() + "\nExported file refers to a different" + " Instrument than the observing run\n");
                        numLines++;
                        return;
                    }
                    //check importing file has non blank name fields
                    if (!import_.checkNames(dir_, filename, obsRun_)) {
                        if (files_.length == 1) {
                            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), "Blank name fields detected.", "Blank", JOptionPane.CANCEL_OPTION);
                        }

                        // The missing names are appended directly after "blank:", so any
                        // separators come from getNameMissing.
                        StringBuffer buf = new StringBuffer();
                        buf.append(import_.getNameMissing());
                        failedImports_.addElement("\n\nImport failed : " + f.getName() + "\nThe following fields are blank:" + buf.toString() + "\n");
                        numLines++;
                        return;
                    }

                    // doImport counts its own successes; an existing object that is checked in, or
                    // that the user declines to overwrite, is counted as neither success nor
                    // failure.
                    doImport(files_[counter]);
                    
                    if(import_.hasWarning()){
                        StringTokenizer warningToken = new StringTokenizer(import_.toWarningString(),"\n");
                        // Example: with numLines at 2, a warning string of three lines gives three
                        // tokens, so numLines becomes 6; since the count only grows, once it
                        // passes 300 every later file's warnings are also dropped.
                        numLines = numLines + warningToken.countTokens() + 1;
                        stdlog_.debug("CLASS ImportBOAction - performStep: Num lines "+numLines);
                        if(numLines <= 300)
                            warningList_.put(files_[counter].getName(), import_.toWarningString());
                        else truncateReport = true;
                    }
                } catch (FileNotFoundException e) {
                    // Both exception types get the same handling; the file is reported through
                    // announceIOError and added neither to the failures nor to the successes.
                    announceIOError(e);
                } catch (IOException e) {
                    announceIOError(e);
                }
            } else {
                // A null entry shows the report at once, without waiting for endOfAction.
                displayStatusBuffer();
            }
        }

        /**
         *  Do the import
         *
         *@param  f               File to import from
         */
        public void doImport(File f) {
            try {
                // The existing object is found by the "name" value read from the file together
                // with the block type read by Import.getOBType.
                PafFile paf = new ImportPafFile(f.getAbsolutePath());
                stdlog_.debug("CLASS ImportBOAction - doImport: OB Name - trying to get name");
                String name = paf.readLine("name");
                stdlog_.debug("CLASS ImportBOAction - doImport: OB Name "+name);

                String type = Import.getOBType(f.getAbsolutePath());
                // look to see if there is an item with this name

                BusinessObject obj = ((FolderGridView) folderView_).getBOByName(name, type);

                // Replaces the Import used for the checks in performStep, so hasWarning in
                // performStep reports only on this import.
                import_ = new Import();

                if (obj != null) {
                    // if it is OB or CB
                    if (!obj.isCheckedIn()) {

                        // After the user has once answered with CANCEL_OPTION, the stored value is
                        // reused for every later existing object and no dialog appears.
                        if (returnValue_ != JOptionPane.CANCEL_OPTION)
                            returnValue_ = OverwriteOptionPane.showOptionDialog((JFrame) folderView_.getTopLevelAncestor(), "Do you wish to overwrite " + name + " ?", "Overwrite");

                        // Answers 0 and 2 both overwrite; because 2 equals
                        // JOptionPane.CANCEL_OPTION, that answer silently overwrites every later
                        // unchecked existing object in the same run.
                        if (returnValue_ == 0 || returnValue_ == 2) {
                            // The success is counted before the overwrite runs, so an exception
                            // from the overwrite call still leaves it counted.
                            successImports_++;
                            if (obj instanceof ObservationBlock) {

                                import_.overwriteOB(dir_, f.getAbsolutePath(), node_, obsRun_, (ObservationBlock) obj);
                              
                            }else {
                                // Any existing object that is not an ObservationBlock is cast to
                                // CalibrationBlock here.
                                import_.overwriteCB(dir_, f.getAbsolutePath(), node_, obsRun_, (CalibrationBlock) obj);
                            }
                        }
                    }
                } else {
                    // An object with no match by name and type is always imported as new, counted
                    // before importBO runs.
                    successImports_++;
                    import_.importBO(dir_, f.getAbsolutePath(), node_, obsRun_);                  
                }
            } catch (ObjectIOException e) {
                // I/O, object I/O and file syntax errors are announced to the user, while the
                // reflection errors and ObjectNotFoundException below are only logged and add
                // nothing to the report.
                announceIOError(e);
            } catch (NoSuchMethodException e) {
                stdlog_.error(e);
            } catch (IllegalAccessException e) {
                stdlog_.error(e);
            } catch (InvocationTargetException e) {
                stdlog_.error(e);
            } catch (ObjectNotFoundException e) {
                stdlog_.error(e);
            } catch (IOException e) {
                announceIOError(e);
            } catch (PafFileSyntaxException e) {
                announceIOError(e);
            }
        }

    }

}
