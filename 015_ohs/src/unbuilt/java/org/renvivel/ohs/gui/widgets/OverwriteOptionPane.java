package org.renvivel.ohs.gui.widgets;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Option pane for overwriting
 */
public class OverwriteOptionPane 
{
    /**
     * Option to overwrite this file
     */
    public final static int YES_OPTION     = 0;
    /**
     * Option not to overwrite this file
     */
    public final static int NO_OPTION      = 1;
    /**
     * Option to overwrite this file and all following files
     */
    public final static int YES_TO_ALL_OPTION = 2;
    /**
     * Option to cancel operation
     */
    public final static int CANCEL_OPTION  = 3;

    private String          question_      = null;
    private String          title_         = null;
    
    /**
     * Button order matches the option constants: the dialog returns the index of the chosen
     * button, or -1 if closed.
     */
    private static String[] buttons_       = {"Yes", "No", "Yes/to all", "Cancel"};

    /**
     * Display the option pane
     * @param frame The father frame
     * @param overWriteMessage The question to put to the user
     * @param title The title of the window
     */
    public static int showOptionDialog(JFrame frame, String overWriteMessage, String title) 
    {
        // With custom buttons the OK_CANCEL type does not decide the buttons shown.
        return JOptionPane.showOptionDialog(frame,
                                     overWriteMessage,
                                     title,
                                     JOptionPane.OK_CANCEL_OPTION,
                                     JOptionPane.QUESTION_MESSAGE,
                                     null,
                                     buttons_,
                                     buttons_[0]);
    }

}
