package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.GetCycleUI;
import org.renvivel.ohs.phrs.common.ProgrammeContainer;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
  * Reads the panel distribution for a cycle from the Db.
  * Then checks for potential COI in the proposals given to referees,
  * and shows the result in a text window.
  */

public class CheckPanelDistrAction extends CheckRefDistrAction {

  // ============================
  //
  // Declarations
  //


  private JFrame parentFrame_;
  /**
   * One check box per panel returned for the chosen cycle, rebuilt on every dialog; getDataFromDb
   * reads the selection from these boxes, so it must run only after getPanelsViaDialog has filled
   * them.
   */
  private JCheckBox[] panelBoxes_;

  /**
   * Set by the cycle dialog and null when that dialog is cancelled; every query and title in
   * getDataFromDb uses this value.
   */
  private String cycle_;

  // for logging
  private static Category stdlog_ = Category.getInstance(org.renvivel.ohs.phrs.actions.CheckPanelDistrAction.class);

  // ============================
  // Constructor
  //

  public CheckPanelDistrAction(JFrame parentFrame, String label) {
    super(parentFrame, label);
    parentFrame_ = parentFrame;
  }

  // ===========================================
  //
  // public functional methods
  //


  /**
   * Asks for the cycle and panels, then displays the panel distribution
   * read from the database
   */
 public void actionPerformedImpl(ActionEvent event) {

    // Change status of parent frame
    final Cursor saveCursor = parentFrame_.getCursor();
    // The wait cursor is restored in the finally block below, so it is reset even when a database
    // read throws.
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    int cycle = 0;
    final PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager();
    try {
      
      // Data is read only when a cycle was chosen and the panel dialog was confirmed with OK;
      // otherwise the action does nothing beyond the cursor change.
      if (getPanelsViaDialog()) {

        // Read data from the database
        getDataFromDb();
      }
      
    } catch (ObjectIOException e) {
        // Both checked exceptions are only logged, so a failed read shows no window and no message
        // to the user.
        stdlog_.error("Wrong selection of panel values",e);
    } catch (ObjectNotFoundException e) {
        stdlog_.error("Wrong selection of panel values", e);
    } finally {
        // Change back the main GUI frame cursor to its initial status
        parentFrame_.setCursor(saveCursor);
    }

  }

  /**
   * Reads the data from the database and displays it
   */
  protected void getDataFromDb() throws ObjectIOException,ObjectNotFoundException {

    PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager();
    StringBuffer text = new StringBuffer();

    // Create buffer with the content of the TextArea
    text.append("Panel distribution: "+"cycle "+cycle_+"\n\n");

    for (int i =0; i< panelBoxes_.length; i++) {

        if (panelBoxes_[i].isSelected()) {
            // Get the subpanels of the selected panel
            String panelN = panelBoxes_[i].getText();
            // Only the first character of the panel text is passed to the programme query, while
            // the subpanel query takes the whole text; panels whose names share a first letter
            // would select the same programmes.
            char panel = panelN.charAt(0);
            
            
            // An empty subpanel list adds nothing for this panel, not even its heading.
            int opcSubpanels[] = DBdataHelper.readIntArray(Phase1SelectStmt.selOpcSubpanels(panelN,cycle_));
	    for (int j = 0 ; j <opcSubpanels.length; j++) {
	        text.append(" \n\nPANEL "+panelBoxes_[i].getText());
	        text.append("  SUBPANEL "+opcSubpanels[j]+"  ");
	        text.append("\nReferees: ");
	        
	        // Get referees for a specific panel (use cycle, panel and subpanel)
                String criteria = Phase1SelectStmt.wcReferees(cycle_, panelBoxes_[i].getText().charAt(0),opcSubpanels[j]);
                // Every referee and programme object read here is registered with the shared
                // object manager before use.
                StorableObject[] dataObjs = objMgr.register(OpcDbaseMgr.getInstance().getObj(null, criteria, OpcReferee.class));
                
                // Spool info about referees
                
                for (int k=0; k< dataObjs.length; k++) {
                    OpcReferee opc = (OpcReferee) dataObjs[k];
        	    // Each referee ends with a slash, so the list has a trailing slash; an empty
        	    // result leaves "Referees: " with nothing after it.
        	    text.append(opc.getRefereeAcronym());
        	    if (opc.getOpcMember()) text.append(" OpcMember"); 
        	    if (opc.getChair()) text.append(" Chair"); 
        	    text.append("/");
                
                } // end enumeration of referees from OPC
                
                text.append(" \n");
                
                
                // Add separator line
	        text.append("--------------------------------------------");
	        text.append("----------------------------------------");
	        text.append("--------------------------\n");
	        
	        
                // Programmes are selected by the same panel letter and subpanel as the referees
                // listed above, so the conflict check covers exactly the proposals shown under
                // that heading.
                String pCriteria = Phase1SelectStmt.wcProgramme(panel,opcSubpanels[j], cycle_);

            


                // Get all programme for the panel-subpanel considered
            
                StorableObject[] programmes = objMgr.register(OpcDbaseMgr.getInstance().getObj(null, pCriteria, ObsProgramme.class));

                for (int k=0; k< programmes.length; k++) { // enumerate programmes

                    ProgrammeContainer item = new ProgrammeContainer((ObsProgramme)programmes[k]);
                                        
                    EsoUser[] users = item.getApplicants();

                    // Check COI
                    
                    String queryRefs = Phase1SelectStmt.selRefAcronymInProposal(Config.getCfg().uniqueToTableId(item.getProgramme().getId()));
                    
                    String[] refAcryms = DBdataHelper.readStringArray(queryRefs);
                    
                    // A non-empty acronym list marks the proposal with "####" so conflicts stand
                    // out; the acronyms are comma terminated, for example "AB,CD,".
                    if ((refAcryms.length != 0)) {
                        text.append("\n#### Conflict ");
                        text.append(" found referees ");
                        for (int refI=0; refI < refAcryms.length; refI++) {
                            text.append(refAcryms[refI]+",");
                        }
                        text.append(" in proposal: ");
                    } else {
                        text.append("\nOK proposal: ");
                    }
                    
                    text.append(item.getProgramme().getProposalID());
                    text.append("   ");
                    // Applicant surnames follow the proposal id, each ending with a slash.
                    for (int l = 0; l< users.length; l++) {
                        text.append(users[l].getSurnameDL());
                        text.append("/");
                    }

                  
                } // end enumeration of programmes
                
            }
        }
    }
    
    // The window shows the whole report at once after every selected panel has been processed;
    // nothing is displayed while the queries run.
    TextDisplayWidget textDisplayWidget = new TextDisplayWidget("Referee distribution in cycle: "+cycle_);
    textDisplayWidget.setTextArea(text.toString());
    textDisplayWidget.setSize(new Dimension(600, 400));
    textDisplayWidget.setVisible(true);

    // The full report is also written to the debug log.
    stdlog_.debug(text.toString());
  }

