/*
 * Lets an operator set, for one cycle, a cut-off run per subpanel and telescope, and then marks
 * the ranked runs on each side of every cut-off with a status. actionPerformedImpl asks for the
 * cycle, loads its telescopes and panels, reads the stored cut-offs from the file named by
 * CUTOFF_FILE, and shows them in an editable grid. On confirmation, updateCutOff walks the grid
 * and writes each changed cell (or every cell, if the checkbox is ticked) back into the config.
 * For each such cell it looks up the unique run named and sets the status of the runs ranked
 * around it. The grid fields are kept in instance fields, so the dialog must be built before the
 * update runs.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcPanel;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
* This class put the cut off for each panel and for each telescope
*/
public class DefCutOffAction extends ActionSuperclass {


  //The following config key names the file 
  // with the cut off values
  private final static String CUTOFF_FILE="phrs.config.cutOffMgmt.file";

  private final static Category stdlog_ =
        Category.getInstance(DefCutOffAction.class);
  /**
   * Cycle chosen in the dialog at the start of each action; every query and config key below uses
   * its id or label, so it must be set before the dialog and the update run.
   */
  private Cycle cycle_;

  private JFrame parentFrame_;
  private DbbView view_;
  String[] telescopes_;
  String[] cutOffPanelList_;
  int[] cutOffSubpanelList_;
  /**
   * Editable grid cells, indexed [panel][telescope] in the same order as the panels array and
   * telescopes_; rebuilt each time the dialog is built.
   */
  JTextField[][] cutOffText_;
  /**
   * Text each cell held when the dialog opened, with the same indexing as cutOffText_; a cell
   * whose text still matches it is skipped unless updateAllCutOffValues_ is ticked.
   */
  String[][] cutOffDefRuns_;
  private JCheckBox updateAllCutOffValues_;

  /**
   * The wait cursor stays up for the whole action and is put back on both paths: in the finally
   * block when panels were loaded, otherwise in the else branch.
   */
  public void actionPerformedImpl(ActionEvent e) {
    PhrsObjectManager persistenceHandler =
        PhrsObjectManager.getObjectManager();
    Cursor c = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    OpcPanel[] panels = null;
    try {
      // A failure here, including in the cycle dialog, is only logged; panels is then still null
      // and the action ends without showing anything.
      cycle_ = SimpleGuiUtil.getCycleViaDialog(parentFrame_);
      telescopes_ = DBdataHelper.getInstance().readStringArray( 
         Phase1SelectStmt.selAllCutOffTelescopes(cycle_.getCycleId()));
      OpcDbaseMgr dbMgr = OpcDbaseMgr.getInstance();
      String where = Phase1SelectStmt.wcAllPanels(cycle_.getCycleId());
      // Every panel of the cycle is loaded and registered with the persistence manager, then cast
      // one by one into an OpcPanel array.
      StorableObject[] obj = persistenceHandler.registerPersistence(
                           dbMgr.getObj(null, where, OpcPanel.class));
      panels = new OpcPanel[obj.length];
      for (int i = 0; i < obj.length; i++) {
        panels[i] = (OpcPanel) obj[i];
      }
    } catch (Exception ex) {
       stdlog_.error("", ex);
    }
    if (panels != null) {
      try {
        OHSConfig mainConfig=OHSConfig.getInstance();
        // A null config means the cut-off file exists but could not be read, which cancels the
        // update; a dialog choice other than 0 cancels it too.
        OHSConfig emptyConfig=retrieveFromCacheCutOffValues(mainConfig);
        
        if (emptyConfig != null && getCutOffViaDialog(panels, telescopes_, emptyConfig) == 0) {
          stdlog_.debug("update action.");
          String msg = updateCutOff(panels, emptyConfig);
          // updateCutOff returns the joined warnings of skipped cells, so an empty string means
          // every cell passed on was applied.
          if (msg.equals("")) {
             msg = "Operation completed successfully ";
          }
          // Saved after the update, so the values updateCutoffCell wrote into the config,
          // including those of skipped cells, reach the same file that was read.
          emptyConfig.saveSubTreeToPafFile(mainConfig.getValue(CUTOFF_FILE),null);
          JOptionPane.showMessageDialog(parentFrame_, msg);
        }
      } catch (Exception ex) {
        stdlog_.error("error to update", ex);
      } finally {
        parentFrame_.setCursor(c);
      }
    } else {
      parentFrame_.setCursor(c);
    }
  }

  
  /**
   * Returns a config holding the cut-off file's values; if the file does not exist, an empty file
   * is created and loaded instead. Returns null if the file exists but cannot be read.
   */
  private final OHSConfig retrieveFromCacheCutOffValues(OHSConfig mainConfig){
    OHSConfig emptyConfig=new OHSConfig();
    String fileName=null;
    try{
     fileName=mainConfig.getValue(CUTOFF_FILE);
     emptyConfig.addParamfile(fileName);
    }catch(Exception ex){
      // A file that exists but cannot be read is left untouched; only an absent file is created.
      if (fileName != null && new File(fileName).exists()) {
        stdlog_.error("File '"+fileName+"' could not be read", ex);
        JOptionPane.showMessageDialog(parentFrame_, "File '"+fileName+"' could not be read");
        return null;
      }
      stdlog_.info("File: '"+fileName+"' does not exist.");
      try{
      // The missing file is created with one empty line and then loaded; if creating it fails, the
      // config is still returned but holds no values.
      PrintWriter pw=new  PrintWriter(
                       new FileWriter(fileName));
      stdlog_.info("File: '"+fileName+"' created.");
      pw.println("");
      pw.close();
      emptyConfig.addParamfile(fileName);
      }catch(Exception exx){
       stdlog_.error("File '"+fileName+"' not created",exx);
      }
    }
    return emptyConfig;
  }

