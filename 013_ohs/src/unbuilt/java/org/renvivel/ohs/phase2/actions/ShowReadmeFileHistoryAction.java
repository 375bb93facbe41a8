/*
 * Shows the current readme report for the observing run that owns the block selected in an object
 * container. The ID is resolved to its class, the block is loaded from the phase 2 database, and
 * the run's instrument is checked for readme configuration. The readme is filled by
 * populateReadmeFile, attached to the run in memory without being saved, formatted by
 * ReadmeFileReport and shown in a window that all instances share, titled with the run's getProgId
 * value.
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

public class ShowReadmeFileHistoryAction extends ActionSuperclass
{
    private ObjectContainer objContainer_;
    private JFrame frm_;

    /**
     * One static window serves all instances; each run clears and refills it, so only the latest
     * report is visible.
     */
    private static TextDisplayWidget readmeFileHistory_ = new TextDisplayWidget("Current Readme File");

    public ShowReadmeFileHistoryAction(ObjectContainer objContainer, JFrame frm, String name)
    {
        super(frm, name);
        objContainer_ = objContainer;
        frm_ = frm;
    }

    public void actionPerformedImpl(ActionEvent evt)
    {
        OHSPersistence objMgr = (OHSPersistence) OHSPersistence.getObjectManager();
        try
        {
            // Either null or -1 means nothing is selected.
            Long idVal = objContainer_.getSelected();
            if (idVal == null ||
                idVal.longValue() == -1)
            {
                JOptionPane.showMessageDialog(frm_,
                                              new Object[]{"No OB Selected."},
                                              "No OB Selected",
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Deriving the class from the ID lets getBusObj fetch the block as its stored type
            // before the cast.
            Class objType = Config.getCfg().getClassFromId(idVal);
            CalibrationBlock cb = (CalibrationBlock)
                objMgr.getBusObj(Media.PHASE2_DB, idVal, objType);
            if (cb == null)
            {
                JOptionPane.showMessageDialog(frm_,
                                              new Object[]{"No OB Selected."},
                                              "No OB Selected",
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Readme support is decided by the instrument that matches both the run's instrument
            // code and its IP version.
            Instrument inst = InstrumentList.getInstance().getInstrument( cb.getObsRun().getInstCode(),cb.getObsRun().getIPVersion() );

            if( !inst.hasReadmeData() ){
                JOptionPane.showMessageDialog(objContainer_.getTopLevelAncestor(),
                                              new Object[]{"There is no readme configuration available for this observing run."},
                                              "Readme Available",
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }

            // populate the readme in order to use the local report method, it is never saved in this action.
            OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
            ObservingRun obsRun = cb.getObsRun();
            // This uses populateReadmeFile, unlike the replicate call in the accepted-readme
            // action; the title set below tells the two windows apart.
            Readme readme = persistence.populateReadmeFile(Media.PHASE2_DB, obsRun);
            obsRun.setReadme( readme );

            // The USD.ENABLED application setting is passed straight to the report builder.
            String readmeFileReport = ReadmeFileReport.readmeFileReport( obsRun, AppConfig.getAppConfig().getBoolean("USD.ENABLED") );

            readmeFileHistory_.clearTextArea();
            readmeFileHistory_.setWordWrappping(true);
            readmeFileHistory_.setTextArea( readmeFileReport );
            readmeFileHistory_.setSize(new Dimension(725,400));
            readmeFileHistory_.setVisible(true);
            readmeFileHistory_.setTitle("Current Readme " + obsRun.getProgId());
        }
        catch (ObjectIOException e)
        {
            // Read errors and missing objects get different dialogs, both parented to the frame
            // given at construction.
            ErrorMessages.announceIOError(frm_, e);
        }
        catch (ObjectNotFoundException e)
        {
            ErrorMessages.announceNoObject(frm_, e);
        }
    }
}
