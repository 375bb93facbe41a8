package org.renvivel.ohs.gui.widgets;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * OverwriteOptionPane displays a dialog asking the user to control overwriting
 * of data files. The dialog should have the name of the file to overwrite, the
 * source name and the Athena status.
 *
 * It is suggested to use it in the following manner:
 *  OverwriteOptionPane.showOptionDialog(jframe_,string1_, string2_) 
 * It will display on top of JFrame argument jframe_ ( it could be null),
 *  the information contained in  strings string1_, string2_
 *
 */
public class OverwriteOptionPane {


    /**
     * question_ and title_ are not read anywhere in this class.
     */
    public OverwriteOptionPane() {
       initDefaults();
    }

    /**
     *   YES_OPTION        = 0;
     *   NO_OPTION         = 1;
     *   YES_TO_ALL_OPTION = 2
     *   CANCEL_OPTION     = 3
     *  
     * The user chooses to overWrite the file
     */
    public static final int YES_OPTION = 0;

    /**
     * The user chooses NOT to overWrite the file
     *
     */
    public static final int NO_OPTION = 1;
 
    /**
     * The user chooses to overWrite the file of the current Athena status
     * AND ALL subsequent files
     */
    public static final int YES_TO_ALL_OPTION = 2;

    /**
     * The user refuses to overWrite the file neither he overwrite future files
     */
    public static final int CANCEL_OPTION = 3;

    /**
     * Array containing the string to display for the choice in OptionPane
     */
    private static String[] buttons_ = { "Yes", "No", "Yes/to all", "Cancel" };

    /**
     * Text used to ask the user to choose overwriting.
     */
    private String question_;
    /**
     * Description of dispositions show on the title bar
     */
    private String title_;


    /**
     * The option type is replaced by the four custom buttons, and "Yes" is selected initially.
     */
    public static int showOptionDialog( JFrame parent , 
                                 String question , String title) {

        // The returned index matches the option constants through the order of buttons_: 0 Yes, 1
        // No, 2 Yes/to all, 3 Cancel; closing the dialog returns -1.
        return JOptionPane.showOptionDialog(parent, question, title, 
                              JOptionPane.OK_CANCEL_OPTION,
                              JOptionPane.QUESTION_MESSAGE, null,
                              buttons_, "Yes");

    }

	private final void initDefaults() {
		question_ = null;
		title_ = null;
	}
}
