/*
 * Lets the user pick image files and attach them as finding charts to one or more observation
 * blocks, and reports each file or OB that was refused. actionPerformedImpl shows a shared
 * multi-select file chooser and takes the target OB ids either from the grid view's selection or
 * from the single OB shown in the object selector. When storage is local it also resolves the
 * run's root folder path, then hands the ids and files to an IncrementalAttach wrapped in an
 * IncrementalActionAutomaton. IncrementalAttach handles one OB id per step in doAttach and files
 * each refusal into its own buffer, by reason. endOfAction turns those buffers into a single text
 * report in a shared window.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectSelector;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.core.gui.widgets.ImageFileView;
import org.renvivel.ohs.core.gui.widgets.ImageFilter;
import org.renvivel.ohs.core.gui.widgets.ImagePreview;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ImageInfo;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.FindingChartSession;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * The constructor used decides the mode: folderGridView_ set means grid-view mode with possibly
 * many OBs, while objSelector_ and frm_ set means single-OB mode; actionPerformedImpl branches on
 * whether folderGridView_ is null.
 */
public class AttachFindingChartsMultiOBSel extends ActionSuperclass {

    private static Logger stdlog_ = Logger.getLogger(AttachFindingChartsMultiOBSel.class);
    /**
     * Static, so one chooser serves every instance, and its current directory carries over from
     * one use to the next.
     */
    private static SwingFileChooser chooser;
    private static ExtensionFileFilter jpegFilter;
    private Media device_;
    private FolderGridView folderGridView_;
    
    private ObservingRun obsRun;
    /**
     * Assigned only when device_ is Media.LOCAL; doAttach passes it to every FindingChart it
     * builds.
     */
    private String folderPath;
    private StringBuffer reportBuffer = new StringBuffer();

    private ObjectSelector objSelector_;
    private JFrame frm_;

    /**
     * Static report window shared by all instances; endOfAction clears it before writing a new
     * report.
     */
    private static TextDisplayWidget log_;

    static {
        // Disabling the accept-all filter leaves ImageFilter as the only filter offered, and
        // multi-selection lets several charts go to each OB in one run.
        chooser = new SwingFileChooser();
        jpegFilter = new ExtensionFileFilter("jpg", "Finding Charts");

        chooser.addChoosableFileFilter(new ImageFilter());
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileView(new ImageFileView());
        chooser.setAccessory(new ImagePreview(chooser));
        chooser.setMultiSelectionEnabled(true);
        log_ = new TextDisplayWidget("Attach Finding Chart Report");
    }

    public AttachFindingChartsMultiOBSel(FolderGridView fg, Media device) {
        super(fg, "Attach Finding Charts");
        folderGridView_ = fg;
        device_ = device;
    }

    public AttachFindingChartsMultiOBSel(ObjectSelector sel, JFrame frm, Media device) {
        super(frm, "Attach Finding Charts");
        device_ = device;
        objSelector_ = sel;
        frm_ = frm;
    }

