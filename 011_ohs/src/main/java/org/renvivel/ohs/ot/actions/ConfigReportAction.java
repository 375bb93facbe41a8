package org.renvivel.ohs.ot.actions;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.ot.configreport.ConfigReport;
import org.renvivel.ohs.ot.configreport.ConfigReportRecord;
import org.renvivel.ohs.ot.gui.ConfigReportBrowser;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**

  This action generates a configuration report for the selected Observing Blocks.

  Note that the config can be generated only if all the clicked or selected OBs are for a same instrument.
  
  An IncrementalAction is used to allow the report to be generated in small steps.
  i.e obtaining the OB, gleaning the required information, and then presenting this in a report format.
*/
public class ConfigReportAction extends ActionSuperclass {

  private static Category stdlog_=
    Category.getInstance(org.renvivel.ohs.ot.actions.ConfigReportAction.class);

  protected ObjectContainer folderView_;
  protected boolean folder_;  // true: report all objects of the view, false: only the selected ones

   /**
    * Kept on the action, not the report, so it is shared by every run of this action;
    * startOfAction resets it for each run.
    */
   private boolean finished_= false;


  /**
   * The Constructor sets up a folder view and the reporting scope.
   * @param fv a folder view.
   * @param folder a boolean, true to report all objects of the view, false to report only the selected ones
   * @param name a String, the name of the Action
   */
  public ConfigReportAction(ObjectContainer fv, boolean folder, String name) {
    super((javax.swing.JComponent)fv, name);
    folderView_=fv;
    folder_=folder;
  }


