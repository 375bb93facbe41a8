/*
 * Lets the user pick a cycle and some of its panels, then shows a fixed-width text table of those
 * panels' referees with their proposal counts, user ids, countries and chair values.
 * getPanelsViaDialog first asks for the cycle through getCycleViaDialog and stores it in cycle_.
 * It then fills panelBoxes_ with one check box per panel of that cycle. Only after the user
 * confirms does getDataFromDb read both fields, query the referees of each checked panel and show
 * the result in a TextDisplayWidget. The setStringLength overloads pad or cut each value to its
 * column width so the rows line up under the header.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
* Action showing, for the selected panels of a chosen cycle, the referees
* with their proposal counts and countries.
*/
public class CheckRefDistrAction extends ActionSuperclass {

    private JFrame parentFrame_;
    /**
     * One check box per panel of cycle_, rebuilt by each getPanelsViaDialog call and read later by
     * getDataFromDb.
     */
    private JCheckBox[] panelBoxes_;
    /**
     * Chosen cycle label, or null when the cycle dialog was not confirmed.
     */
    private String cycle_;

    private static Category stdlog_  = Category.getInstance(CheckRefDistrAction.class);


    /**
    * Constructor.
    * @param parent The parent Frame, used for dialogs that should ideally appear over its centre.
    * @param menuItemTitle The MainMenuEvent menu item specification.
    * The title of the menu item causing the event, used for
    * determining the type of feedback to be provided to the user.
    */
    public CheckRefDistrAction(JFrame parent, String menuItemTitle) {
        super(parent, menuItemTitle);
        parentFrame_ = parent;
    }

    public void actionPerformedImpl(ActionEvent event) {
        Cursor savedCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        PhrsObjectManager.getObjectManager();
        boolean done = false;
        try {
            done = getPanelsViaDialog();
            if ( done) {
                 getDataFromDb();
            }
         } catch (ObjectIOException ex) {
            stdlog_.error("Wrong selection of panel values", ex);
        } catch (ObjectNotFoundException ex) {
            stdlog_.error("Wrong selection of panel values", ex);
        } finally {
            parentFrame_.setCursor(savedCursor);
        }
    }


    public void getDataFromDb() throws ObjectIOException, ObjectNotFoundException {
        PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager();
        OpcReferee[] referee = null;
        StorableObject[] allObjects = null;
        StringBuffer dataString = new StringBuffer();
        // Header widths 12, 16, 15, 12, 10, 20, 10 and 10 match the data columns below. The quotes
        // count as characters: "\"Panel\"" is 7 characters, padded with 5 spaces to 12.
        dataString.append(this.setStringLength("\"Panel\"", 12));
        dataString.append(this.setStringLength("\"OPC Subpanel\"", 16));
        dataString.append(this.setStringLength("\"Proposals\"", 15));
        dataString.append(this.setStringLength("\"PR Count\"", 12));
        dataString.append(this.setStringLength("\"UserID\"", 10));
        dataString.append(this.setStringLength("\"Ref. Acronym\"", 20));
        dataString.append(this.setStringLength("\"Country\"", 10));
        dataString.append(this.setStringLength("\"Chair\"", 10));
        dataString.append(" \n");
        dataString.append("--------------------------------------------");
        dataString.append("----------------------------------------");
        dataString.append("--------------------------"+"\n");
        for (int i = 0; i < panelBoxes_.length; i++) {
            if (panelBoxes_[i].isSelected()) {
                String pannel = panelBoxes_[i].getText();
                // The referees of one panel in cycle_ are loaded through OpcDbaseMgr and
                // registered with the object manager. register returns StorableObject[], so the
                // elements are cast one by one into an OpcReferee[].
                allObjects = objMgr.register(OpcDbaseMgr.getInstance().getObj(null,
                                                  Phase1SelectStmt.wcReferees(pannel, cycle_),
                                                  OpcReferee.class));
                referee =  new OpcReferee[allObjects.length];
                for (int k=0; k < allObjects.length; k++) {
                    referee[k] = (OpcReferee) allObjects[k];
                }

                for (int j = 0; j < referee.length; j++) {
                    // Both count queries are run per referee and cycle, and only the first value
                    // of each result is shown, under "Proposals" and "PR Count".
                    int[] propos = DBdataHelper.readIntArray(Phase1SelectStmt.selCountProposals(referee[j].getUserId(),cycle_));
                    int[] prPropos = DBdataHelper.readIntArray(Phase1SelectStmt.selPrCountProposals(referee[j].getUserId(),cycle_));
                    dataString.append(this.setStringLength(referee[j].getPanel(), 12));
                    dataString.append(this.setStringLength(referee[j].getOpcSubpanel(), 16));
                    dataString.append(this.setStringLength(propos[0], 15));
                    dataString.append(this.setStringLength(prPropos[0], 12));
                    dataString.append(this.setStringLength(referee[j].getUserId(), 10));
                    dataString.append(this.setStringLength(referee[j].getRefereeAcronym(), 20));
                    dataString.append(this.setStringLength(referee[j].getUser().getCountryCode(), 10));
                    dataString.append(this.setStringLength(referee[j].getChair(), 10));
                    dataString.append("\n");
                }
            } // if
        } // for
        // The table is shown in a 600x400 window titled "Referees" and is also written to the
        // debug log.
        TextDisplayWidget directoryWidget = new TextDisplayWidget("Referees");
        directoryWidget.setTextArea(dataString.toString());
        directoryWidget.setSize(new Dimension(600, 400));
        directoryWidget.setVisible(true);

        stdlog_.debug(dataString.toString());
    }

