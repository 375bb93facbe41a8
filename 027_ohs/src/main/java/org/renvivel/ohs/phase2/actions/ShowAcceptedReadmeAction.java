/*
 * Displays, for the selected calibration block, a text report of the readme replicated for its
 * observing run. The block is loaded from the phase 2 database, and its run's instrument must
 * offer readme data. The readme is loaded into the run, rendered by ReadmeFileReport, and shown in
 * a window that every instance of this action shares. It differs from ShowReadmeFileHistoryAction
 * only in calling populateReadmeFileReplicate instead of populateReadmeFile, and in the window
 * title.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.ReadmeFileReport;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 *  Prepare / Display / Save the readme file which has been accepted at the
 *  mountain.
 */
public class ShowAcceptedReadmeAction extends ActionSuperclass {

    /** Holds value of property objContainer. */
    private ObjectContainer objContainer_;

    /**
     * Parent for the "No OB Selected" dialogs and the persistence error announcements; the
     * missing-readme dialog uses the container's top-level ancestor instead.
     */
    private JFrame frm_;

    /**
     * Static, so each run clears and refills the same window instead of opening a new one.
     */
    private static TextDisplayWidget readmeFileHistory_ = new TextDisplayWidget(
            "Current Readme File");

    public ShowAcceptedReadmeAction(ObjectContainer objContainer, JFrame frm, String name) {
        super(frm, name);
        objContainer_ = objContainer;
        frm_ = frm;
    }

    public void actionPerformedImpl(ActionEvent evt) {
        OHSPersistence objMgr = (OHSPersistence) OHSPersistence.getObjectManager();
        try {
            // Both null and -1 mean nothing is selected, and both produce the same dialog.
            Long idVal = objContainer_.getSelected();
            System.out.println("ID Value " + idVal);
            if ((idVal == null) || (idVal.longValue() == -1)) {
                JOptionPane.showMessageDialog(frm_, new Object[] { "No OB Selected." },
                        "No OB Selected", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The id's class tells getBusObj which type to load; the loaded object is then cast to
            // CalibrationBlock.
            Class objType = Config.getCfg().getClassFromId(idVal);

            CalibrationBlock cb = (CalibrationBlock) objMgr.getBusObj(Media.PHASE2_DB,
                    idVal, objType);

            if (cb == null) {
                JOptionPane.showMessageDialog(frm_, new Object[] { "No OB Selected." },
                        "No OB Selected", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The instrument is chosen by both the run's instrument code and its IP version, so
            // two versions of one instrument can differ in having readme data.
            Instrument inst = InstrumentList.getInstance().getInstrument(
                    cb.getObsRun().getInstCode(), cb.getObsRun().getIPVersion());
            if (!inst.hasReadmeData()) {
                JOptionPane.showMessageDialog(objContainer_.getTopLevelAncestor(),
                        new Object[] { "There is no readme configuration available for this observing run." },
                        "Readme Available", JOptionPane.ERROR_MESSAGE);
                return;
            } else {
                // first populate the readme form...
                OHSPersistence persistence = (OHSPersistence) OHSPersistence
                        .getObjectManager();
                ObservingRun obsRun = cb.getObsRun();
                // The loaded readme is attached to the run before rendering, because
                // readmeFileReport takes only the run and a flag.
                Readme readme = persistence.populateReadmeFileReplicate(Media.PHASE2_DB,
                        obsRun);
                obsRun.setReadme(readme);
                String readmeFileReport = ReadmeFileReport.readmeFileReport(obsRun,
                        AppConfig.getAppConfig().getBoolean("USD.ENABLED"));
                // Clearing first matters because the shared widget may still hold an earlier run's
                // report.
                readmeFileHistory_.clearTextArea();
                readmeFileHistory_.setWordWrappping(true);
                readmeFileHistory_.setTextArea(readmeFileReport);
                Dimension myD = new Dimension(725, 400);
                readmeFileHistory_.setSize(myD);
                readmeFileHistory_.setVisible(true);
                // The program id in the title tells which run the shared window is showing.
                readmeFileHistory_.setTitle("Readme At The Mountain "
                        + obsRun.getProgId());
                return;
            }
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(frm_, e);
        } catch (ObjectNotFoundException e1) {
            ErrorMessages.announceNoObject(frm_, e1);
        }
    }

}