  /**
   * Set the length of String. If String is longer than cutOff length, then the
   * String is trunked at cutOff position, otherwise it is completed with blanks
   * up to the cutOff length.
   *
   * @param num the input number
   * @param cutOff the output String length
   * @return the trunked String
   */

  private String setStringLength(long num, int cutOff) {

    // Formats the number in decimal and pads or cuts it like the String overload.
    return setStringLength(String.valueOf(num), cutOff);
  }

  /**
   * Set the length of String. If String is longer than cutOff length, then the
   * String is trunked at cutOff position, otherwise it is completed with blanks
   * up to the cutOff length.
   *
   * @param num the input number
   * @param cutOff the output String length
   * @return the trunked String
   */

  private String setStringLength(int num, int cutOff) {

    return setStringLength(String.valueOf(num), cutOff);
  }

  /**
   * Set the length of String. If String is longer than cutOff length, then the
   * String is trunked at cutOff position, otherwise it is completed with blanks
   * up to the cutOff length.
   *
   * @param boolNum the input value, written as "yes" or "no"
   * @param cutOff the output String length
   * @return the trunked String
   */

  private String setStringLength(boolean boolNum, int cutOff) {

    // Booleans are printed as "yes" or "no" before padding.
    String trueOrFalse = null;
    if (boolNum) {
      trueOrFalse = "yes";
    } else {
      trueOrFalse = "no";
    }

    return setStringLength(trueOrFalse, cutOff);
  }

  /**
   * Set the length of String. If String is longer than strLenth, then the
   * String is trunked at strLenth position, otherwise it is completed with blanks
   * up to the strLenth length.
   *
   * @param parName the input String
   * @param strLenth the output String length
   * @return the trunked String
   */

  private String setStringLength(String parName, int strLenth) {

    StringBuffer result = new StringBuffer();

    // Check the correctness of the arguments
    if (strLenth > 0) {

      // First get the parname String length 
      int parNameLength = 0;
      // A null input counts as length zero, so the result is strLenth blanks.
      if (parName != null) {
        parNameLength = parName.length();
      }

      // Add parName substring from pos 0 to strLenth, or whole parName
      if (strLenth < parNameLength) {

        // Longer input is cut; for example "Referee email" with length 5 gives "Refer".
        result.append(parName.substring(0, strLenth));

      } else {

        result.append(parName);
      }

      // Then, if strLenth is bigger than parName length, add blanks
      int blanks = strLenth - parNameLength;

      for (int i = 0; i < blanks; i++) {
        result.append(" ");
      }
    }
    // A zero or negative width returns an empty string whatever the input.
    return result.toString();
  }


  /**
   * Pops up the first dialog to get the panels name
   */
  public boolean getPanelsViaDialog() throws ObjectIOException,ObjectNotFoundException {

        // Get the value
        cycle_ = GetCycleUI.getCycleViaDialog(parentFrame_);

        boolean allowedUse=false;

        if ( cycle_ != null) { // User pressed OK

            // Build up the dialog
            JPanel panel = new JPanel();
            panel.setBorder(new EtchedBorder());

            // The check boxes list all panels of the chosen cycle; an empty result gives a dialog
            // with no boxes and an empty report.
            String[] items = DBdataHelper.readStringArray(Phase1SelectStmt.selAllPanels(cycle_));

            panelBoxes_ = new JCheckBox[items.length];

            for (int i = 0; i< items.length; i++) {

              panelBoxes_[i] = new JCheckBox(items[i]);
              panel.add(panelBoxes_[i]);
            }

            SimpleInputDialog infoDialog = new SimpleInputDialog(parentFrame_,
                                                   "Panels for cycle "+cycle_, "Select panel: ",
                                                   null,
                                                   new Component[] {panel});

            // show blocks until the dialog is closed, so the user choice below is already set.
            infoDialog.show();

            int answer = infoDialog.getUserChoice();

            // Any answer other than OK, including closing the window, leaves allowedUse false.
            if (answer == JOptionPane.OK_OPTION) {

                allowedUse = true;

            }

        }
        return allowedUse;

  }

}