  /**
   * Telescopes form the outer loop and panels the inner one, so warnings in the message are
   * grouped by telescope. A cell is passed on when the checkbox is ticked or its text differs from
   * the value it opened with.
   */
  private final String updateCutOff(OpcPanel[] panels,OHSConfig confData)
    throws ObjectIOException, ObjectNotFoundException {
    PhrsObjectManager persistenceHandler =
              PhrsObjectManager.getObjectManager();
    StringBuffer msg=new StringBuffer();
    
    for (int j = 0; j < telescopes_.length; j++) {
        for (int k = 0; k < panels.length; k++) {
          String runStr =cutOffText_[k][j].getText();
          if (updateAllCutOffValues_.isSelected() ||
                     !( cutOffDefRuns_[k][j].equals( runStr))) {
            updateCutoffCell(panels, confData,msg, j, k, runStr);
          }
        }
     }  
      
      return msg.toString();
  }

    /**
     * Example: cycle label P90, telescope UT1 and subpanel B2 give the key phrs.cutoff.P90.UT1.B2.
     * The key is written before the run is looked up, so an entry that names no unique run is
     * still kept in the config. In that case the status change is skipped and a warning with a
     * separator is added to msg.
     */
    private final void updateCutoffCell(OpcPanel[] panels, OHSConfig confData, StringBuffer msg, int j, int k, String runStr)
            throws ObjectNotFoundException, ObjectIOException {
        confData.setValue("phrs.cutoff."+cycle_.getLabel()+'.'+ telescopes_[j]+'.'+
                           panels[k].getOpcSubpanelName(), runStr);
      ObsRun run = retrieveThresholdRun(panels[k].getPanel(), 
                                        panels[k].getOpcSubpanel(), 
                                        runStr, 
                                        telescopes_[j]);
      if (run == null) {
          String txt = "the run '"+runStr+"' in cycle "+cycle_.getCycleId()+" \n for telescope "+telescopes_[j]+
                  " panel "+panels[k].getOpcSubpanelName()+" is wrong.\n Must be a unique one. Operation skipped";
          stdlog_.warn(txt);
          msg.append(txt);
          msg.append("\n************\n");
      } else {
          String panel=panels[k].getPanel();
          int subpanel=panels[k].getOpcSubpanel() ;
          assignStatusToRuns(telescopes_[j], panel, subpanel, run);
      }
    }