  public void actionPerformedImpl(ActionEvent event) {

    BusinessObject b=null;
    ObjectManager om=ObjectManager.getObjectManager();
    Long[] ids;

    if (!folder_)
      ids = folderView_.getAllSelected();
    else
      ids = folderView_.getAll();

    // Duplicate ids are dropped here, before the empty check, so the same OB is never added to the
    // report twice.
    ids = (Long[]) ObjUtils.uniqueOccurrences(ids);

    // An empty or null selection ends here with a dialog and starts no automaton.
    if (ids==null || ids.length==0) {
        String messageText = "There are no selected Business Objects ";
        JOptionPane.showMessageDialog(
          folderView_.getTopLevelAncestor(),
          new String[] {messageText,
                      "Which object should be reported?"},
          "Nothing selected",
          JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Establish an IncrementalAction that allows
    // the report to be generated in small steps.

    IncrementalActionAutomaton automaton=
      new IncrementalActionAutomaton(
        new IncrementalReport(ids),
        (javax.swing.JFrame)folderView_.getTopLevelAncestor(),
        "Generating report ...");

  }



  public class IncrementalReport implements IncrementalAction {

    private ObjectManager objMgr= ObjectManager.getObjectManager();
    private Long[] idLongs_;
    private ConfigReport rpt_;
    private String instrument_;
    private boolean errorEncountered_= false;

    public IncrementalReport(Long[] idLongs) {
      idLongs_=idLongs;
      rpt_ = new ConfigReport();
    }

    public int getNumStepsRemaining(int steps) {
      int count=0;
      // Once finished_ is set, zero steps remain even if ids are left, which is how an error stops
      // the run early.
      if (!finished_)
        count = idLongs_.length - steps;
      return( count);
    }

    public void startOfAction() {
      // reinitialize the ConfigReportAction
      finished_= false;
    }

    public void endOfAction() {
      // On an error the user has already seen a dialog, so no report window opens.
      if (!errorEncountered_)
        showFinalMsg();
    }

    public void performStep(int step) {
      if (!finished_)
        doReport(idLongs_[step]);
      // Set after the last id or on the first error; later steps then do nothing.
      if (errorEncountered_ || (step+1)==idLongs_.length)
        //  reached the end of what needs to be reported
        finished_=true;
    }


    public void doReport(Long id) {

      try {
        BusinessObject b=null;
        Media media=Config.getCfg().getMediaFromId(id);
        Class cls=Config.getCfg().getClassFromId(id);
        Object obj = objMgr.getBusObj(media,id,cls);
        b=(BusinessObject) obj;
        // Objects that are not CalibrationBlocks are skipped without setting the instrument, so
        // the first CalibrationBlock fixes it.
        if (!(b instanceof CalibrationBlock)) {
          // not an OB: nothing to report
          return;
        }
        CalibrationBlock ob = (CalibrationBlock) b;
        String instrument = ob.getOd().getInstrument();

        // Only the first CalibrationBlock is checked for a supported report; later ones only have
        // to match its instrument.
        if (instrument_==null) {
          // This is the first time around
          instrument_ = instrument;
          if (!rpt_.isReportSupported(instrument_)) {
            JOptionPane.showMessageDialog(
              folderView_.getTopLevelAncestor(),
              new String[] {"There is no Configuration Report defined for instrument "+instrument_,
                            "No reporting is possible."},
              "Config Report Error",
              JOptionPane.ERROR_MESSAGE);
              errorEncountered_= true;
            }
        }
        else if (!instrument_.equals(instrument)) {
          // differing instruments types, rpt not possible
          JOptionPane.showMessageDialog(
            folderView_.getTopLevelAncestor(),
            new String[] {"The selected OBs cover a multiple of instruments.",
                          "Config Reports are only possible for OBs from a single instrument.",
                          "Reporting not possible."},
            "Config Report Error",
            JOptionPane.ERROR_MESSAGE);
          errorEncountered_= true;
        }

        // Nothing is added after an error, so a report never mixes instruments.
        if (errorEncountered_)
          return;

        rpt_.addOB(ob);

      } // end of try
      catch (ObjectNotFoundException e) {
        stdlog_.error(e);
        ErrorMessages.announceNoObject(null, e);
      }
      catch (ObjectIOException e) {
        ErrorMessages.announceIOError(null, e);
      }
    } // end of doReport


    public void showFinalMsg() {
      /**
       *  Write the report to a text Area
       * */
      String rptSB= rpt_.generateReport(true);
      /**
       * Create the report browser
       * */
      ConfigReportBrowser mb = new org.renvivel.ohs.ot.gui.ConfigReportBrowser("Configuration Report");
      mb.setReport( rptSB.toString());
      /**
       * Fill up the report browser with the OBs
       * */
      Vector reports = rpt_.getReportSet();  // containing a vector of the report records
      for (int i=0 ; i<reports.size() ; i++) {
        ConfigReportRecord rpr =(ConfigReportRecord)reports.elementAt(i);
        // for every Business Object belonging to that report
        for (int j=0 ; j<rpr.getOBIds().size() ; j++) {
          // Each OB row is tagged with its 1-based report record number, e.g. the second record
          // gives 2.
          ConfigReportBrowser.addToOBToConfigReportTable(ConfigReport.intFromString((String)rpr.getOBIds().elementAt(j)),(String)rpr.getOBTypes().elementAt(j),
                                     (String)rpr.getOBStatus().elementAt(j),(String)rpr.getOBProgramNames().elementAt(j),
                                     (String)rpr.getOBNames().elementAt(j),(String)rpr.getRAs().elementAt(j),(i+1));
        }
      }


      // Now Build the Frame Container and pack it
      javax.swing.JFrame frame=
        new javax.swing.JFrame("Configuration Report");
      javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
        panel.add(mb.getView(), BorderLayout.CENTER);
      javax.swing.JTextArea report = new javax.swing.JTextArea(rptSB.toString(),15,25);
      panel.add(new javax.swing.JScrollPane(report),BorderLayout.NORTH);
      frame.getContentPane().add(panel);
      frame.pack();
      // Set after pack, so this fixed size replaces the packed size.
      frame.setSize(800,850);
      frame.setVisible(true);
      // To display all the queries in the table
      // this is delayed until after the report frame is made visible
      mb.startQuery();

    }

  }


}
