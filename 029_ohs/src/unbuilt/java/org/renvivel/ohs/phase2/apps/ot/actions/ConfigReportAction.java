/*
 * Builds a configuration report for business objects taken from an ObjectContainer, either its
 * selected objects or all of them, and shows the result in a new frame. The ids are de-duplicated,
 * then IncrementalActionAutomaton drives an IncrementalReport one id per step. Each step loads one
 * object and adds it to the report only if it is a CalibrationBlock whose instrument matches the
 * first one seen and is supported by the report. After the last step the report is displayed
 * unless an error occurred. The outer finished_ flag is shared with the step object, so an error
 * stops the remaining steps.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.configreport.ConfigReport;
import org.renvivel.ohs.phase2.apps.ot.configreport.ConfigReportRecord;
import org.renvivel.ohs.phase2.apps.ot.gui.ConfigReportBrowser;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/** Create a configuration report for the selected OB's*/
public class ConfigReportAction extends ActionSuperclass {

   private static Category stdlog_ = Category.getInstance(ConfigReportAction.class);    
    protected   ObjectContainer folderView_;
    /**
     * True means every object in the container is reported; false means only the selected ones.
     */
    protected   boolean           folder_;
    /**
     * Kept on the outer action rather than the step object. It is set when the last step runs or
     * an error occurs, and reset by startOfAction. While it is set, later steps skip their work
     * and the remaining-step count is zero.
     */
    private boolean finished_= false;

    public ConfigReportAction(ObjectContainer parent, boolean folder, String name) {
        super((JComponent)parent, name);
        folderView_   = parent;
        folder_ = folder;
        }

    public void actionPerformedImpl(ActionEvent e) {

        Long []objects = null;
        ObjectManager.getObjectManager();

        if (folder_ == false) {
            objects = folderView_.getAllSelected();
            }
        else {
            objects = folderView_.getAll();
            }
        // Duplicates are dropped so each object is added to the report once. A null or empty
        // result shows an error dialog instead of starting the automaton.
        objects = (Long [])ObjUtils.uniqueOccurrences(objects);
        if (objects == null || objects.length == 0) {
            JOptionPane.showMessageDialog(
                folderView_.getTopLevelAncestor(),
                new Object[] {"There are no selected Business Objects ",
                    "Which object should be reported?" },
                "Nothing selected",
                JOptionPane.ERROR_MESSAGE);

                return;
            }

         // The cast requires the container's top-level ancestor to be a JFrame.
         new IncrementalActionAutomaton(new IncrementalReport(objects),(javax.swing.JFrame) folderView_.getTopLevelAncestor() , "Generating report ...");
        }//actionPerformed

    public class IncrementalReport implements IncrementalAction {

         private ObjectManager objMgr = ObjectManager.getObjectManager();
         private Long []idLongs_;
         private ConfigReport rpt_;
         /**
          * Holds the instrument of the first CalibrationBlock processed. Every later block must
          * have the same instrument.
          */
         private String instrument_;
         /**
          * Once set, this flag is never cleared within this step object, and it suppresses the
          * final report.
          */
         private boolean errorEncountered_ = false;

         public IncrementalReport (Long []objects) {
            idLongs_ = objects;
            rpt_ = new ConfigReport();
            }

         /** call if you wish to find out how many steps are remaining.*/
         public int  getNumStepsRemaining(int  i) {
             // Counts down from the step index. For example, with 5 ids and i = 2, three steps
             // remain. Once finished_ is set, the count is 0.
             int rem = 0;
             if (finished_ == false) {
                 rem = (idLongs_.length - i);
                 }
             return rem;
             }
         public void startOfAction () {
             finished_ = false;
             }

         public void endOfAction() {
            if (errorEncountered_== true) {
                   // Because of the early return, no report frame is opened after an error.
                   return;   // don't clear flag
                }
             showFinalMsg();
             }