    /**
     * Sets status + on every run that wcAboveRuns selects for the cut-off run's rank, and - on
     * every run that wcBelowRuns selects, both limited to this telescope, panel, subpanel and
     * cycle. Each run is stored on its own through putBusObjNoRecursive.
     */
    private final void assignStatusToRuns(String tel, String panel, int subpanel, ObsRun run) throws ObjectNotFoundException, ObjectIOException {
        PhrsObjectManager persistenceHandler =
                PhrsObjectManager.getObjectManager();
                String where = Phase1SelectStmt.wcAboveRuns(tel, 
                      panel, 
                      subpanel, 
                      run.getRank(), cycle_.getCycleId());
                OpcDbaseMgr dbMgr = OpcDbaseMgr.getInstance();
                StorableObject[] nrns = persistenceHandler.registerPersistence(
                       dbMgr.getObj(Phase1SelectStmt.wcRunProgrammesTables(),
                                    where, ObsRun.class));
                for (int l = 0; l < nrns.length; l++) {
                    ObsRun nrnRun = (ObsRun) nrns[l];
                    nrnRun.setStatus("+");
                    persistenceHandler.putBusObjNoRecursive(nrnRun);
                }
                
                where = Phase1SelectStmt.wcBelowRuns(tel, 
                      panel, 
                      subpanel, 
                      run.getRank(), cycle_.getCycleId());
                dbMgr = OpcDbaseMgr.getInstance();
                nrns = persistenceHandler.registerPersistence(
                       dbMgr.getObj(Phase1SelectStmt.wcRunProgrammesTables(),
                                    where, ObsRun.class));
                for (int l = 0; l < nrns.length; l++) {
                    ObsRun nrnRun = (ObsRun) nrns[l];
                    nrnRun.setStatus("-");
                    persistenceHandler.putBusObjNoRecursive(nrnRun);
                }
    }

    /**
     * Looks up the run the entered text names for this panel, subpanel, telescope and cycle. A run
     * is returned only when exactly one matches, so zero or several matches give null and the
     * caller reports the cell as wrong.
     */
    private final ObsRun retrieveThresholdRun(String panel, 
                                                         int subpanel, 
                                                         String runStr, 
                                                         String telStr) 
            throws ObjectNotFoundException, ObjectIOException {
        PhrsObjectManager persistenceHandler =
              PhrsObjectManager.getObjectManager();
        ObsRun run=null;
        String where = Phase1SelectStmt.wcRunCutOff(panel,                                                     
                                                    subpanel, 
                                                    telStr, 
                                                    cycle_.getCycleId(), 
                                                    runStr);
         OpcDbaseMgr dbMgr = OpcDbaseMgr.getInstance();
         StorableObject[] runs = persistenceHandler.registerPersistence(
                                       dbMgr.getObj(Phase1SelectStmt
                                        .wcRunProgrammesTables(), where, ObsRun.class));
         if (runs != null && runs.length == 1) {
                run = (ObsRun) runs[0];
         }
        return run;
    }

