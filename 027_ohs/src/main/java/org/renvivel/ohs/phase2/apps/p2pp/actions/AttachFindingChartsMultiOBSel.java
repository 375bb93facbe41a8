/*
 * Attaches one or more image files as finding charts to observation blocks: either every block
 * selected in a folder grid view, or the single block shown by an object selector.
 * actionPerformedImpl opens a shared multi-select image chooser, looks up the root folder path
 * when the media is local, and passes the chosen files and block ids to an IncrementalAttach
 * handed to an IncrementalActionAutomaton. Each step checks one block against its check-in state
 * and the configured chart count and size limits, rejects non-JPEG files and duplicates by name or
 * checksum, then stores or writes the accepted charts and appends them to the block. Rejections
 * collect in buffers that endOfAction turns into one report in a shared text window.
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
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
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
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * Attach Finding Charts to one or more Observation Blocks
 */
public class AttachFindingChartsMultiOBSel extends ActionSuperclass {

    private static Logger stdlog_ = Logger.getLogger(AttachFindingChartsMultiOBSel.class);
    /**
     * One chooser shared by all instances; the static block below configures it once for
     * image-only, multi-file selection with a preview accessory and no accept-all filter.
     */
    private static SwingFileChooser chooser = new SwingFileChooser();
    private static ExtensionFileFilter jpegFilter = new ExtensionFileFilter("jpg", "Finding Charts");
    private Media device_;
    private FolderGridView folderGridView_;
    private ObservingRun obsRun;
    private String folderPath;
    private StringBuffer reportBuffer = new StringBuffer();
    private ObjectSelector objSelector_;
    private JFrame frm_;
    /**
     * Shared report window that outlives any single run, which is why endOfAction clears it before
     * writing a new report.
     */
    private static TextDisplayWidget log_;

    static {
        chooser.addChoosableFileFilter(new ImageFilter());
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileView(new ImageFileView());
        chooser.setAccessory(new ImagePreview(chooser));
        chooser.setMultiSelectionEnabled(true);
        log_ = new TextDisplayWidget("Attach Finding Chart Report");

    }

    /**
     * Grid-view mode: objSelector_ and frm_ stay null, so actionPerformedImpl takes its dialog
     * parent and ids from the grid.
     */
    public AttachFindingChartsMultiOBSel(FolderGridView folderGridView, Media device) {
        super(folderGridView, "Attach Finding Charts");

        folderGridView_ = folderGridView;
        device_ = device;
    }

    /**
     * Selector mode: folderGridView_ stays null, and the action works on the single block the
     * selector displays.
     */
    public AttachFindingChartsMultiOBSel(ObjectSelector objSelector, JFrame frm, Media device) {
        super(frm, "Attach Finding Charts");
        device_ = device;
        objSelector_ = objSelector;
        frm_ = frm;
    }

