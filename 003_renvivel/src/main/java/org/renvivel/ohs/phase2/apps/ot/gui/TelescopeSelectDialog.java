package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.instruments.InstrumentList;

/**
 * This class gets a telescope selection from the user.
 */

public class TelescopeSelectDialog extends SimpleInputDialog {

    /** A list of the telescopes. */
    private JComboBox telescopeList_ =
	new JComboBox(InstrumentList.getInstance().getTelescopeNames());
    

    /**
     * Constructor.
     *
     * @param frm   the top level frame for the dialog.
     * @param title the title of the dialog.
     */
    public TelescopeSelectDialog(JFrame frm, String title) { 
	// Delegates with a null message.
	this(frm, title, null);
    }

    /**
     * Constructor.
     *
     * @param frm     the top level frame for the dialog.
     * @param title   the title of the dialog.
     * @param message the message to display before the input fields.
     */
    public TelescopeSelectDialog(JFrame frm, String title, String message) { 
      	// The single label is padded with spaces, and the combo box is the only input field.
      	super(frm, title);
 
	// initialise the window properly
        initialise(message,
		   new String [] {"Telescope     "},
		   new Component [] {telescopeList_},
		   2,
		   0,
		   1);
    }

    // Set focus to the telescope list.
    @Override
    protected void requestInitialFocus() {
	// Focus goes to the combo box, the dialog's only input field.
	telescopeList_.requestFocus();
    }

    public String getTelescope() {
	// JComboBox returns null when nothing is selected, so this can return null.
	return (String) telescopeList_.getSelectedItem();
    }

}
