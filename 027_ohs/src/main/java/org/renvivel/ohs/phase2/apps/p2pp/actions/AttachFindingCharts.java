package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.FindingChartSession;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.gui.widgets.ImageFileView;
import org.renvivel.ohs.gui.widgets.ImageFilter;
import org.renvivel.ohs.gui.widgets.ImagePreview;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.FileIOUtils;

/**
 * This class is responsible for allowing the user to attach finding charts to
 * and OB. The interface used is a SwingFileChooser which allows the user to
 * browse the local file system for finding charts.
 *
 * The maximum limit for the number of finding charts that can be attached to an
 * OB is taken from the application configuration.
 *
 * @see FindingChartSession
 */
public class AttachFindingCharts extends ActionSuperclass {

    /**
     * Shared file chooser, so the last directory visited is kept between uses within the
     * application.
     */
    private static Category stdlog_ =
            Category.getInstance(AttachFindingCharts.class);

    private static SwingFileChooser chooser = new SwingFileChooser();

    private JFrame frm_;

    private ObservationBlock ob_;

    private Media device_;

    private ObjectSelector objSelector_;

    private static ExtensionFileFilter jpegFilter =
            new ExtensionFileFilter("jpg", "Finding Charts");

    // Create a file chooser
    static {
        // Only the image filter is offered because the accept-all filter is turned off below.
        chooser.addChoosableFileFilter(new ImageFilter());
        chooser.setAcceptAllFileFilterUsed(false);

        // Add custom icons for file types.
        chooser.setFileView(new ImageFileView());

        // Add the preview pane.
        chooser.setAccessory(new ImagePreview(chooser));
        // Several files can be picked in one dialog, so one action may attach several charts.
        chooser.setMultiSelectionEnabled(true);
    }

    /**
     * A constructor that takes a JFrame.
     *
     * @param frm
     *            The application frame.
     */
    public AttachFindingCharts(ObjectSelector objSelector, JFrame frm,
            Media device) {
        super(frm, "Attach Finding Chart");
        frm_ = frm;
        device_ = device;
        objSelector_ = objSelector;
    }