    /**
     * Collects the files and target ids, then delegates the per-OB work to IncrementalAttach;
     * errors while setting up are announced rather than thrown.
     */
    public void actionPerformedImpl(ActionEvent e) {

        chooser.cancelSelection();

        int returnVal = -1;
        ObservationBlock ob = null;

        if (folderGridView_ != null) {
            returnVal = chooser.showDialog(folderGridView_.getTopLevelAncestor(),
                    "Attach Finding Charts");
        } else {
            // In selector mode the target is the OB shown at the moment the action fires, read
            // before the dialog opens.
            ob = (ObservationBlock) objSelector_.getDisplayedObject();
            returnVal = chooser.showDialog(frm_, "Attach Finding Charts");
        }

        stdlog_.debug("Afrer response ");

        // -1 is JFileChooser.ERROR_OPTION; any other result goes on, but only APPROVE_OPTION
        // reaches the attach work at the check below.
        if (returnVal == -1 || returnVal == 2) {
            return;
        }

        // Resolve the root folder path of the observing run for local storage

        if (device_.equals(Media.LOCAL)) {
            if (folderGridView_ != null) {
                folderGridView_.getFolder().findRootFolder().getNode();
                // The observing run comes from the folder tree in grid mode and from the OB itself
                // in selector mode; it is then used to look up the root folder path.
                obsRun = folderGridView_.getFolder().findObsRun();
            } else {
                obsRun = ob.getObsRun();
            }
            Persistence dfm = (Persistence) Persistence.getObjectManager();
            try {
                // If this lookup fails, the error is announced and the action stops.
                folderPath = dfm.getRootFolderPath(obsRun);
            } catch (ObjectNotFoundException ex) {
                ex.printStackTrace();
                announceNoObject(ex);
                return;
            }
        }

        //Now get the  chosen files
        File files[] = chooser.getSelectedFiles();

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            try {
                if (objSelector_ == null) {
                    // folderGridView_ is set
                    Long[] idLongs = folderGridView_.getAllSelected();
                    // Every OB selected in the grid becomes one step of the incremental action,
                    // and the same file list is applied to each of them.
                    IncrementalActionAutomaton autom =
                            new IncrementalActionAutomaton(
                            new IncrementalAttach(device_,
                            files,
                            chooser.getCurrentDirectory().getAbsolutePath(),
                            idLongs),
                            ((MenuGroups) folderGridView_.getTopLevelAncestor()),
                            "Attaching...");
                } else {
                    // folderGridView_ not set but objSelector is set
                    stdlog_.debug("Before Attach");
                    // Wraps the single OB id in a one-element array so that both modes give
                    // IncrementalAttach input of the same shape.
                    Long[] idLongs = new Long[1];
                    idLongs[0] = new Long(ob.getId());
                    IncrementalActionAutomaton autom =
                            new IncrementalActionAutomaton(
                            new IncrementalAttach(device_,
                            files,
                            chooser.getCurrentDirectory().getAbsolutePath(),
                            idLongs),
                            frm_,
                            "Attaching...");

                }
            } catch (IOException ex) {
                ex.printStackTrace();
                announceIOError(ex);
            } catch (ObjectIOException ex) {
                ex.printStackTrace();
                announceIOError(ex);
            } catch (ObjectNotFoundException ex) {
                ex.printStackTrace();
                announceNoObject(ex);
            }
        }
    }

    /**
     * Looks a class up by name and turns a ClassNotFoundException into a NoClassDefFoundError, so
     * callers need no checked-exception handling.
     */
    static Class class$(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cE) {
            throw new NoClassDefFoundError(cE.getMessage());
        }
    }

    /**
     * Holds the files and target ids for one attach run; doAttach fills the refusal buffers step
     * by step and endOfAction reads them once at the end.
     */
    public class IncrementalAttach
            implements IncrementalAction {

        private ObjectManager mMgr_ = ObjectManager.getObjectManager();
        private Long[] idLongs_;
        private Media device_;
        private File[] files_;
        private String path_;
        private Vector findingChartVec = new Vector();
        private FindingChart[] fcs;
        private boolean cancelPressed = false;
        /**
         * Set inside doAttach and read in endOfAction; the header that prints it appears only when
         * maxReportBuffer is non-empty, which happens only after this value has been read.
         */
        private int maxCharts;
        /**
         * Same pattern as maxCharts: printed only when maxSizeReportBuffer has entries, and each
         * entry is added after this value is read.
         */
        private int maxSize; // maximum allowed size of a finding chart
        private StringBuffer maxReportBuffer = new StringBuffer();
        private StringBuffer maxSizeReportBuffer = new StringBuffer();
        private StringBuffer findingChartSameChecksum = new StringBuffer();
        private StringBuffer findingChartSameName = new StringBuffer();
        private StringBuffer findingChartInvalidType = new StringBuffer();
        private StringBuffer alreadyCheckedIn = new StringBuffer();

        public IncrementalAttach(Media device,
                File[] files,
                String path,
                Long[] uids)
                throws java.io.IOException,
                ObjectNotFoundException,
                ObjectIOException {

            idLongs_ = uids;
            device_ = device;
            files_ = files;

        }

        /**
         * Counts the non-null ids from stepNum onward through ObjUtils.howManyNotNull, so null
         * slots in idLongs_ do not count as steps.
         */
        public int getNumStepsRemaining(int stepNum) {
            return ObjUtils.howManyNotNull(idLongs_, stepNum);
        }

        /**
         * A null id is skipped, and once cancelPressed is true every later step does nothing.
         */
        public void performStep(int stepNum) {
            if (idLongs_[stepNum] != null && !cancelPressed)
                doAttach(idLongs_[stepNum].longValue());
        }

        public void startOfAction() {
            ;
        }

        /**
         * Sections appear in a fixed order (limit, size, checked-in, same name, same contents,
         * wrong type), and each one is printed only when its buffer has entries.
         */
        public void endOfAction() {
            StringBuffer report = new StringBuffer();

            log_.clearTextArea();

            if (maxReportBuffer.length() > 0) {
                report.append("The following OB's could not have finding charts attached\n");
                report.append("because the maximum of " + maxCharts + " has been exceeded\n");
                report.append(maxReportBuffer.toString());
            }
            if (maxSizeReportBuffer.length() > 0) {
                report.append("The following finding charts could not be attached\n");
                report.append("because they exceeded the maximum file size of " + maxSize);
                report.append("\n");
                report.append(maxSizeReportBuffer.toString());
            }
            if (alreadyCheckedIn.length() > 0) {
                report.append("The following OB's could not have finding charts attached to them \n");
                report.append("because they are already checked-in.\n");
                report.append(alreadyCheckedIn.toString());
            }
            if (findingChartSameName.length() > 0) {
                report.append("The following finding charts could not be attached \n");
                report.append("because a finding chart with the same name already exists \n");
                report.append(findingChartSameName.toString());
            }
            if (findingChartSameChecksum.length() > 0) {
                report.append("The following finding charts could not be attached \n");
                report.append("because a finding chart with the same contents but different name already exists \n");
                report.append(findingChartSameChecksum.toString());
            }
            if (findingChartInvalidType.length() > 0) {
                report.append("The following finding charts could not be attached \n");
                report.append("because they are not in jpeg format \n");
                report.append(findingChartInvalidType.toString());
            }
            // With no refusals the window is hidden, so a clean run shows nothing.
            if (report.length() > 0) {
                log_.setTextArea(report.toString());
                log_.setSize(new Dimension(700, 300));
                log_.setVisible(true);
            } else
                log_.setVisible(false);
        }

        /**
         * Every OB gets the same file list, but each OB is checked on its own, so one OB can take
         * a file that another refuses.
         */
        public void doAttach(long id) {

            // Looks up the OB for the specified id and
            // attaches the chosen finding charts to it

            ObservationBlock ob = null;

            try {

                stdlog_.debug(">>>>>>>>>>>> ID " + id);
                // If the lookup fails, the error is announced and this OB is dropped with no line
                // in the final report.
                ob = (ObservationBlock) mMgr_.getBusObj(device_,
                        id,
                        ObservationBlock.class);

            } catch (ObjectNotFoundException ex) {
                ex.printStackTrace();
                announceNoObject(ex);
                return;
            } catch (ObjectIOException ex) {
                ex.printStackTrace();
                announceIOError(ex);
                return;
            }

            // check if OB is checked-in
            if (ob.isCheckedIn()) {
                alreadyCheckedIn.append(ob.getName());
                alreadyCheckedIn.append("\n");
                // A checked-in OB is skipped as a whole, before any file is read.
                return;
            }

            try {

                // Make sure the configured maximum number of
                // finding charts per OB is not exceeded

                int numCharts = ob.getFindingCharts().length;

                maxCharts = AppConfig.getAppConfig().getMaxFindingCharts();
                // The limit counts every selected file, even those later refused for type or size;
                // for example, an OB holding 3 charts with a maximum of 5 and 3 files chosen gives
                // 6 > 5, so none of the 3 is attached.
                if ((files_.length + numCharts) > maxCharts) {
                    maxReportBuffer.append(ob.getName());
                    maxReportBuffer.append("\n");
                    return;
                }

                // maximum file size allowed for a finding chart
                maxSize = AppConfig.getAppConfig().getMaxFindingChartSize();

                // newFCs keeps the accepted charts in order; storeFcs (keyed by checksum) and
                // storeFNs (keyed by name) catch duplicates within this one selection, which the
                // OB's own checks cannot see yet.
                Vector newFCs = new Vector();
                Hashtable storeFcs = new Hashtable();
                Hashtable storeFNs = new Hashtable();

                int i;

                for (i = 0; i < files_.length; i++) {
                    // The whole file is read into memory before its type is known, because the
                    // size check and the FindingChart both need the bytes.
                    String fName = files_[i].getAbsolutePath();

                    stdlog_.debug("Absolute Path = " + fName);
                    // read the finding chart data
                    byte[] fData = FileIOUtils.readBinaryFile(fName);

                    // Create an ImageInfo object
                    FileInputStream fis = new FileInputStream(fName);
                    ImageInfo ii = new ImageInfo();

                    // format 0 is JPEG
                    boolean isJpeg;
                    try {
                        ii.setInput(fis);
                        // Both the ImageInfo check and format 0 are needed; a readable non-JPEG
                        // image or an unreadable file is listed as an invalid type.
                        isJpeg = ii.check() == true && ii.getFormat() == 0;
                    } finally {
                        // The stream is closed in finally, so a failure inside ImageInfo does not
                        // leave the file open.
                        fis.close();
                    }

                    if (isJpeg) {

                        // check if the file exceeds the maximum size
                        if (fData.length > maxSize) {
                            // Only sizes strictly greater than maxSize are refused; a file exactly
                            // at the limit passes.
                            maxSizeReportBuffer.append(ob.getName() + " " +
                                    files_[i].getName());
                            maxSizeReportBuffer.append("\n");
                        } else {

                            // The trimmed file name becomes the chart name, so names that differ
                            // only by surrounding spaces count as duplicates.
                            FindingChart fC = new FindingChart(ob.getObsRun(),
                                    fData,
                                    files_[i].getName().trim(),
                                    folderPath);

                            // The name is tested before the checksum, so a file that matches on
                            // both is listed only under the same-name report.
                            if (ob.hasFindingChartName(fC.getFcName()) ||
                                    storeFNs.containsKey(fC.getFcName())) {
                                findingChartSameName.append("OB Name " + ob.getName() + " Finding Chart " + fC.getFcName());
                                findingChartSameName.append("\n");
                            } else if (ob.hasFindingChartChecksum(fC.getCheckSum()) ||
                                    storeFcs.containsKey(new Long(fC.getCheckSum()))) {
                                findingChartSameChecksum.append("OB Name " + ob.getName() + " Finding Chart " + fC.getFcName());
                                findingChartSameChecksum.append("\n");
                            } else {
                                // For the database device the bytes stay on the chart object;
                                // otherwise the chart writes its own file under folderPath, using
                                // the checksum as its argument.
                                if (device_.equals(Media.DBASE))
                                    fC.setFcData(fData);
                                else {
                                    stdlog_.debug("Write finding Chart");
                                    fC.writeFindingChart(fC.getCheckSum());
                                }
                                // The chart is recorded in both tables only after it is accepted,
                                // so a later file in the same selection with this name or these
                                // contents is refused.
                                newFCs.addElement(fC);
                                storeFcs.put(new Long(fC.getCheckSum()), fC);
                                storeFNs.put(fC.getFcName(), fC);
                            }

                        }

                    } else
                        findingChartInvalidType.append("OB Name ").append(ob.getName()).append(" Finding Chart ").append(files_[i].getName()).append("\n");

                }

                // Now create a FindingChart array 
                FindingChart[] fcArray = new FindingChart[newFCs.size()];

                // Copies the accepted charts into an array of matching length; it has zero length
                // when every file was refused.
                newFCs.copyInto(fcArray);

                // Now call the Attach Command

                Vector objAccessInfo = new Vector();

                // All accepted charts for this OB are appended in one call, after the loop has
                // checked every file.
                FindingChartSession.appendFindingCharts(ob,
                        fcArray);

            } catch (IOException ex) {
                // An IOException from any file ends the work for this OB before
                // appendFindingCharts, so no chart from this OB's batch is appended.
                ex.printStackTrace();
                announceIOError(ex);
            }

        }
    }

}