         /** doReport for one object*/
         public void performStep(int i) {

             if (finished_ == false) {
                doReport(idLongs_[i]);
                }
            // With 3 ids, step i = 2 gives i+1 == 3 and marks the run finished. An error marks it
            // finished at the step where it occurred.
            if (errorEncountered_ == true || i+1 == idLongs_.length) {
                finished_ = true;
                }
             }
            public void doReport(Long objectId) {
                try {
                    BusinessObject bo;
                    Media   m;
                    Class   z;

                    Config cfg = Config.getCfg();

                    m = cfg.getMediaFromId(objectId);
                    z = cfg.getClassFromId(objectId);
                    bo = (BusinessObject) objMgr.getBusObj(m, objectId, z);
                    // Objects that are not CalibrationBlocks are skipped without any message.
                    if (bo instanceof CalibrationBlock) {
                        CalibrationBlock ob = (CalibrationBlock)bo;
                         String instrument = ob.getOd().getInstrument();
                         if (instrument_ == null) {
                             instrument_ = instrument;
                             // Report support is checked only for the first instrument, because
                             // any later instrument must equal it.
                             if (rpt_.isReportSupported(instrument_) == false) {
                                 JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                     new Object[] {new StringBuffer()
                                         .append("There is no Configuration Report defined for instrument ")
                                         .append(instrument_).toString(),
                                         "No reporting is possible."  },
                                     "Config Report Error",
                                     JOptionPane.ERROR_MESSAGE);
                                 errorEncountered_ = true;
                                 }
                             }
                         else if (instrument_.equals(instrument) == false) {
                             JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                 new Object[] { "The selected OBs cover a multiple of instruments.",
                                                "Config Reports are only possible for OBs from a single instrument.",
                                                "Reporting not possible." },
                                 "Config Report Error",
                                 JOptionPane.ERROR_MESSAGE);
                             errorEncountered_ = true;
                             }
                         // The block that caused an error is not added. Because finished_ is then
                         // set, no later blocks are added either.
                         if (errorEncountered_ == false) {
                            rpt_.addOB(ob);
                            }
                        }
                    }
                catch(ObjectNotFoundException ex) {
                    // A missing or unreadable object is announced and skipped, but the run
                    // continues because errorEncountered_ stays false.
                    stdlog_.error(ex);
                    ErrorMessages.announceNoObject(null, ex);
                    }
                catch(ObjectIOException ex) {
                    ErrorMessages.announceIOError(null, ex);
                    }
            }//doReport

        /** Generates the report and shows it in a new frame. */
         public void showFinalMsg() {

             ConfigReportRecord cr;
            // The report text is generated once and reused in both the browser and the text area.
            String s = rpt_.generateReport(true);
            Vector rptSet = rpt_.getReportSet();
            ConfigReportBrowser rptView_ = new ConfigReportBrowser("Configuration Report");
            rptView_.setReport(s.toString());

            // Adds one table row per OB in each report record, tagged with the record's 1-based
            // position i + 1. The parallel vectors are read at index k, so they are assumed to be
            // as long as getOBIds().
            for (int i=0;i<rptSet.size(); i++) {
               cr = (ConfigReportRecord)rptSet.elementAt(i);
               for (int k=0;k<cr.getOBIds().size(); k++) {
                   ConfigReportBrowser.addToOBToConfigReportTable(
                           ConfigReport.intFromString((String)cr.getOBIds().elementAt(k)),
                        (String)cr.getOBTypes().elementAt(k),
                        (String)cr.getOBStatus().elementAt(k),
                           (String)cr.getOBProgramNames().elementAt(k),
                           (String)cr.getOBNames().elementAt(k),
                           (String)cr.getRAs().elementAt(k), i + 1);
               }
            }
            JFrame f = new JFrame("Configuration Report");
            JPanel jp = new JPanel(new BorderLayout());

            jp.add(rptView_.getView(), BorderLayout.CENTER);

            JTextArea txtArea = new JTextArea(s.toString(),  30, 25);

            jp.add((new JScrollPane(txtArea)), BorderLayout.NORTH);
            f.getContentPane().add(jp);
            f.pack();
            // Called after pack, so it replaces the packed size with a fixed 800 by 850.
            f.setSize(800,850);
            f.setVisible(true);
            // The browser query starts only after its table rows have been added and the frame is
            // visible.
            rptView_.startQuery();

        }
    }

    }