    @Override
    public void actionPerformedImpl(ActionEvent ev) {

        chooser.cancelSelection();
        int response = -1;
        ObservationBlock ob = null;
        if (folderGridView_ != null) {
            response = chooser.showDialog(folderGridView_.getTopLevelAncestor(), "Attach Finding Charts");
        } else {
            // The displayed object is read before the dialog opens and cast to ObservationBlock;
            // its id later becomes the only entry of the id array.
            ob = (ObservationBlock) objSelector_.getDisplayedObject();
            response = chooser.showDialog(frm_, "Attach Finding Charts");
        }
        stdlog_.debug("Afrer response ");
        // Only ERROR_OPTION and the value 2 return here; other responses that are not
        // APPROVE_OPTION still run the folder lookup below and then skip the attach.
        if (response == JFileChooser.ERROR_OPTION || response == 2)
            return;

        // The root folder path is looked up only for local media, and it is passed into every
        // FindingChart built later. If the lookup fails, the error is announced and the action
        // stops.
        if (this.device_.equals(Media.LOCAL)) {

            if (folderGridView_ != null) {
                Folder folder = folderGridView_.getFolder().findRootFolder();
                folder.getNode();
                // In grid mode the observing run comes from the grid's folder, in selector mode
                // from the displayed block.
                obsRun = folderGridView_.getFolder().findObsRun();
            } else {
                obsRun = ob.getObsRun();
            }

            Persistence persistence = (Persistence) Persistence.getObjectManager();
            try {
                // For other media folderPath is not set here, so it keeps the value from an
                // earlier local action on this instance, or null on first use.
                folderPath = persistence.getRootFolderPath(obsRun);
            } catch (ObjectNotFoundException e) {

                e.printStackTrace();
                announceNoObject(e);
                return;
            }
        }

        // Several files may be returned because multi-selection is enabled; all of them go to
        // every selected block.
        File[] files = chooser.getSelectedFiles();

        if (response == JFileChooser.APPROVE_OPTION) {

            try {
                if (objSelector_ == null) {
                    Long[] idLongs = folderGridView_.getAllSelected();
                    IncrementalAttach incAttach =
                            new IncrementalAttach(device_, files, chooser.getCurrentDirectory().getAbsolutePath(), idLongs);

                    // Grid mode casts the top-level window to MenuGroups for use as the
                    // automaton's parent.
                    new IncrementalActionAutomaton(incAttach, (MenuGroups) folderGridView_.getTopLevelAncestor(), "Attaching...");
                } else {
                    stdlog_.debug("Before Attach");
                    Long[] idLong = new Long[1];
                    // Wrapping the single id in a one-element array lets both modes use the same
                    // IncrementalAttach.
                    idLong[0] = new Long(ob.getId());
                    IncrementalAttach incAttach =
                            new IncrementalAttach(device_, files, chooser.getCurrentDirectory().getAbsolutePath(), idLong);

                    new IncrementalActionAutomaton(incAttach, frm_, "Attaching...");

                }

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
     * One step per id; all steps share files_ and the rejection buffers, so endOfAction reports on
     * every block of the run together.
     */
    public class IncrementalAttach implements IncrementalAction {
        private ObjectManager mMgr_ = ObjectManager.getObjectManager();
        private Long[] idLongs_;
        private Media device_;
        private File[] files_;
        private String path_;
        private Vector findingChartVec = new Vector();
        private FindingChart[] fcs;
        private boolean cancelPressed = false;
        /**
         * maxCharts and maxSize hold the limits last read from AppConfig in doAttach; endOfAction
         * quotes them in its messages, and a section that quotes one is only printed after
         * doAttach has read it.
         */
        private int maxCharts;
        private int maxSize;
        private StringBuffer maxReportBuffer = new StringBuffer();
        private StringBuffer maxSizeReportBuffer = new StringBuffer();
        private StringBuffer findingChartSameChecksum = new StringBuffer();
        private StringBuffer findingChartSameName = new StringBuffer();
        private StringBuffer findingChartInvalidType = new StringBuffer();
        private StringBuffer alreadyCheckedIn = new StringBuffer();

        public IncrementalAttach(Media device, File[] files, String path, Long[] idLongs)
                throws IOException, ObjectNotFoundException, ObjectIOException {

            this.idLongs_ = idLongs;
            this.device_ = device;
            this.files_ = files;

        }

        @Override
        public int getNumStepsRemaining(int counter) {
            // The remaining count comes from the id array and the current counter through
            // ObjUtils.howManyNotNull, not from the array length.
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
            // Sections appear in a fixed order: count limit, size limit, checked-in, same name,
            // same checksum, not JPEG; each lists its buffer's lines under its own heading.
            StringBuffer buf = new StringBuffer();
            log_.clearTextArea();
            if (maxReportBuffer.length() > 0) {
                buf.append("The following OB's could not have finding charts attached\n");
                buf.append("because the maximum of " + maxCharts + " has been exceeded\n");
                buf.append(maxReportBuffer.toString());
            }

            if (maxSizeReportBuffer.length() > 0) {
                buf.append("The following finding charts could not be attached\n");
                buf.append("because they exceeded the maximum file size of " + maxSize);
                buf.append("\n");
                buf.append(maxSizeReportBuffer.toString());
            }

            if (alreadyCheckedIn.length() > 0) {
                buf.append("The following OB's could not have finding charts attached to them \n");
                buf.append("because they are already checked-in.\n");
                buf.append(alreadyCheckedIn.toString());
            }

            if (findingChartSameName.length() > 0) {
                buf.append("The following finding charts could not be attached \n");
                buf.append("because a finding chart with the same name already exists \n");
                buf.append(findingChartSameName.toString());
            }

            if (findingChartSameChecksum.length() > 0) {
                buf.append("The following finding charts could not be attached \n");
                buf.append("because a finding chart with the same contents but different name already exists \n");
                buf.append(findingChartSameChecksum.toString());
            }
            if (findingChartInvalidType.length() > 0) {
                buf.append("The following finding charts could not be attached \n");
                buf.append("because they are not in jpeg format \n");
                buf.append(findingChartInvalidType.toString());
            }

            // With nothing to report the window is hidden, so a report left open from an earlier
            // run is closed.
            if (buf.length() > 0) {
                log_.setTextArea(buf.toString());
                log_.setSize(new Dimension(700, 300));
                log_.setVisible(true);
            } else
                log_.setVisible(false);
        }

        public void doAttach(long id) {

            ObservationBlock ob = null;
            try {
                stdlog_.debug(">>>>>>>>>>>> ID " + id);
                // Blocks are loaded from the action's media; a failed lookup is announced and
                // skips only this block.
                ob = (ObservationBlock) mMgr_.getBusObj(device_, id, ObservationBlock.class);
            } catch (ObjectNotFoundException e) {

                e.printStackTrace();
                announceNoObject(e);
                return;
            } catch (ObjectIOException e) {

                e.printStackTrace();
                announceIOError(e);
                return;
            }
            // Checked-in blocks get no charts; their names are listed for the report.
            if (ob.isCheckedIn()) {
                alreadyCheckedIn.append(ob.getName());
                alreadyCheckedIn.append("\n");
                return;
            }


            try {
                int currentFCs = ob.getFindingCharts().length;
                maxCharts = AppConfig.getAppConfig().getMaxFindingCharts();

                // The limit counts every selected file, including ones rejected later; for example
                // with 3 charts attached and a limit of 5, choosing 3 files gives 6 > 5 and the
                // whole block is refused, while 2 files gives 5, which passes.
                if (files_.length + currentFCs > maxCharts) {
                    maxReportBuffer.append(ob.getName());
                    maxReportBuffer.append("\n");
                    return;

                }

                maxSize = AppConfig.getAppConfig().getMaxFindingChartSize();
                Vector vec = new Vector();
                // Both tables are rebuilt for each block, so they catch repeats only within this
                // batch for this block, and the same file can still be attached to several blocks.
                Hashtable fcCheckSumTable = new Hashtable();
                Hashtable fcNameTable = new Hashtable();
                for (int i = 0; i < files_.length; i++) {
                    String absPath = files_[i].getAbsolutePath();
                    stdlog_.debug("Absolute Path = " + absPath);
                    // The whole file is read into memory first, and these same bytes are
                    // size-checked, checksummed into the chart and stored.
                    byte[] bData = FileIOUtils.readBinaryFile(absPath);
                    FileInputStream stream = new FileInputStream(absPath);
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setInput(stream);

                    // format 0 is JPEG
                    if (!(imageInfo.check() && imageInfo.getFormat() == 0)) {
                        findingChartInvalidType.append("OB Name " + ob.getName() + " Finding Chart " + files_[i].getName() + "\n");
                    } else {

                        // A file of exactly maxSize bytes is accepted; only larger files are
                        // refused.
                        if (bData.length > maxSize) {
                            maxSizeReportBuffer.append(ob.getName() + " " + files_[i].getName());
                            maxSizeReportBuffer.append("\n");
                        } else {
                            // The chart name is the trimmed file name, and folderPath is the value
                            // set by actionPerformedImpl.
                            FindingChart findingChart =
                                    new FindingChart(ob.getObsRun(), bData, files_[i].getName().trim(), folderPath);
                            // Names are checked before checksums, so a file that repeats both an
                            // existing name and existing contents is reported only under the
                            // same-name section.
                            if (ob.hasFindingChartName(findingChart.getFcName()) ||
                                    fcNameTable.containsKey(findingChart.getFcName())) {
                                findingChartSameName.append("OB Name " + ob.getName() + " Finding Chart " + findingChart.getFcName());
                                findingChartSameName.append("\n");
                            } else {
                                if (ob.hasFindingChartChecksum(findingChart.getCheckSum()) ||
                                        fcCheckSumTable.containsKey(new Long(findingChart.getCheckSum()))) {
                                    findingChartSameChecksum.append("OB Name " + ob.getName() + " Finding Chart " + findingChart.getFcName());
                                    findingChartSameChecksum.append("\n");
                                } else {
                                    // On DBASE media the bytes are kept on the chart object; on
                                    // other media the chart is written out through
                                    // writeFindingChart with its checksum instead.
                                    if (device_.equals(Media.DBASE)) {
                                        findingChart.setFcData(bData);
                                    } else {
                                        stdlog_.debug("Write finding Chart");
                                        findingChart.writeFindingChart(findingChart.getCheckSum());
                                    }
                                    // Registering the accepted chart in both tables makes later
                                    // files in this loop that share its name or checksum be
                                    // refused.
                                    vec.addElement(findingChart);
                                    fcCheckSumTable.put(new Long(findingChart.getCheckSum()), findingChart);
                                    fcNameTable.put(findingChart.getFcName(), findingChart);

                                }
                            }
                        }
                    }
                }

                FindingChart[] fcCharts = new FindingChart[vec.size()];
                vec.copyInto(fcCharts);
                Vector vecObj = new Vector();
                // Runs even when no file was accepted, in which case the array passed is empty.
                FindingChartSession.appendFindingCharts(ob, fcCharts);


            } catch (IOException e) {
                e.printStackTrace();
                announceIOError(e);
                return;
            }

        }

    }

}
