/*
 * Builds a configuration report for observation blocks taken either from the selection or from
 * every object in a view, loading them one per step under a progress automaton.
 * actionPerformedImpl collects and de-duplicates the ids, then hands them to IncrementalReport,
 * which loads each object and adds calibration blocks to a ConfigReport. The first block's
 * instrument fixes the instrument for the whole run. An unsupported instrument, or a block from a
 * second instrument, sets an error flag that ends stepping early. The finished_ flag lives on the
 * outer action and is reset by startOfAction, and only an error-free run shows the report frame at
 * the end.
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.configreport.ConfigReport;
import org.renvivel.ohs.phase2.apps.ot.configreport.ConfigReportRecord;
import org.renvivel.ohs.phase2.apps.ot.gui.ConfigReportBrowser;

/**
 * Action that allow to generate a CofigReport for the Observing Blocks which
 * are selected.
 */

public class ConfigReportAction
    extends ActionSuperclass 
{
    //Folder View to look for selected Business Objects
    protected ObjectContainer folderView_;
    //flag to tell if we should look at all the projects or only
    //at the selected one
    protected boolean folder_;

    /**
     * logger...
     */
    private static Logger stdlog_ =
        Logger.getLogger(ConfigReportAction.class);
    
    /**
     * @param folderView the view in which the user want to "report" on the
     * selected business objects,
     * @param folder if true the report should be done on all the Bus. objects
     * contained in the view,
     * otherwise only the selected objects are taken into account.
     * @param name title of the menu item.
     */
    public ConfigReportAction(
        ObjectContainer folderView,
        boolean folder,
        String name)
    {
        // The view must also be a JComponent, since it parents the dialogs and the progress
        // display.
        super((JComponent) folderView, name);
        folderView_ = folderView;
        folder_ = folder;
    }
    
    public void actionPerformedImpl(ActionEvent evt) {
        Long[] idLongs = null;
        ObjectManager.getObjectManager();
        // folder_ false takes only the selected objects, while true takes every id in the view.
        if (!folder_) {
            idLongs = folderView_.getAllSelected();
        } else {
            idLongs = folderView_.getAll();
        }

        // Duplicate ids are dropped so that no block is added to the report twice.
        idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);
        // A null or empty list stops here with an error dialog and no automaton is started.
        if (idLongs == null || idLongs.length == 0 ) {
            JOptionPane.showMessageDialog(
                folderView_.getTopLevelAncestor(),
                new Object[] {
                    "There are no selected Business Objects ",
                    "Which object should be reported?" },
                "Nothing selected",
                JOptionPane.ERROR_MESSAGE);
            return;
        } 
        // Hands the ids to the automaton, which calls the IncrementalReport hooks; no reference to
        // it is kept here.
        new IncrementalActionAutomaton(
                                       new IncrementalReport(idLongs),
                                       (JFrame) folderView_.getTopLevelAncestor(),
                                       "Generating report ...");            
    }
    
    /**
     * Defines the incremental steps for reading the data objects.
     * The action should only go through these if it is not finished.
     */	
	private boolean finished_ = false;
    /**
     * Holds the state of one report run: the ids, the report being filled, the instrument fixed by
     * the first block, and whether an error stopped the run.
     */
    public class IncrementalReport implements IncrementalAction {
        
        private ObjectManager objMgr = ObjectManager.getObjectManager();
        private Long[] idLongs_;
        private ConfigReport rpt_;
        private String instrument_;
        private boolean errorEncountered_ = false;
                
        public IncrementalReport(Long[] ids) {
            idLongs_ = ids;  
            rpt_ = new ConfigReport();
        }

        /**
         * For 5 ids and counter 2 this returns 3. Once finished_ is set it returns 0, and that is
         * how an error ends the run early.
         */
        public int getNumStepsRemaining(int counter) {
            //inspect idLongs here, and see how many steps remain.
            int rc = 0;
            if (!finished_)  { // must still run
                rc = idLongs_.length - counter;
            }
            return rc;
        }

        /**
         * finished_ belongs to the outer action and would otherwise keep its value from a previous
         * run.
         */
        public void startOfAction() {
            finished_ = false;
        }

        /**
         * The report is shown only if no step hit an instrument error.
         */
        public void endOfAction() {
            if (!errorEncountered_) {
                showFinalMsg();
            }
        }

        public void performStep(int counter) {
            if (!finished_) {
                doReport(idLongs_[counter]);
            }
            // Finishes after the last id, for example counter 4 with 5 ids, or as soon as a step
            // has set the error flag.
            if (errorEncountered_ || counter + 1 == idLongs_.length) {
                finished_ = true;
            } 
        }

        public void doReport(Long id) {
            BusinessObject bo;
            try {
                // Both the storage medium and the class are derived from the id.
                Media device = Config.getCfg().getMediaFromId(id);
                Class objType = Config.getCfg().getClassFromId(id);
                bo = (BusinessObject) objMgr.getBusObj(device, id, objType);                    
                // Objects that are not calibration blocks are skipped and add nothing to the
                // report.
                if (bo instanceof CalibrationBlock) {
                    CalibrationBlock blk = (CalibrationBlock) bo;
                    String instr = blk.getOd().getInstrument();
                    // Support is checked only once, for the instrument of the first block seen.
                    if (instrument_ == null) {
                        instrument_ = instr;
                        if (!rpt_.isReportSupported(instrument_)) {
                            JOptionPane.showMessageDialog(
                                folderView_.getTopLevelAncestor(),
                            new Object[] {
                            "There is no Configuration Report defined for instrument "
                                    + instrument_,
                                    "No reporting is possible." },
                                "Config Report Error",
                                JOptionPane.ERROR_MESSAGE);
                            errorEncountered_ = true;
                        }
                    } else if (!instrument_.equals(instr)) {
                        // A later block whose instrument differs from the first one stops the run.
                        JOptionPane.showMessageDialog(
                            folderView_.getTopLevelAncestor(),
                        new Object[] {
                        "The selected OBs cover a multiple of instruments.",
                                "Config Reports are only possible for OBs from a single instrument.",
                                "Reporting not possible." },
                            "Config Report Error",
                            JOptionPane.ERROR_MESSAGE);
                        errorEncountered_ = true;
                    }
                    // After an error, no further block is added.
                    if (!errorEncountered_) {
                        rpt_.addOB(blk);
                    }
                }
                
            } catch (ObjectNotFoundException e) {
                // A missing object is logged and announced but does not set the error flag, so
                // stepping goes on with the next id.
                stdlog_.error(e);
                ErrorMessages.announceNoObject(null, e);
            } catch (ObjectIOException e) {
                ErrorMessages.announceIOError(null, e);
            }
        }; 

        public void showFinalMsg() {
            String report = rpt_.generateReport(true);
            Vector reportSet = rpt_.getReportSet();
            ConfigReportBrowser crb = new ConfigReportBrowser("Configuration Report");
            crb.setReport(report.toString());
            
            // Record position r becomes the 1-based report number r+1 for its rows, and each
            // record's parallel vectors are read at the same index i.
            for (int r=0; r<reportSet.size(); r++) {
                ConfigReportRecord rep = (ConfigReportRecord) reportSet.elementAt(r);
                for (int i=0; i<rep.getOBIds().size(); i++) {
		    // OB ids are held as strings in the record and converted back to integers for the
		    // table.
		    ConfigReportBrowser.addToOBToConfigReportTable(
			ConfigReport.intFromString((String) rep.getOBIds().elementAt(i)),
			(String) rep.getOBTypes().elementAt(i),
                        (String) rep.getOBStatus().elementAt(i),
			(String) rep.getOBProgramNames().elementAt(i),
                        (String) rep.getOBNames().elementAt(i),
			(String) rep.getRAs().elementAt(i),
                        r+1);
                }
            }
                
            JFrame frm = new JFrame("Configuration Report");
            JPanel mainReportPanel = new JPanel( new BorderLayout());
            mainReportPanel.add(crb.getView(), BorderLayout.CENTER);
            JTextArea reportPanel = new JTextArea(report.toString(), 30,25);
            
            mainReportPanel.add( new JScrollPane(reportPanel), BorderLayout.NORTH);
            
            frm.getContentPane().add(mainReportPanel);
            frm.pack();
            // setSize after pack replaces the packed size with a fixed 800 by 850 window.
            frm.setSize(800,850);
            frm.setVisible(true);          
            // The browser query starts only after the frame is visible.
            crb.startQuery();
        }
    }
    
}
