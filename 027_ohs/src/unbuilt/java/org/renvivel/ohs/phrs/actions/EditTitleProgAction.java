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
 *
 * To manage the title item.
 */
public class EditTitleProgAction extends ModPropertyProgrammeAction {

    /***********/
    /* Members */
    /***********/

    /** The log4j initialisation. */
    private static Logger stdlog_ = Logger.getLogger(EditTitleProgAction.class);

    // The parent frame, used as a parent component for JOptionPanes or JDialogs
    JFrame parentFrame_ = null;

    // The programme title
    private String title_ = "";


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
    public EditTitleProgAction(JFrame parentFrame,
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
        // Writes title_, which changes only when the dialog was confirmed with OK.
        prog.setTitle(title_);
    }

    /**
     * Restricts the change to the single selected row, so only one programme's title is edited at
     * a time. A row outside 0 to getRows() gives a message and a null result.
     */
    protected int[] getValidRows() {
        int row = view_.getSelectedRow();
        int[] rows = null;
        if (row >= 0 && row <= view_.getRows()) {
            rows = new int[]{row};
        } else {
            JOptionPane.showMessageDialog(parentFrame_,
                                          "No rows selected");
        }
        return rows;
    }


    /**
     * Dialog for change programme title.
     */
    protected int modProgDataDialog(ObsProgramme prog) {
        // Default option is to cancel
        int dialogOption = 1;

        // New title input gui
        JTextField titleTxt = new JTextField();
        // Pre-fill with the current title, so confirming without typing keeps it unchanged.
        titleTxt.setText(prog.getTitle());

        // Build the dialog
        SimpleInputDialog dlg =
            new SimpleInputDialog(parentFrame_,
                                  "Change title",
                                  "New title: ",
                                  null,
                                  new Component[]{titleTxt});
        dlg.show();

        // Retrieve user selections
        if (dlg.getUserChoice() == JOptionPane.OK_OPTION) {
            // Only an OK choice overwrites title_; any other choice leaves the value from an
            // earlier confirmation in place.
            title_ = titleTxt.getText();
            dialogOption = JOptionPane.OK_OPTION;
        }
        // Any choice other than OK_OPTION (0) is reported as 1.
        return dialogOption;
    }
}
