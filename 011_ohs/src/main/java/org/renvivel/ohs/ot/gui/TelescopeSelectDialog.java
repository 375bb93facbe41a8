package org.renvivel.ohs.ot.gui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.instruments.InstrumentList;

/**
 * Input dialog for the user to enter the telescope of a new queue
 * 
 */
public class TelescopeSelectDialog extends SimpleInputDialog {
    // Id the telescope to execute this queue
    private JComboBox telescopeList_;

    /**
     * Passes a null queue name to the main constructor.
     */
    public TelescopeSelectDialog(JFrame jf, String title) {
        this(jf, title, null);
    }

    /**
     * This constructor initialize the dialog box
     * 
     * @param jf
     *            parent frame
     * @param title
     *            tile of the dialog
     * @param queueName
     *            name of the queue to edit
     */
    public TelescopeSelectDialog(JFrame jf, String title, String queueName) {
        super(jf, title);
        // The choices come from InstrumentList. getTelescope returns null if the list is empty.
        telescopeList_ = new JComboBox(InstrumentList.getInstance().getTelescopeNames());
        // One labelled row with the telescope combo box. The trailing numbers are layout arguments
        // that SimpleInputDialog interprets.
        initialise(queueName, new String[] { "Telescope     " },
                new Component[] { telescopeList_ }, 2, 0,
                1);
    }

    /**
     * Focus goes to the combo box so the user can choose right away.
     */
    protected void requestInitialFocus() {
        telescopeList_.requestFocus();
    }

    // Return the telescope selected.
    public String getTelescope() {
        return (String) telescopeList_.getSelectedItem();
    }

}
