/*
 * Lets the user pick one cycle from all cycles in the database through an input dialog, and
 * returns the chosen Cycle or null. The cycles are read and registered with the object manager
 * before the dialog is built, so the combo box lists the registered objects.
 */
package org.renvivel.ohs.phrs.common;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

public class GetCycleUI {
    private static Category stdlog_ = Category.getInstance(GetCycleUI.class.getName());

    public static Cycle getCycleViaDialog(JFrame parent) throws ObjectIOException, ObjectNotFoundException {
        OpcDbaseMgr server = OpcDbaseMgr.getInstance();

        // The array returned by the object manager's register call is what gets cast to Cycle, so
        // every entry must be a Cycle or the cast below throws ClassCastException.
        StorableObject[] objArray = PhrsObjectManager.getObjectManager().register(server.getObj(null,
                Phase1SelectStmt.wcAllCycles(), Cycle.class));
        Cycle[] cycleArray = new Cycle[objArray.length];
        for (int i = 0; i < objArray.length; i++)
            cycleArray[i] = (Cycle) objArray[i];
        JComboBox cbAllCycles = new JComboBox(cycleArray);
        cbAllCycles.setEditable(false);
        JButton bOK = new JButton("OK");
        JButton bCancel = new JButton("Cancel");

        JPanel guiList = new JPanel();
        guiList.setBorder(new EtchedBorder());
        // Three rows of two cells: the label beside the combo box, a blank spacer row, then the
        // button panel beside an empty label. The adds below fill the grid row by row in that
        // order.
        guiList.setLayout(new GridLayout(0 + 3, 0 + 2));
        guiList.add(new JLabel(" Enter Cycle name: "));
        guiList.add(cbAllCycles);

        guiList.add(new JLabel("  "));
        guiList.add(new JLabel("  "));

        JPanel p = new JPanel();
        p.add(bOK);
        p.add(bCancel);
        guiList.add(p);
        guiList.add(new JLabel("  "));

        SimpleInputDialog siDialog = new SimpleInputDialog(parent, "Enter Cycle name", " ", new String[] { "cycle name: ",
                "", "" }, new Component[] { guiList }, bCancel, bOK);

        siDialog.show();

        Cycle retVal = null;
        // user choice 0 means the dialog was confirmed
        if (siDialog.getUserChoice() == 0) {
            // With an empty cycle list the combo box has no selection, so confirming still yields
            // null.
            retVal = (Cycle) cbAllCycles.getSelectedItem();
        }
        return retVal;
    }

}
