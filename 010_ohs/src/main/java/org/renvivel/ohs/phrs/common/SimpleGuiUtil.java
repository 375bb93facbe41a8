package org.renvivel.ohs.phrs.common;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.apache.log4j.Category;

/**
 * This class defines a set of generic methods used for simple
 *  user interface.
 * 
 */
public class SimpleGuiUtil {

    private static Category stdlog_ = Category
            .getInstance(SimpleGuiUtil.class);

    /**
     *  Displays a dialog box with the parent frame passed, letting the user
     *  choose a cycle from all cycles in the database.
     *  Uses a default prompt of "Enter Cycle name".
     *  @return The cycle selected by the user, or null if cancelled.
     */
    public static org.renvivel.ohs.dfs.Cycle getCycleViaDialog(
            JFrame pParentFrame) throws org.renvivel.ohs.core.utilities.ObjectIOException,
            org.renvivel.ohs.persistence.ObjectNotFoundException {
        return SimpleGuiUtil.getCycleViaDialog(pParentFrame, "Enter Cycle name");
    }
    
    /**
     * Same as the one-argument form, but labels the combo box with pPromptName; the dialog title
     * stays "Enter Cycle name". Returns null when the user does not press OK.
     */
    public static org.renvivel.ohs.dfs.Cycle getCycleViaDialog(
            JFrame pParentFrame,
            String pPromptName) throws org.renvivel.ohs.core.utilities.ObjectIOException,
            org.renvivel.ohs.persistence.ObjectNotFoundException {

        org.renvivel.ohs.persistence.PhrsObjectManager theObjMgr;
        org.renvivel.ohs.dbase.phase1.OpcDbaseMgr theDbMgr;

        theDbMgr = org.renvivel.ohs.dbase.phase1.OpcDbaseMgr.getInstance();
        theObjMgr = org.renvivel.ohs.persistence.PhrsObjectManager.getObjectManager();

        String theWhere = org.renvivel.ohs.dbase.phase1.Phase1SelectStmt.wcAllCycles();

        // Every cycle row is fetched and registered with the object manager; each result is then
        // cast to Cycle, so a non-Cycle object here would raise ClassCastException.
        org.renvivel.ohs.dfs.StorableObject theCycle[] = theObjMgr.register(theDbMgr
                .getObj(null, theWhere, org.renvivel.ohs.dfs.Cycle.class));

        org.renvivel.ohs.dfs.Cycle[] theCycleArray = new org.renvivel.ohs.dfs.Cycle[theCycle.length];
        for (int i = 0; i < theCycle.length; i++) {
            theCycleArray[i] = (org.renvivel.ohs.dfs.Cycle) theCycle[i];
        }

        // Now create a combo box with this list of cycles
        JComboBox theCbx = new JComboBox(theCycleArray);
        // Not editable, so the selection is always one of the listed cycles, or null if the list
        // is empty.
        theCbx.setEditable(false);

        // Create a panel to display the combo box and an OK and Cancel button
        // Create OK and Cancel buttons
        JButton theOkBut = new javax.swing.JButton("OK");
        JButton theCanBut = new javax.swing.JButton("Cancel");

        javax.swing.JPanel theCycMainPan = new javax.swing.JPanel();
        javax.swing.border.EtchedBorder filePanBorder = new javax.swing.border.EtchedBorder();
        theCycMainPan.setBorder(filePanBorder);
        // Three rows by two columns: prompt and combo box, a spacer row, then the buttons next to
        // a blank cell. The add order below fills these cells row by row.
        theCycMainPan.setLayout(new java.awt.GridLayout(3, 2));

        theCycMainPan.add(new javax.swing.JLabel(pPromptName));
        theCycMainPan.add(theCbx);
        theCycMainPan.add(new javax.swing.JLabel("  "));
        theCycMainPan.add(new javax.swing.JLabel("  "));
        javax.swing.JPanel okCanPan = new javax.swing.JPanel();
        okCanPan.add(theOkBut);
        okCanPan.add(theCanBut);

        theCycMainPan.add(okCanPan);
        theCycMainPan.add(new javax.swing.JLabel("  "));

        org.renvivel.ohs.core.gui.widgets.SimpleInputDialog theInputDia = new org.renvivel.ohs.core.gui.widgets.SimpleInputDialog(
                pParentFrame, "Enter Cycle name", " ", new String[] { "cycle name: ", "", ""}, new Component[] {theCycMainPan},
                theCanBut, theOkBut);

        // Blocks until the user closes the dialog, so the choice can be read straight afterwards.
        theInputDia.show();

        // a user choice of 0 means OK was pressed
        boolean retValOk = (theInputDia.getUserChoice() == 0);
        if (retValOk) {
            // May still be null when the database holds no cycles, even though OK was pressed.
            return (org.renvivel.ohs.dfs.Cycle) theCbx.getSelectedItem();
        } else {
            return null;
        }

    }

    /**
     *  Displays a dialog box with the parent frame passed, asking the user
     *  for a referee acronym.
     *  @return The acronym entered by the user.
     *  @throws org.renvivel.ohs.persistence.ObjectNotFoundException if cancelled.
     */
    public static String getRefereeViaDialog(
            JFrame pParentFrame,
            String pPromptName,
            int pNumChars) throws org.renvivel.ohs.core.utilities.ObjectIOException,
            org.renvivel.ohs.persistence.ObjectNotFoundException {

        // pNumChars sets only the visible width of the field, not a limit on the input.
        javax.swing.JTextField t1;
        t1 = new javax.swing.JTextField(pNumChars);

        // Create a panel to display the text field and an OK and Cancel button
        // Create OK and Cancel buttons
        JButton theOkBut = new javax.swing.JButton("OK");
        JButton theCanBut = new javax.swing.JButton("Cancel");

        javax.swing.JPanel theCycMainPan = new javax.swing.JPanel();
        javax.swing.border.EtchedBorder filePanBorder = new javax.swing.border.EtchedBorder();
        theCycMainPan.setBorder(filePanBorder);
        theCycMainPan.setLayout(new java.awt.GridLayout(3, 2));

        theCycMainPan.add(new javax.swing.JLabel(pPromptName));
        theCycMainPan.add(t1);
        theCycMainPan.add(new javax.swing.JLabel("  "));
        theCycMainPan.add(new javax.swing.JLabel("  "));
        javax.swing.JPanel okCanPan = new javax.swing.JPanel();
        okCanPan.add(theOkBut);
        okCanPan.add(theCanBut);

        theCycMainPan.add(okCanPan);
        theCycMainPan.add(new javax.swing.JLabel("  "));

        // The same three-by-two layout as the cycle dialog, holding a text field instead of a
        // combo box.
        org.renvivel.ohs.core.gui.widgets.SimpleInputDialog theInputDia = new org.renvivel.ohs.core.gui.widgets.SimpleInputDialog(
                pParentFrame, "Enter Referee acronym", " ", new String[] { "Acronym: ", "", ""},
                new Component[] {theCycMainPan}, theCanBut, theOkBut);

        theInputDia.show();

        // a user choice of 0 means OK was pressed
        boolean retValOk = (theInputDia.getUserChoice() == 0);
        if (retValOk) {
            return t1.getText();
        } else {
            // Cancelling throws instead of returning null, so callers have to catch this exception
            // to tell a cancel from an acronym.
            throw new org.renvivel.ohs.persistence.ObjectNotFoundException(" operation cancelled ");
        }
    }
}
