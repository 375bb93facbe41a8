package org.renvivel.ohs.core.gui.widgets;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
* Option dialog asking whether to overwrite, with Yes, No, Yes to all
* and Cancel choices.
*/
public class OverwriteOptionPane {

    public static final int YES_OPTION      = 0;
    public static final int NO_OPTION       = 1;
    public static final int YES_TO_ALL_OPTION  = 2;
    public static final int CANCEL_OPTION   = 3;

    private String question_ = null ;
    private String title_    = null ;
    private static String[] buttons_ = {"Yes", "No", "Yes/to all", "Cancel"};

    /**
    * Show an option.
     * @param message the message to display
     * @param title the title to use for the dialog
    * @return <code>YES_OPTION</code>,
    *   <code>NO_OPTION</code>, <code>YES_TO_ALL_OPTION</code> or <code>CANCEL_OPTION</code>
    */
    public static int showOptionDialog(JFrame jFrame, String message, String title) {
      // With custom buttons, the result is the index of the button pressed, so the order of
      // buttons_ must match the constants above. Closing the window returns -1.
      return JOptionPane.showOptionDialog(jFrame, message, title,
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
        null, buttons_, buttons_[0]);
    }

}