    /**
     * Builds the cut-off grid and fills cutOffText_, cutOffDefRuns_ and updateAllCutOffValues_ for
     * the later update. It then shows the input dialog and returns the user's choice; the caller
     * treats 0 as confirmation.
     */
    protected int getCutOffViaDialog(
                   OpcPanel[] panels, 
                   String[] telescope,
                   OHSConfig cutOffValues) 
                   throws ObjectIOException, ObjectNotFoundException {
     OHSConfig  tblconfig = OHSConfig.getInstance();
    JPanel modProgPanel=new JPanel();

    JPanel tblPanel = new JPanel();
    tblPanel.setBorder(new EtchedBorder());
    cutOffText_ = new JTextField[panels.length][telescope.length];
    cutOffDefRuns_ = new String[panels.length][telescope.length];

    stdlog_.debug("############### panels "+panels.length);
    // One header row plus one row per panel, and one label column plus one column per telescope.
    // GridLayout fills row by row, so the order of the add calls below decides where each
    // component lands.
    tblPanel.setLayout(new GridLayout(panels.length+1, telescope.length+1));

    JLabel[] cutOffPanelsLabel = new JLabel[panels.length];
    for (int k = 0; k < panels.length; k++) {
      stdlog_.debug(" panel values "+panels[k].getOpcSubpanelName());
      cutOffPanelsLabel[k] = new JLabel(panels[k].getOpcSubpanelName());
    }
    // Empty top-left corner; the telescope headers follow in this loop, while the text fields
    // built here are added only later, row by row.
    tblPanel.add(new JLabel("     "));
    for (int j = 0; j < telescope.length; j++) {
      for (int k = 0; k < panels.length; k++) {
       
        String runStr=cutOffValues.getValue("phrs.cutoff."+cycle_.getLabel()+'.'+ telescopes_[j]+'.'+
                                panels[k].getOpcSubpanelName());
        cutOffText_[k][j] = new JTextField(runStr);
        
        // Kept so updateCutOff can tell which cells the user changed.
        cutOffDefRuns_[k][j]= runStr;
      }
      tblPanel.add(new JLabel(telescopes_[j]));
    }
    stdlog_.debug(" cutOffPanelsLabel.length " + cutOffPanelsLabel.length);
    // Each panel row holds its subpanel label, then its field for each telescope in header order.
    for (int i = 0; i < cutOffPanelsLabel.length; i++) {
      tblPanel.add(cutOffPanelsLabel[i]);
      for (int j = 0; j < telescopes_.length; j++) {          
          tblPanel.add(cutOffText_[i][j]);
      }
    }
    // Create the checkBox for override of the previous cutOff values
    JPanel p1=new JPanel();
    JLabel updateAllCutOff=new JLabel(
               "Update all the panels for all the telescopes: ");
    updateAllCutOffValues_=new JCheckBox();
    p1.add(updateAllCutOff);
    p1.add(updateAllCutOffValues_);
    p1.setBorder(new EtchedBorder());
    // Add the table of cutOff values and the
    // checkBox for overriding the old values
    modProgPanel.setLayout(new BoxLayout(modProgPanel,BoxLayout.Y_AXIS));
    modProgPanel.add(tblPanel);
    modProgPanel.add(p1);
    
    // Preferred grid size comes from config, defaulting to 300 wide and 600 high when the keys are
    // absent.
    int w=tblconfig.getInteger("phrs.config.cutOffMgmt.table.weight", 300);
    int h=tblconfig.getInteger("phrs.config.cutOffMgmt.table.height", 600);
    tblPanel.setPreferredSize(new Dimension(w, h));
    SimpleInputDialog siddt = new SimpleInputDialog(
                parentFrame_,
                "Enter Cut off data",
                "Enter data : e.g. 0285(A) ",
                null,
                new Component[]{modProgPanel});
   siddt.show();   
    return siddt.getUserChoice();        
  }


  /**
   * Clears the arrays shared between the dialog and the update; the constructor calls it before
   * the frame and view are stored.
   */
  private final void initFields() {
    telescopes_ = null;
    cutOffPanelList_ = null;
    cutOffSubpanelList_ = null;
    cutOffText_ = null;
    cutOffDefRuns_ = null;
  }

  public DefCutOffAction(JFrame frame, DbbView view, String svcName) {
    super(frame, svcName);
    initFields();
    parentFrame_ = frame;
    view_ = view;
  }
}
