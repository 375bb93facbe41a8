package org.renvivel.ohs.core.gui.utilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * UI-level utilities methods.
 * <br><br>
 * The Scrollpanes functions belongs here.
 */
public class Utilities {

    /**
     * Basic reusable title stuff.
     * Global constants used by UI-level utils.
     */
    private static final String WARNING_TITLE = "Warning";
    private static final String ERROR_TITLE   = "Error";
    private static final String INFO_TITLE    = "Info";

    /**
	 * Screen size in which the stack trace scrollpane will be displayed.
     */
    private static final Dimension scrollerDim = new Dimension(500, 200);

    /**
     * adds a list of items to the specified combo box.
     *
     * @param comboBox combobox where to add items.
     * @param itemList list of items to add.
     */
    public static void addItems(final JComboBox comboBox, final Object[] itemList) {

        // A null itemList throws NullPointerException. Items are appended after any existing ones.
        for (int i = 0; i < itemList.length; i++) {
            comboBox.addItem(itemList[i]);
        }

    }
    // ----------------------------------------------------------------------------------------
    
    /** 
     * confirm dialog for the user to choose whether to confirm the msg or not.
     * Just a shortcut to below.
     *
     * @param msg message to be confirmed.
     *
     * @return Returns true if the user confirms the msg.
     */
    public static boolean confirm(final Object msg) {
        // With no parent component, JOptionPane uses its default frame.
        return confirm(msg, null);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * confirm dialog for the user to choose whether to confirm the msg or not.
     *
     * @param msg message to be confirmed.
     * @param panel the panel to use for this confirmation dialog.
     *
     * @return Returns true if the user confirms the msg.
     */
    public static boolean confirm(final Object msg, final Component panel) {
        final int ret = JOptionPane.showConfirmDialog(panel, msg, "Confirm",
                JOptionPane.YES_NO_OPTION);

        // Only Yes gives true. No and closing the dialog both give false.
        return (ret == JOptionPane.YES_OPTION);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * confirm dialog with the options yes, no or cancel.
     * Just a shortcut to below.
     *
     * @param msg message to use in the dialog
     *
     * @return Returns the option chosen by the user.
     */
    public static int confirmOrCancel(final String msg) {
        return confirmOrCancel(msg, null);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * confirm dialog with the options yes, no or cancel.
     *
     * @param msg message to use in the dialog
     * @param panel the panel to use for this confirmation dialog.
     *
     * @return Returns the option chosen by the user.
     */
    public static int confirmOrCancel(final String msg, final Component panel) {
        final int ret = JOptionPane.showConfirmDialog(panel, msg, "Confirm",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

        // Returns YES_OPTION, NO_OPTION or CANCEL_OPTION, or CLOSED_OPTION when the dialog is
        // closed without a choice.
        return ret;
    }
    // ----------------------------------------------------------------------------------------

    /**
     * message dialog for error.
     *
     * @param msg message to report
     */
    public static void error(final Object msg) {
        error(msg, null);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * message dialog for error.
     *
     * @param msg
     * @param panel of the dialog.
     */
    public static void error(final Object msg, final Component panel) {
        JOptionPane.showMessageDialog(panel, msg, ERROR_TITLE,
                JOptionPane.ERROR_MESSAGE);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * message dialog for error.
     *
     * @param msg the message to include
     * @param e throwable which is the cause of the error.
     */
    public static void error(final String msg, final Throwable e) {
        twoStage(msg, e, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * report the throwable as an error.
     *
     * @param e the throwable
     */
    public static void error(final Throwable e) {
        // Resolves to error(String, Throwable), since a Throwable is not a Component. This shows
        // the two-stage dialog with the exception message alone, and e must not be null.
        error(null, e);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * info dialog having "Info" for title.
     *
     * @param msg message to use.
     */
    public static void info(final Object msg) {
        info(INFO_TITLE, msg, null);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * info dialog having the specified title.
     *
     * @param title title to use
     * @param msg message to use.
     */
    public static void info(final String title, final Object msg) {
        info(title, msg, null);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * info dialog having the specified title and parent.
     *
     * @param title title of the dialog.
     * @param msg message of the dialog.
     * @param panel the parent of the dialog.
     */
    public static void info(final String title, final Object msg, final Component panel) {
        JOptionPane.showMessageDialog(panel, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * report the throwable as information.
     *
     * @param msg the message.
     * @param e the throwable
     */
    public static void info(final String msg, final Throwable e) {
        twoStage(msg, e, INFO_TITLE, JOptionPane.INFORMATION_MESSAGE);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * report the throwable as information.
     *
     * @param e the throwable
     */
    public static void info(final Throwable e) {
        // For a Throwable argument, the (String, Throwable) overload is the more specific match.
        // This goes to the two-stage dialog, not to info(String, Object).
        info(null, e);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * check whether this machine can display something on the screen or not
     *
     * @return Returns true if this machine built to be run headless.
     */

    public static boolean isHeadless() {

        try {
            // A headless graphics environment, or any Throwable raised while getting the default
            // toolkit, errors included, counts as headless.
            if (GraphicsEnvironment.isHeadless()) {
                return true;
            }
            Toolkit.getDefaultToolkit();
        } catch (final Throwable ex) {
            return true;
        }

        return false;
    }
    // ----------------------------------------------------------------------------------------

    /**
     * just a test for various usages.
     *
     * @param args ignored.
     */
    public static void main(final String[] args) {
        Throwable t0;
        Throwable t1;
        String[] message;

        t0 = new Throwable("thrown as warning");
        t1 = new Throwable("thrown as error", t0);
        message = new String[] { "first line", "second line" };

        // Each dialog is modal and blocks until dismissed, so they appear one after another.
        plain(null, "Plain title", "Plain message");

        info("Title", message);

        // t1's stack trace, shown on "More info" in the error dialog below, includes t0 as its
        // cause.
        warning(t0);

        error("This is an error", t1);

        confirm("Are you sure?");
    }
    // ----------------------------------------------------------------------------------------

    /**
     * set the back to normal cursor.
     *
     * @param frm frame to operate on.
     */
    public static void normalCursor(final JFrame frm) {
        // The cast assumes the glass pane is a JComponent, as the default one is. Hiding it undoes
        // waitCursor.
        final JComponent glassPane = (JComponent) frm.getGlassPane();
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        glassPane.setVisible(false);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * provides option or cancel operation. titled with choose.
     *
     * @param msg message to present.
     * @param panel parent panel of the dialog
     * @param options the list of options to present to the user.
     *
     * @return the index into the array of options for the selected item, or -1
     *         if non is selected.
     */
    public static int optionsOrCancel(final String msg, final Component panel,
            final Object[] options) {
        // options must be non-empty, since options[0] is the default button. Closing the dialog
        // returns -1.
        final int ret = JOptionPane.showOptionDialog(panel, msg, "Choose",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                options, options[0]);

        return ret;
    }
    // ----------------------------------------------------------------------------------------

    /**
     * plain message dialog according to the specified panel.
     *
     * @param parentComponent parent of the dialog.
     * @param title title of the dialog.
     * @param message message body of the dialog.
     */
    public static void plain(final Component parentComponent, final String title,
            final Object message) {
        JOptionPane.showMessageDialog(parentComponent, message, title,
                JOptionPane.PLAIN_MESSAGE);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * creates a scroller pane with the specified message and dimension.
     *
     * @param message the message to write in the scroller.
     * @param d dimension of the scroller.
     *
     * @return JScrollPane of the specified message and dimension.
     */
    public static JScrollPane scroller(final String message, final Dimension d) {

        final JTextArea textarea = new JTextArea();
        textarea.setText(message);
        // Caret at 0 so the scroll pane opens at the start of the text, not the end.
        textarea.setCaretPosition(0);

        final JScrollPane scroller = new JScrollPane(textarea);
        scroller.setPreferredSize(d);

        return scroller;
    }
    // ----------------------------------------------------------------------------------------

    /**
     * see below.
     *
     * @param message scrolled message.
     * @param width width of the area
     * @param height height of the area
     *
     * @return the JScrollPane area containing the message.
     */
    public static JScrollPane scroller(final String message, final int width, final int height) {
        final Dimension d = new Dimension(width, height);

        return scroller(message, d);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * pack the given JFrame and resize it as appropriate to the available
     * screen real estate (no larger than 90% of the width or height).
     *
     * @param frame window for which we're going to set size.
     *
     * @return Dimension the window that was applied to the frame.
     */
    public static Dimension setScreenSize(final JFrame frame) {
        // Packed first so the preferred size reflects the laid-out contents.
        frame.pack();

        // Get screen size, in use space, and maximum window size
        final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension window = frame.getPreferredSize();
        // The limit is 90% of each screen dimension, truncated. A 1920x1080 screen allows at most
        // 1728x972. Only a dimension over its limit shrinks; smaller windows keep their preferred
        // size.
        final int maxWinHeight = (int) (screen.height * 0.9);
        final int maxWinWidth  = (int) (screen.width * 0.9);

        // Down-size window if it is too large for the screen
        if (window.height > maxWinHeight) {
            window.height = maxWinHeight;
        }  // End of if

        if (window.width > maxWinWidth) {
            window.width = maxWinWidth;
        }  // End of if

        frame.setSize(window);

        return window;
    }
    // ----------------------------------------------------------------------------------------

    /**
     * formats the stack trace associated with the passed throwable.
     *
     * @param e the throwable which its stack trace to dump.
     *
     * @return the back trace to the exception
     */
    private static String stackTrace(final Throwable e) {
        final ByteArrayOutputStream byos = new ByteArrayOutputStream();
        final PrintStream s = new PrintStream(byos);
        // printStackTrace also prints the chain of causes.
        e.printStackTrace(s);

        // Decoded with the platform default charset, the same one the PrintStream wrote with.
        return byos.toString();
    }
    // ----------------------------------------------------------------------------------------

    /**
     * two stage dialog box, where the first dialog contains a buttons and a
     * message description. If the ok button is pressed nothing happend, if the
     * [more info] is pressed then a second dialog appears showing the dumped
     * exception stack trace.
     *
     * @param msg initial message to display
     * @param e throwable for which to display the stack trace.
     * @param title of the dialog
     * @param type dialog type
     */
    private static void twoStage(final String msg, final Throwable e, final String title,
            final int type) {
        final Object[] options = { "OK", "More info" };

        // e must not be null. Example: msg "Save failed" with exception message "disk full" gives
        // "Save failed: disk full". A null exception message appears as "null".
        String summary = e.getMessage();

        if (msg != null) {
            summary = msg + ": " + summary;
        }  // End of if

        // First stage is to show dialog once allowing to press ok or more
        // info.

        final int ret = JOptionPane.showOptionDialog(null, summary, title,
                JOptionPane.DEFAULT_OPTION, type, null, options, options[0]);

        // Index 0 is "OK". Closing the dialog returns CLOSED_OPTION (-1), which also goes on to
        // show the stack trace.
        if (ret == 0) { // OK was pressed
            return;
        }  // End of if

        // second stage to show the whole exception stack trace here.

        final String trace = stackTrace(e);
        final JScrollPane s = scroller(trace, scrollerDim);
        // The parent is null, so both stages appear over the default frame rather than a caller's
        // window.
        JOptionPane.showMessageDialog(null, s, "Stack trace",
                JOptionPane.INFORMATION_MESSAGE);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * show the wait cursor on the glass pane of the given frame.
     *
     * @param frm frame to set the cursor in.
     */
    public static void waitCursor(final JFrame frm) {
        // Making the glass pane visible shows the wait cursor over the whole frame content. Call
        // normalCursor to undo it.
        final JComponent glassPane = (JComponent) frm.getGlassPane();
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glassPane.setVisible(true);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * see example in the above.
     *
     * @param msg message to streat to warning.
     */
    public static void warning(final Object msg) {
        warning(msg, null);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * see example in the above.
     *
     * @param msg message to streat to warning.
     * @param panel of the componet to use, panel.
     */
    public static void warning(final Object msg, final Component panel) {
        JOptionPane.showMessageDialog(panel, msg, WARNING_TITLE, JOptionPane.WARNING_MESSAGE);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * warning using warning message dialog.
     *
     * @param msg message
     * @param e the throwable which is beeing warned on.
     */
    public static void warning(final String msg, final Throwable e) {
        twoStage(msg, e, WARNING_TITLE, JOptionPane.WARNING_MESSAGE);
    }
    // ----------------------------------------------------------------------------------------

    /**
     * report the throwable as a warning.
     *
     * @param e the throwable
     */
    public static void warning(final Throwable e) {
        warning(null, e);
    }
    // ----------------------------------------------------------------------------------------
  
    /**
     * set the selected button in the buttongroup according to
     * the value that is provided for the button
     * 
     * @param buttonGroup
     * @param value - value of the button with matching action command 
     */
    public static void setButtonGroupSelection(ButtonGroup buttonGroup, final String value) {
    	Enumeration<AbstractButton> elements = buttonGroup.getElements();
    	AbstractButton button;
    	ButtonModel       model;
    	
    	while (elements.hasMoreElements()) {
    		button = elements.nextElement();
    	    model  = button.getModel();
    	    
    	    // Matches on the exact action command, and only the first match is selected. With no
    	    // match, the selection is left unchanged.
    	    if(button.getActionCommand().equals(value)) {
    	    	buttonGroup.setSelected(model, true);
    	    	
    	    	// doClick fires the button's action listeners as a user click would, so their side
    	    	// effects run as well.
    	    	button.doClick();
    	    	break;
    	    }
    	    
    	}
    }  // End of method setButtonGroupSelection(ButtonGroup, String)
    // ----------------------------------------------------------------------------------------
    
    /**
     * get the action command of the selected button in the buttongroup.
     * 
     * @param buttonGroup
     * @return action command of the selected button
     */
    public static String getButtonGroupSelection(ButtonGroup buttonGroup) {
        ButtonModel selection = buttonGroup.getSelection();
        
        // getSelection returns null when no button is selected, and that throws
        // NullPointerException here.
        return selection.getActionCommand();
    }  // End of method getButtonGroupSelection(ButtonGroup)
    // ----------------------------------------------------------------------------------------

}// end of Utilities
