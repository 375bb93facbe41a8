package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 * This class manages the action to update the panel field.<br>
 * It shows a dialog where you can introduce the new panel field value.<br>
 * It looks for the runs and sets the panel letter in their run codes.<br>
 * <br>
 * Postcondition: the programme will be update with the new panel value.
 */
public class ChangePanelAction extends ModPropertyProgrammeAction {
  private static final String rcsid =
          "$Id: ChangePanelAction.java,v 1.17 2004/02/17 14:31:55 jdoe Exp $";
  /** The parent frame of this entity*/
  private JFrame parentFrame_;
  /** The selected value of the panel*/
  String panel_ = null;
  /** The selected value of the opc subpanel*/
  int opcSubpanel_;
  
  private static Category stdlog_ = Category.getInstance(ChangePanelAction.class);

  /**
   * Constructor ChangePanelAction.
   */
  public ChangePanelAction(JFrame parentFrame, DbbView dbbv, String infoText) {
    super(parentFrame, dbbv, infoText);
    parentFrame_ = parentFrame;
  }

  /** Changes the value of the property in the DataBase
   */
  protected void changeValue(ObsProgramme prog) throws Exception {
    //Change value of the panel and opc subpanel on the phase1 table
    prog.setPanelAndPropCode(panel_);
    // The opc subpanel value is the one chosen in the dialog, or the old value if the user did not
    // change it.
    prog.setOpcSubpanel(opcSubpanel_);

    //Puts the first letter of the panel into the runcodes
    PhrsObjectManager phrsManager = PhrsObjectManager.getObjectManager();
    // Runs are registered with the persistence manager so that the run code changes below are
    // saved through it.
    StorableObject[] runs = phrsManager.registerPersistence(
            OpcDbaseMgr.getInstance().getObj(null,
            Phase1SelectStmt.wcRuns(prog.getTableId()), ObsRun.class));
    //For each run - get the obsrun code 
    for (int iRun = 0; iRun < runs.length; iRun++) {
      ObsRun run = (ObsRun) runs[iRun];
      StringBuffer obsRunCode = new StringBuffer(run.getRunCode());
      // Index 4 of the run code holds the panel letter; a run code shorter than five characters
      // throws here. Example: a panel starting with "B" puts 'B' at position 4.
      obsRunCode.setCharAt(4, prog.getPanel().charAt(0));
      run.setRunCode(obsRunCode.toString());
      // Only the run itself is saved, without its child objects.
      phrsManager.putBusObjNoRecursive(run);
    }
  }

  /** Invokes a Dialog to enter the new value of this attribute*/
  protected int modProgDataDialog(ObsProgramme prog) {
    // 1 is returned unless the dialog reports choice 0.
    int userSelection = 1;
    SimpleInputDialog simpleInputDialog_;
    boolean isPanelSelected = false;
    //Makes a back up for the old values
    panel_ = prog.getPanel();
    opcSubpanel_ = prog.getOpcSubpanel();

    int cycle = prog.getCycle();

    JButton cancelButton = new JButton("Cancel");
    JButton okButton = new JButton("OK");

    JPanel dialogLayout = new JPanel();
    JPanel buttonLayout = new JPanel();

    dialogLayout.setBorder(new EtchedBorder());
    dialogLayout.setLayout(new GridLayout(3, 2));
    buttonLayout.add(okButton);
    buttonLayout.add(cancelButton);

    String[] items = {""};
    Integer[] items2 = {new Integer(0)};
    //Gets the panel and opc subpanel lists of the cycle
    try {
      // If a list query fails, the combos show only the single default entry and the error is
      // logged.
      items = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllPanels(cycle));
      items2 = DBdataHelper.getInstance().readIntObjArray(Phase1SelectStmt.selAllOpcSubpanels(cycle));
    } catch (ObjectIOException ex) {
      stdlog_.error("Panel, opc subpanel list not found", ex);
    }

    JComboBox comboPanel = new JComboBox<>(items);
    // If the current panel is not in the cycle's list, the combo keeps its first entry but panel_
    // still holds the old value until the user picks one.
    comboPanel.setSelectedItem(panel_);
    comboPanel.setEditable(false);
    comboPanel.addActionListener(new ChangePanelActionClosure(this, comboPanel));

    JComboBox comboOpcSubpanel = new JComboBox<>(items2);
    comboOpcSubpanel.setSelectedItem(new Integer(opcSubpanel_));
    comboOpcSubpanel.setEditable(false);
    comboOpcSubpanel.addActionListener(new ChangePanelActionClosure2(this, comboOpcSubpanel));

    dialogLayout.add(new JLabel("Panel"));
    dialogLayout.add(comboPanel);
    dialogLayout.add(new JLabel("OPC Subpanel"));
    dialogLayout.add(comboOpcSubpanel);

    dialogLayout.add(buttonLayout);
    dialogLayout.add(new JLabel(" "));

    simpleInputDialog_ = new SimpleInputDialog(parentFrame_,
            "Enter Panel", "Enter new panel data: ",
            null, new Component[]{dialogLayout}, cancelButton, okButton);

    simpleInputDialog_.show();
    if (simpleInputDialog_.getUserChoice() == 0) {
      userSelection = 0;
    }
    return userSelection;
  }
}