    // Sets string length for String, long, int and boolean parameters
    private String setStringLength(long number, int length) {
        return setStringLength(String.valueOf(number), length);
     }

    private String setStringLength(int number, int length) {
        return setStringLength(String.valueOf(number), length);
    }

    /**
     * A boolean is shown as "yes" or "no" before padding.
     */
    private String setStringLength(boolean value, int length) {
        String boolString = null;
        if (value == true) {
            boolString = "yes";
        } else {
            boolString ="no";
        }
        return setStringLength(boolString, length);
    }

    // Sets string length in the StringBuffer.
    private String setStringLength(String theString, int maxLength) {
           final StringBuffer theBuffer = new StringBuffer();
           if (maxLength > 0) {
                   int len = 0;
                   if (theString != null) {
                           len = theString.length();
                   }
                   if (maxLength < len) {
                           theBuffer.append(theString.substring(0, maxLength));
                   } else {
                           theBuffer.append(theString);
                   }
                   int strLen = maxLength - len;
                   for (int i = 0; i < strLen; i++) {
                           theBuffer.append(" ");
                   }
           }
           return theBuffer.toString();
    }

    // Displays the panels for an user choosen cycle in a dialog.
    public boolean getPanelsViaDialog() throws ObjectIOException, ObjectNotFoundException {
        boolean ok = false;
        // If the cycle dialog is not confirmed, cycle_ is null and the panel dialog is never
        // shown.
        cycle_ = getCycleViaDialog();

        if (cycle_ != null ) {
            // Determine the panels from the database.
            JPanel panelBox = new JPanel();
            panelBox.setBorder(new EtchedBorder());
            // The check boxes start unchecked, so only panels the user ticks are reported.
            String[] panelList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllPanels(cycle_));
            panelBoxes_ = new JCheckBox[panelList.length];
            for (int i = 0; i < panelList.length; i++) {
                 panelBoxes_[i] = new JCheckBox(panelList[i]);
                 panelBox.add(panelBoxes_[i]);
            }

            SimpleInputDialog panelDialog = new SimpleInputDialog(parentFrame_, "Panels for cycle "+cycle_,  "Select panel: ",
                                              null, new Component[] {panelBox});
            panelDialog.show();
            int userChoice = panelDialog.getUserChoice();
            // Only choice 0 counts as confirmation; getDataFromDb runs only then.
            if (userChoice == 0) {
                ok = true;
            }
        }
        return ok;
    }

    // Takes cycles to be displayed in a combo box from an array
    // to be returned via dialog
    public String getCycleViaDialog() throws ObjectIOException, ObjectNotFoundException {
        String[] cycleArr = new String[1];
        cycleArr[0] = "";

        String[] cycleList = DBdataHelper.readStringArray(Phase1SelectStmt.selAllCyclesLabel());
        // The combo box is not editable, so only cycle labels read from the database can be
        // chosen.
        JComboBox cycleChooser = new JComboBox(cycleList);
        cycleChooser.setEditable(false);
        SimpleInputDialog addSetAndNameDialog = new SimpleInputDialog(parentFrame_, "Enter name",  "Enter cycle to be distributed: ",
                                              new String[] {"cycle name:"}, new Component[] { cycleChooser });
        addSetAndNameDialog.show();
        int userChoice = addSetAndNameDialog.getUserChoice();
        String cycle = null;

        // Returns null unless choice 0; the selected item is cast to String because the combo box
        // was filled from a String array.
        if (userChoice == 0) {
            cycle =(String) cycleChooser.getSelectedItem();
        }
        return cycle;
    }
}
