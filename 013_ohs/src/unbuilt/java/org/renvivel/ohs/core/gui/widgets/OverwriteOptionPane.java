package org.renvivel.ohs.core.gui.widgets;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Displays a small dialog box asking the user whether or not OHS should overwrite
 * an existing file - returns 0 for yes, 1 for no, 2 for yes to all and 3 for cancel.
 */
public class OverwriteOptionPane {
    
    // yes, no, yes to all and cancel options returned
    public final static int YES_OPTION = 0;
    public final static int NO_OPTION = 1;
    public final static int YES_TO_ALL_OPTION = 2;
    public final static int CANCEL_OPTION = 3;
    
    private String question_ = null;
    private String title_ = null;
    /**
     * The returned value is the index in this array, so the order must match YES_OPTION through
     * CANCEL_OPTION; "Yes" is the default button.
     */
    private static String[] buttons_ = {"Yes", "No", "Yes/to all", "Cancel"};

    /**
     * Displays an option pane with the given question and title and returns the
     * index of the chosen button, or JOptionPane.CLOSED_OPTION if the dialog was
     * closed without a choice.
     */
    public static int showOptionDialog(JFrame frame, String question, String title) {
        //see if the user want's to overwrite the current file...
        return JOptionPane.showOptionDialog(frame,
            question,
            title, 
            JOptionPane.OK_CANCEL_OPTION, 
            JOptionPane.QUESTION_MESSAGE, 
            null,
            buttons_,
            "Yes");
        
    }
    
}