    /**
     * Pops-up an appliction wide modal dialog (JFileChooser) It uses the local
     * file system to allows the user to browse the file system and select a a
     * number of chart files.
     *
     * This class checks the the maximum number of charts to attach does no
     * exceed the configured amount.
     */
    public void actionPerformedImpl(ActionEvent evt) {

        // Clears any selection left from an earlier use of the shared static chooser, so an
        // earlier pick is not returned again.
        chooser.cancelSelection();

        ObservationBlock ob =
                (ObservationBlock) objSelector_.getDisplayedObject();

        // Charts already attached count toward the limit together with the newly selected files.
        int numberOfCharts = ob.getFindingCharts().length;

        int returnVal = chooser.showDialog(frm_, "Attach Finding Chart");

        File[] files = chooser.getSelectedFiles();

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            int maxChartsAllowed =
                    AppConfig.getAppConfig().getMaxFindingCharts();

            stdlog_.debug("Max Charts  " + maxChartsAllowed);

            // Example: with a limit of 5, three charts attached and three files picked, 3 + 3 = 6
            // exceeds the limit and nothing is attached.
            if (files.length + numberOfCharts > maxChartsAllowed) {
                JOptionPane
                        .showMessageDialog(
                                frm_,
                                "The maximum number of finding charts "
                                        + "you are allowed attach is "
                                        + maxChartsAllowed,
                                "Maxium Exceeded",
                                JOptionPane.ERROR_MESSAGE);
            } else {
                OHSPersistence objectManager =
                        (OHSPersistence) OHSPersistence.getObjectManager();

                try {

                    String obsRun = null;

                    // A root folder path is only looked up for local media; otherwise obsRun stays
                    // null when passed to each FindingChart.
                    if (device_.equals(Media.LOCAL)) {
                        stdlog_.debug("!!!!!!!!!!!!! Debice is Local");
                        obsRun = objectManager.getRootFolderPath(ob
                                .getObsRun());
                    }

                    // -2 is not one of the codes doAttach returns, so it only marks that no result
                    // was received before an IOException.
                    int ambiguity = -2;
                    try {
                        ambiguity =
                                doAttach(ob, files, device_,
                                        obsRun);
                        // Only -1 is reported here; the results 1 (checked in and local), 2
                        // (cancelled) and 0 show no message.
                        if (ambiguity == -1) {

                            JOptionPane
                                    .showMessageDialog(
                                            frm_,
                                            "The maximum number of finding charts "
                                                    + "you are allowed attach is "
                                                    + maxChartsAllowed,
                                            "Maxium Exceeded",
                                            JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (IOException e) {
                        announceIOError(e);
                    }

                } catch (ObjectNotFoundException e) {
                    announceNoObject(e);
                }
            }
        }
    }

    /**
     * Attaches the given files as finding charts to the OB.
     *
     * @return 1 if the OB is checked in and the device is local, -1 if a file
     *         exceeds the maximum chart size, 2 if the user cancelled, 0 on
     *         success
     */
    public static int doAttach(ObservationBlock ob, File[] files,
            Media device, String obsRun) throws IOException {
        ObservingRun obsRunId = ob.getObsRun();

        // Returns before any file is read, so nothing is changed on a checked-in OB stored
        // locally.
        if (ob.isCheckedIn() && device.equals(Media.LOCAL))
            return 1;

        Vector imgVector = new Vector();

        FindingChart[] fcArrayList = null;

        for (int i = 0; i < files.length; i++) {
            // the image contained in fName will be
            // used for the finding chart for this OB.

            String fName = files[i].getAbsolutePath();

            // Every file is read completely into memory before its size is compared with the
            // limit.
            byte[] chartBytes = FileIOUtils.readBinaryFile(fName);

            // A single oversized file stops the whole attach with -1 and none of the selected
            // files are attached, not even those read before it.
            if (chartBytes.length > AppConfig.getAppConfig()
                    .getMaxFindingChartSize()) {
                return -1;
            }

            FindingChart fc =
                    new FindingChart(obsRunId, chartBytes, files[i].getName(),
                            obsRun);

            imgVector.addElement(fc);
        }

        fcArrayList = new FindingChart[imgVector.size()];
        imgVector.copyInto(fcArrayList);

        Vector replaceFC_ = new Vector();

        // Name clashes are only checked after every file has been read and has passed the size
        // check.
        for (int i = 0; i < fcArrayList.length; i++) {
            stdlog_.debug("FC's " + fcArrayList[i].getFcName());
            if (ob.hasFindingChartName(fcArrayList[i].getFcName())) {
                // The dialog has no parent frame, so it is not tied to the application window.
                int confirm =
                        JOptionPane
                                .showConfirmDialog(
                                        null,
                                        "A finding chart with the same name exists for this OB.\n"
                                                + "Select YES to overwrite the current finding chart.\n"
                                                + "Select NO to leave the orignal finding chart attached",
                                        "Confirmation Dialog",
                                        JOptionPane.YES_NO_CANCEL_OPTION,
                                        JOptionPane.QUESTION_MESSAGE);

                // NO leaves the chart out of the replace list but keeps it in fcArrayList, which
                // is still passed to appendFindingCharts.
                if (confirm == JOptionPane.YES_OPTION) {
                    replaceFC_.addElement(fcArrayList[i]);
                }
                // CANCEL stops before any replacement or append, so charts confirmed with YES
                // earlier in the loop are not applied.
                if (confirm == JOptionPane.CANCEL_OPTION) {
                    return 2;
                }
            }
        }

        // Replacements are applied before the append; how appendFindingCharts treats charts whose
        // names already exist is decided inside that call.
        for (int i = 0; i < replaceFC_.size(); i++) {
            ob
                    .replaceFindingChartsByName((FindingChart) replaceFC_
                            .elementAt(i));
        }

        FindingChartSession.appendFindingCharts(ob, fcArrayList);

        return 0;
    }

}
