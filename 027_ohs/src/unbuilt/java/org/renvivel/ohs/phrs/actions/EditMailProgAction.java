package org.renvivel.ohs.phrs.actions;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.dfs.ObsProgramme;

/**
 * Edits the email address of the chosen programmes. The dialog stores the entered address in
 * email_, and changeValue writes that field, which starts as the empty string.
 */
public class EditMailProgAction extends ModPropertyProgrammeAction {

    /***********/
    /* Members */
    /***********/

    /** The log4j initialisation. */
    private static Logger stdlog_ = Logger.getLogger(EditMailProgAction.class);

    // The parent frame, used as a parent component for JOptionPanes or JDialogs
    JFrame parentFrame_ = null;

    // The programme mail account
    private String email_ = "";


    /****************/
    /* Constructors */
    /****************/

    /**
     * Constructor.
     * Initialise the action menu name and the dbbView reference.
     *
     * @param parentFrame the parent frame, main used as a parent for
     *                    JOptionPane or JDialogs.
     * @param projView the programme view.
     * @param cmdName the menu name.
     * @param cmdToolTip the tool tip text.
     */
    public EditMailProgAction(JFrame parentFrame,
                              DbbView projView,
                              String cmdName,
                              String cmdToolTip) {
        super(parentFrame, projView, cmdName, cmdToolTip);

        // Cache the parent frame
        parentFrame_ = parentFrame;
    }

    /**
     * Change the respective programme value.
     */
    protected void changeValue(ObsProgramme prog) {
        prog.setEmailAddr(email_);
    }


    /**
     * Dialog for change programme project email.
     */
    protected int modProgDataDialog(ObsProgramme prog) {
        // Default option is to cancel
        int dialogOption = 1;

        // New mail address input gui
        JTextField emailTxt = new JTextField();
        // Pre-fill with the current address, so confirming without typing keeps it unchanged.
        emailTxt.setText(prog.getEmailAddr());

        // Build the dialog
        SimpleInputDialog dlg =
            new SimpleInputDialog(parentFrame_,
                                  "Change email for selected proposals",
                                  "New email: ",
                                  null,
                                  new Component[]{emailTxt});
        dlg.show();

        // Retrieve user selections
        if (dlg.getUserChoice() == JOptionPane.OK_OPTION) {
            // Only an OK choice overwrites email_; any other choice leaves the value from an
            // earlier confirmation in place.
            email_ = emailTxt.getText();
            dialogOption = JOptionPane.OK_OPTION;
        }
        // Any choice other than OK_OPTION (0) is reported as 1.
        return dialogOption;
    }
}
