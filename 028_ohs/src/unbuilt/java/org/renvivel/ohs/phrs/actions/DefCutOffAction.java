/*
 * Lets the user set a cut-off run for each subpanel and telescope in a chosen cycle, then marks
 * that cycle's runs with status "+" or "-" relative to the chosen run. actionPerformedImpl first
 * gets the cycle, the telescope list and the panels. It then loads the last choices from a
 * per-user cache file and builds a grid of combo boxes in getCutOffViaDialog. On OK, updateCutOff
 * and updateCutoffCell update the cache for each chosen cell, look up the threshold run and
 * re-rank the runs around it. Finally the cache is saved and any problems are reported. The combo
 * grid, the default values and the checkbox are shared fields, filled by the dialog and then read
 * by the update.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcPanel;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

public class DefCutOffAction extends ActionSuperclass {
  
  /**
   * The value under this key is a file name inside the user config directory. That file holds the
   * last cut-off run chosen for each cell.
   */
  private static final String CUTOFF_FILE="phrs.config.cutOffMgmt.file";
  
  private Cycle cycle_;
  private JFrame parentFrame_;
  private org.renvivel.ohs.core.dbb.client.DbbView view_;
  
  /**
   * Telescope codes that form the grid's columns; column j of the grids below matches
   * telescopes_[j].
   */
  String []       telescopes_=null;
  String []       cutOffPanelList_=null;
  int    []       cutOffSubpanelList_=null;
  /**
   * Indexed [subpanel][telescope], with one combo per cell, rebuilt on each dialog.
   */
  JComboBox[][]      cutOffText_   =null;
  /**
   * The same indexing as cutOffText_. It holds the cached value each cell started with, so later
   * changes can be detected.
   */
  String [][]     cutOffDefRuns_      =null;
  
  private static Logger stdlog_ = Logger.getLogger(DefCutOffAction.class);
  
  /**
   * When ticked, every cell is applied again, not only the cells whose selection changed.
   */
  private JCheckBox updateAllCutOffValues_;

  public DefCutOffAction(JFrame parent, org.renvivel.ohs.core.dbb.client.DbbView view, String title)
  {
    super(parent, title);
    parentFrame_ = parent;
    view_        = view;
  }
   
  public void actionPerformedImpl(ActionEvent e) 
  {
    java.awt.Cursor saveCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    
    //Retrieve Panels and subpanels
    OpcPanel[] opcSubPanels=null;
    
    try{
      // The cycle is chosen first because each query below, and every cache key, depends on it.
      setCycle(SimpleGuiUtil.getCycleViaDialog(parentFrame_));
      telescopes_    = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllCutOffTelescopes(getCycle().getCycleId()));
      //retrieve the panels/subpanels
      StorableObject []opcSubPanelsAux=OpcDbaseMgr.getInstance().getObj(null,Phase1SelectStmt.wcAllPanels(getCycle().getCycleId()),OpcPanel.class);
      opcSubPanels=new OpcPanel[opcSubPanelsAux.length];
      for(int i=0;i<opcSubPanelsAux.length;i++){
        opcSubPanels[i]=(OpcPanel)opcSubPanelsAux[i];
      }
    } catch (Exception ex){stdlog_.error("",ex);}
    
    // Stays null when loading failed before the array was built. Then the dialog is skipped and
    // only the cursor is restored.
    if(opcSubPanels==null){
      parentFrame_.setCursor(saveCursor);
      return;
    }
    
    try
    {
      OHSConfig config=OHSConfig.getInstance();
      OHSConfig panelConfig=retrieveFromCacheCutOffValues(config);
      
      // OK_OPTION is 0, which matches the documented "0 if yes" return of getCutOffViaDialog.
      if(getCutOffViaDialog(opcSubPanels,telescopes_,panelConfig)==JOptionPane.OK_OPTION){
        stdlog_.debug("update action.");
        String feedBackMsg=updateCutOff(opcSubPanels,panelConfig);
        // An empty message means every applied cell found its threshold run. The config subtree is
        // then saved back to the cache file, including the keys set by updateCutoffCell.
        if(feedBackMsg.equals("")){
          feedBackMsg="Operation completed successfully ";
        }
        //Save the stuff in the cache
        panelConfig.saveSubTreeToPafFile(OHSApplication.getOhsUserConfigDirPath()+File.separator+config.getValue(CUTOFF_FILE),
                                         null);
        JOptionPane.showMessageDialog(parentFrame_,feedBackMsg);        
      }
    }
    catch (Exception ex){
      stdlog_.error("error to update",ex);
    }
    finally
    {
      parentFrame_.setCursor(saveCursor);
    }
  }

  /**
   * @param config the general configuration naming the cut-off cache file
   */
  private OHSConfig retrieveFromCacheCutOffValues(OHSConfig config) {
    String configFile=null;
    // A fresh OHSConfig holds only the cut-off keys, apart from the general configuration. A
    // missing or unreadable file drops into the catch.
    OHSConfig panelConfig=new OHSConfig();
    try{
      configFile=config.getValue(CUTOFF_FILE);
      panelConfig.addParamfile(OHSApplication.getOhsUserConfigDirPath()+File.separator+configFile);  
    }catch(Exception ex){
      stdlog_.info("File: '"+configFile+"' does not exist.");
      try {
        // configFile is used here without the user config directory prefix, so the empty file is
        // created and loaded under the bare name.
        PrintWriter out=new PrintWriter (new FileWriter(configFile));
        stdlog_.info("File: '"+configFile+"' created.");
        out.println("");
        out.close();
        panelConfig.addParamfile(configFile);  
      }
      catch (Exception ex2){stdlog_.error("File '"+configFile+"' not created",ex2);}
    }
    
    return panelConfig;
  }

  private String updateCutOff(OpcPanel []opcSubPanels,OHSConfig panelConfig)throws ObjectIOException,ObjectNotFoundException {
    StringBuffer feedBackMsg=new StringBuffer();
    
    // j walks the telescope columns and k walks the subpanel rows. This matches the
    // [subpanel][telescope] indexing of both grids.
    for(int j=0;j<telescopes_.length;j++){
      for(int k=0;k<opcSubPanels.length;k++){
         //bring the cutoff combo box with the values
         String runCode=(String)cutOffText_[k][j].getSelectedItem();
         // No selection is treated as an empty code, so it can still be compared with the cached
         // default.
         if(runCode==null){
           runCode="";
         }
         // A cell is applied when the checkbox is ticked or its selection differs from the value
         // loaded at dialog time. For example, a default "0285" with the selection unchanged is
         // skipped.
         if(updateAllCutOffValues_.isSelected()||(!cutOffDefRuns_[k][j].equals(runCode))){
           updateCutoffCell(opcSubPanels,panelConfig,feedBackMsg,j,k,runCode);
         }
      }
    }
    
    return feedBackMsg.toString();
  }

  /**
   * @param opcSubPanels
   * @param panelConfig
   * @param feedBackMsg
   * @param teleColPosition
   * @param rowId
   * @param runCode
   */
  private void updateCutoffCell(OpcPanel[] opcSubPanels,OHSConfig panelConfig,StringBuffer feedBackMsg, int teleColPosition, int rowId, String runCode)  throws ObjectNotFoundException,ObjectIOException
  {
    
    //Set the cache 
    panelConfig.setValue("phrs.cutoff."+getCycle().getLabel()+"."+
                         telescopes_[teleColPosition]+"."+opcSubPanels[rowId].getOpcSubpanelName(),runCode);
    //Retrieve threshold run
    ObsRun threshRun=retrieveThresholdRun(opcSubPanels[rowId].getPanel(),
                                          opcSubPanels[rowId].getOpcSubpanel(),
                                          runCode,
                                          telescopes_[teleColPosition]); 

    // The cache key was already set to runCode above, so even a code that fails this check is
    // saved as the new default.
    if(threshRun==null){
      //show an error
      String message="the run '"+runCode+"' in cycle "+getCycle().getCycleId()+
      " \n for telescope "+telescopes_[teleColPosition]+" panel "+
      opcSubPanels[rowId].getOpcSubpanelName()+" is wrong.\n Must be a unique one. Operation skipped";
      stdlog_.warn(message);

      // Each failure adds a paragraph and a separator line. A non-empty result replaces the
      // success message shown to the user.
      feedBackMsg.append(message);
      feedBackMsg.append("\n************\n");
    }else{
      //Set the status of the runs above and below the threshold run
      String panel = opcSubPanels[rowId].getPanel();
      int opcSubpanel = opcSubPanels[rowId].getOpcSubpanel();
      // The threshold rank splits the runs of this telescope, panel, subpanel and cycle into two
      // groups to re-mark.
      assignStatusToRuns(telescopes_[teleColPosition],panel,opcSubpanel,threshRun);
    }
  }

  private void assignStatusToRuns(String selectedTelescope, String panel,
                                  int opcSubpanel, ObsRun threshRun)
  throws ObjectNotFoundException, ObjectIOException
  {
    //select all the runs that are above this threshold and set their status to "+".
    String wcAux1=Phase1SelectStmt.wcAboveRuns(selectedTelescope,panel, opcSubpanel,threshRun.getRank(),
        getCycle().getCycleId());
    // Each matching run gets "+" and is written back with its own updateObj call, so there is no
    // single transaction covering the loop.
    StorableObject []aux=OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcRunProgrammesTables(),
                                                          wcAux1,ObsRun.class);
    for(int i=0;i<aux.length;i++){
      ObsRun currentRun=(ObsRun)aux[i];
      currentRun.setStatus("+");
      OpcDbaseMgr.getInstance().updateObj(currentRun,ObsRun.class);
    }

    //select all the runs that are below this threshold and set their status to "-".
    String wcAux2=Phase1SelectStmt.wcBelowRuns(selectedTelescope,panel, opcSubpanel,
        threshRun.getRank(),
        getCycle().getCycleId());
    // Runs matched by the below-threshold clause are saved one by one with status "-", after all
    // "+" updates are done.
    StorableObject []aux2=OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcRunProgrammesTables(),
                                                           wcAux2,ObsRun.class);
    for(int i=0;i<aux2.length;i++){
      ObsRun currentRun=(ObsRun)aux2[i];
      currentRun.setStatus("-");
      OpcDbaseMgr.getInstance().updateObj(currentRun,ObsRun.class);
    }
  }
  
  private ObsRun retrieveThresholdRun(String panel,int subPanel,String runCode, String selectedTelescope)throws ObjectNotFoundException,ObjectIOException 
  {
    ObsRun threshRun=null;
    String wcAux=Phase1SelectStmt.wcRunCutOff(panel,subPanel,selectedTelescope,getCycle().getCycleId(),runCode);
    StorableObject []aux=OpcDbaseMgr.getInstance().getObj(Phase1SelectStmt.wcRunProgrammesTables(),
                                                          wcAux,ObsRun.class);
    // Only an exact single match counts as the threshold. Zero matches, several matches or a null
    // array all give null.
    if((aux!=null) && (aux.length==1)){
      threshRun=(ObsRun)aux[0];
    }
    return threshRun;
  }
  
  /**
   * @param opcSubPanels
   * @param theTelescope
   * @param config
   * @return 0 if yes.
   */
  protected int getCutOffViaDialog(OpcPanel []opcSubPanels,String []theTelescope, OHSConfig config) throws ObjectIOException,ObjectNotFoundException {
    
    OHSConfig generalConfig=OHSConfig.getInstance();
    
    JPanel entryPanel=new JPanel();
    JPanel cutOffPanel=new JPanel();
    cutOffPanel.setBorder(new EtchedBorder());
    
    // Both grids are created again here, so each dialog starts from new combos and defaults.
    cutOffText_ = new JComboBox[opcSubPanels.length][theTelescope.length];
    cutOffDefRuns_ = new String[opcSubPanels.length][theTelescope.length];
        
    stdlog_.debug("############### panels "+opcSubPanels.length);

    // One extra row holds the telescope header and one extra column holds the subpanel labels.
    // With 3 subpanels and 2 telescopes the grid is 4 by 3.
    cutOffPanel.setLayout(new GridLayout(opcSubPanels.length+1,theTelescope.length+1));
    
    //One label per subpanel
    JLabel []cutOffPanelsLabel=new JLabel[opcSubPanels.length];
    for(int i=0;i<opcSubPanels.length;i++){
      stdlog_.debug(" panel values "+opcSubPanels[i].getOpcSubpanelName());
      cutOffPanelsLabel[i]=new JLabel(opcSubPanels[i].getOpcSubpanelName());
    }

    //add the label telescopes
    cutOffPanel.add(new JLabel("     "));
    // The header row starts with the blank corner label above. Each telescope label is added at
    // the end of its outer pass, after that column's combos have been created but not yet added.
    for(int i=0;i<theTelescope.length;i++){
      String aux_teles=theTelescope[i];
      //create a combo for every one of the opcSubpanels
      for(int j=0;j<opcSubPanels.length;j++){
        OpcPanel opcsubPanelAux=opcSubPanels[j];
        //retrieve the last value
        String from_file=config.getValue("phrs.cutoff."+getCycle().getLabel()+"."+
                                         aux_teles+"."+opcsubPanelAux.getOpcSubpanelName());
        
        //retrieve from the database the available runs for this
        //panel in the dialog combo.
        String[] listRuns_1=DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selectRunCodeList(opcsubPanelAux.getPanel(),
                                                                                                        opcsubPanelAux.getOpcSubpanel(),
                                                                                                        aux_teles,
                                                                                                        getCycle().getCycleId()));
        //Enable the removing of the telescope qualifiers
        String[] listRuns_=new String[listRuns_1.length];
        for (int k=0;k<listRuns_1.length;k++){
          // Strips the first six characters of each run code, so "ABCDEF0285" shows as "0285". A
          // code shorter than six characters throws StringIndexOutOfBoundsException.
          listRuns_[k]=listRuns_1[k].substring(6,listRuns_1[k].length());
        }

        
        //Put the value of the comboBox to the one that is showed.
        cutOffText_[j][i]= new JComboBox(listRuns_);
        // A non-editable combo ignores a cached value that is not in its list and stays on its
        // first entry. That cell then differs from cutOffDefRuns_ and counts as changed on OK.
        cutOffText_[j][i].setSelectedItem(from_file);
        cutOffDefRuns_[j][i]=from_file;
      }
      cutOffPanel.add(new JLabel(aux_teles));
    }
    
    stdlog_.debug(" cutOffPanelsLabel.length "+cutOffPanelsLabel.length);
    //add the comboBox row by row, each row starting with its label
    for(int j=0;j<cutOffPanelsLabel.length;j++){
      cutOffPanel.add(cutOffPanelsLabel[j]);
      for(int i=0;i<telescopes_.length;i++){
        cutOffPanel.add(cutOffText_[j][i]);
      }
    }
    
    //add the last option : update all cutoff values
    JPanel updateOptionsPanel=new JPanel();
    JLabel updateHeading=new JLabel("Update all the panels for all the telescopes: ");
    updateAllCutOffValues_ = new JCheckBox();
    updateOptionsPanel.add(updateHeading);
    updateOptionsPanel.add(updateAllCutOffValues_);
    updateOptionsPanel.setBorder(new EtchedBorder());
    
    
    entryPanel.setLayout(new BoxLayout(entryPanel,BoxLayout.Y_AXIS));
    entryPanel.add(cutOffPanel);
    entryPanel.add(updateOptionsPanel);
    
    // The sizes come from general configuration keys, with defaults of 300 wide and 900 high.
    cutOffPanel.setPreferredSize(new Dimension(
              generalConfig.getInteger("phrs.config.cutOffMgmt.table.weight",300),
              generalConfig.getInteger("phrs.config.cutOffMgmt.table.height",900)));
    
    SimpleInputDialog dlg = new SimpleInputDialog(parentFrame_,"Enter Cut off data", 
                                                  "Enter data : e.g. 0285(A) ", 
                                                  null,new Component[]{entryPanel});
    dlg.show();
    // The choice is read only after show returns, so the dialog is treated as blocking until the
    // user closes it.
    return dlg.getUserChoice();
  }
  
  private void setCycle(Cycle cycle)
  {
    // cycle_ is shared state read by every query and cache key. It stays null until the cycle
    // dialog has run.
    cycle_ = cycle;
  }
  
  private Cycle getCycle()
  {
    return cycle_;
  } 

}
