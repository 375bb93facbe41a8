/*
 * Shows the readme report for the observing run behind the selected OB. actionPerformedImpl
 * resolves the OB, checks that its instrument configuration exists and carries readme data, then
 * loads the scheduling record, its observing run and the readme replicate from the phase 2
 * database, attaches the readme to the run and shows ReadmeFileReport's text in one shared window.
 * Each failed check shows an error dialog and returns; any exception is announced through
 * ErrorMessages.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.Readme;
import org.renvivel.ohs.dfs.phase2.ReadmeFileReport;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class ShowAcceptedReadmeAction extends ActionSuperclass {

  private static final long serialVersionUID = 1L;

  private ObjectContainer objContainer_;

  private JFrame frm_;
  
  /**
   * Passed unchanged to ReadmeFileReport.readmeFileReport along with the run.
   */
  private boolean usdRole;
  
  /**
   * Static, so every instance writes into the same window; its text is cleared before each new
   * report.
   */
  private static TextDisplayWidget readmeFileHistory_ = new TextDisplayWidget("Current Readme File");

  public ShowAcceptedReadmeAction(ObjectContainer objContainer, JFrame frm, String name, boolean usdRole) {
    super(frm, name);
    this.usdRole = usdRole;
    objContainer_ = objContainer;
    frm_ = frm;
  }

  public void actionPerformedImpl(ActionEvent evt) {

    try {
      Integer idVal = objContainer_.getSelected();
      LOG.info("ID Value " + idVal);
      // The container signals no selection with null or -1.
      if (idVal == null || idVal.intValue() == -1) {
        JOptionPane.showMessageDialog(frm_, new Object[]{"No OB Selected."}, "No OB Selected", JOptionPane.ERROR_MESSAGE);
        return;
      }

      // Only the light form of the OB is loaded; the description and scheduling record id read
      // below come from it.
      ObsBlock ob = QueueManager.getObController().getPhase2Service().findObsBlockLight(idVal);
      if (ob == null) {
        JOptionPane.showMessageDialog(frm_, new Object[]{"No OB Selected."}, "No OB Selected", JOptionPane.ERROR_MESSAGE);
        return;
      }

      // Stays -1 when the OB has no description; the instrument lookup takes the instrument name
      // together with this version.
      float ipVersion = -1f;
      if (ob.getObsDescription() != null) {
        ipVersion = ob.getObsDescription().getIpversion();
      }
      Instrument inst = QueueManager.getObController().getPhase2Service().getInstrument(
          ob.getObsDescription().getInstrument(), ipVersion);
      if (inst == null) {
        JOptionPane.showMessageDialog(objContainer_.getTopLevelAncestor(), new Object[] {
          "There is no instrument configuration " + ob.getObsDescription().getInstrument() + ipVersion + " available for this observing run."},
        "Readme Available", JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (!inst.hasReadmeData()) {
        JOptionPane.showMessageDialog(objContainer_.getTopLevelAncestor(), new Object[] {
            "There is no readme configuration available for this observing run."},
            "Readme Available", JOptionPane.ERROR_MESSAGE);
        return;
      }
      
      OHSPersistence persistence = (OHSPersistence)OHSPersistence.getObjectManager();
      
      // The OB's scheduling record id leads to the record, whose observing run id is then loaded
      // as an ObservingRun.
      SchedRep schedRep = QueueManager.getObController().getObservingRunService().findSchedRepById(ob.getSchedRepId());

      ObservingRun obsRun = (ObservingRun)OpcDbaseMgr.getInstance().getDbObj(schedRep.getObsRun().getId(), ObservingRun.class);

      Readme readme = persistence.populateReadmeFileReplicate(Media.PHASE2_DB, obsRun, schedRep.getId());

      // Attached to the run because the report below receives only the run and the role flag.
      obsRun.setReadme(readme);
      
      String readmeFileReport = ReadmeFileReport.readmeFileReport(obsRun, usdRole);
      
      readmeFileHistory_.clearTextArea();
      readmeFileHistory_.setWordWrappping(true);
      readmeFileHistory_.setTextArea(readmeFileReport);
      // Size and title are set on every call; the title ends with the run's program id.
      readmeFileHistory_.setSize(new Dimension(725,400));
      readmeFileHistory_.setVisible(true);
      readmeFileHistory_.setTitle("Readme At The Mountain " + obsRun.getProgId());

    }
    catch (Exception e1) {
      ErrorMessages.announceError(frm_, "", e1);
    }
  }

}
