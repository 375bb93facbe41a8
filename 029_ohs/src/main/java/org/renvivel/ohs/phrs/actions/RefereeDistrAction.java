package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.GetCycleUI;
import org.renvivel.ohs.phrs.common.OpcSubpanel;
import org.renvivel.ohs.phrs.distribution.ProgDistributionManagerImpl;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  action implementation... distributes obs programs to
 *  referees of the OPC subpanels selected by the user
 */
public class RefereeDistrAction extends ActionSuperclass {

  private JFrame parentFrame_;

  /**
   * sets the menu label
   * @param parentFrame is the reference to the parent frame
   * @param name  is the menu label for this action
   */
  public RefereeDistrAction(JFrame parentFrame, String name) {
    super(parentFrame, name);
    parentFrame_ = parentFrame;
  }

  /**
   * action implementation
   * @param evt  is the action event
   */
  public void actionPerformedImpl(ActionEvent evt) {
    Cycle cycObj = null;

    // The cursor is saved before switching to the wait cursor so the finally block can restore it
    // even when loading the cycle fails.
    Cursor currCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      // A null cycle means the user cancelled the cycle dialog, and the action ends without
      // touching the distribution manager.
      cycObj = GetCycleUI.getCycleViaDialog(parentFrame_);
      if (cycObj != null) {
        String cycLabel = cycObj.getLabel();
        stdlog_.debug("distribution to cycle " + cycLabel);
        ProgDistributionManagerImpl distribMgr = new
          ProgDistributionManagerImpl(cycLabel);
        OpcSubpanel[] selectedPanels = getPanelListByDialog(
          distribMgr.getOpcSubpanelList());
        // A null result means the user cancelled the panel dialog, so nothing is distributed; an
        // empty selection is still passed on.
        if (selectedPanels != null)
          distribMgr.distributeToRefereesByPanel(cycLabel, selectedPanels);
      }
    }
    catch(ObjectIOException ex) {
      stdlog_.error("can't get cycle",ex);
    }
    catch(ObjectNotFoundException ex) {
      stdlog_.error("can't get cycle",ex);
    }
    finally {
      parentFrame_.setCursor(currCursor);
    }
  }

  /**
   *  opens panel selection dialog and returns the panels selected
   * by user
   * @param subPanels  are the subpanels to be selected by user
   * @return array with the selected subpanels
   */
  private OpcSubpanel[] getPanelListByDialog(OpcSubpanel[] subPanels){
    OpcSubpanel []subpanel = null;


    JCheckBox [] panels = new JCheckBox[subPanels.length];
    Map selectedPanel = new HashMap();

    JPanel panelPanelList= new JPanel();
    //set the border around the panel
    panelPanelList.setBorder(new EtchedBorder());
    panelPanelList.setBorder(new EtchedBorder());


   for(int i =0; i < panels.length; i++){
      // Checkbox labels are the nameId values, so subpanels sharing a nameId collapse to the last
      // one in this map and selecting either box returns that one.
      selectedPanel.put(subPanels[i].getNameId(),subPanels[i]);
      panels[i] = new JCheckBox(subPanels[i].getNameId());
      panels[i].setAlignmentX(Component.LEFT_ALIGNMENT);;
      panelPanelList.add(panels[i]);
    }

    SimpleInputDialog dlg = new SimpleInputDialog(parentFrame_,
      "PanelList", "select panel ", null, new Component [] {panelPanelList});
    dlg.show();
    stdlog_.debug("SimpleInputDialog show");
    // 0 is the OK choice of the dialog
    if(dlg.getUserChoice() == 0){

      Vector vectorPanel = new Vector();
      for(int i=0; i <panels.length; i++){
        if(panels[i].isSelected()){
          // The checkbox text is the key, so this lookup depends on the label set on the box
          // matching the map key exactly.
          vectorPanel.add(selectedPanel.get(panels[i].getText()));
        }
      }
      Object [] resultArray = vectorPanel.toArray();
      subpanel = new OpcSubpanel[resultArray.length];
      for (int i=0;i<resultArray.length;i++){
        subpanel[i] = (OpcSubpanel)resultArray[i];
      }
      return subpanel;
    }
    return subpanel;
  }

/****** CVS Tags ****************************************************/
  private final static String rcsid = "$Id: RefereeDistrAction.java,v 1.10 2003/02/28 09:17:54 jdoe Exp $";
private static Category stdlog_ = Category.getInstance(RefereeDistrAction.class);
}
