package org.renvivel.ohs.utilities;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Class for management of errors coming for single user.
 * Some of the specific functionality of this class are:
 * <UL>
 *  <LI> Automatic (in the case of SQLExceptions) searching and tracking of nested exceptions,
 *  <LI> Identification of the user interface components that will be modified by the error.
 * </UL>
 */
public class ErrorMessages {

    /**
     * Shows an error window when a fatal IO error has occurred.
     * @param c user interface component that will be modified.
     * @param ioe <code>IOException</code> or sub-class causing the error
     */
    public static void announceIOError(Component c, Exception ioe)
    {
	announceError(c, new String[]{"An error occurred while reading/writing data", " ", ioe.getMessage()}, ioe);
    }

    /**
     * Shows an error window when a fatal error has occurred.<br>
     * This is the case when a critical DB-row selection returned zero rows,
     * of in similar cases where something rather catastrofic has happened<br>
     * @param c user interface component that will be modified.
     * @param e <code>Exception</code> or sub-class causing the error
     */
    public static void announceNoObject(Component c, Exception e)
    {
	announceError(c,
		      new String[]{"An internal consistency check has failed", "The selected object failed to be loaded.", " ", e.getMessage()},
		      e);
    }

    /**
     * Shows an error window for errors of type <code>ObjectIOException</code>
     * or sub-class, plus the above.
     * @param c user interface component that will be modified.
     * @param msg lines of the message to show
     * @param e <code>Exception</code> causing the error
     */
    public static void announceError(Component c, String[] msg, Exception e)
    {
	final JTextArea detailsArea = new JTextArea();
	final JButton OKButton = new JButton("");

	Object[] buttons = {OKButton};

	if (e instanceof ObjectIOException) {
	    // get detailed exception information
	    ObjectIOException.NestedInfo exInfo = ((ObjectIOException) e).getExceptionInfo();
	    StringBuffer errorMessages = new StringBuffer();

	    while(exInfo!=null) {
		errorMessages.append(exInfo.message);
		if(exInfo.sqlState != null) {
		    errorMessages.append("error code = ");
		    errorMessages.append(exInfo.errorCode);
		    errorMessages.append("\n");
		    errorMessages.append("sql state  = ");
		    errorMessages.append(exInfo.sqlState);
		}
		errorMessages.append("\n\n");
		exInfo = exInfo.next;
	    }
			
	    // set information in user-interface
	    if (errorMessages.length()>0) {
		// show nested exceptions in case were specified in the chain of errors
		// 1/ create "Details..." button
		final JButton detailsButton = new JButton("Details");
		// 2/ set the exceptions chain into the details panel
		detailsArea.setText(errorMessages.toString());
		detailsArea.setEditable(false);
		detailsArea.setOpaque(false);
		// 3/ set the array of buttons
		buttons = new Object[] { OKButton, detailsButton };
		// 4/ addAction Listener to the DetailsButton
		detailsButton.addActionListener(new ActionListener() {
		    public final void actionPerformed(ActionEvent e) {
			JOptionPane.
			    showMessageDialog(((JComponent) e.getSource()).
					      getTopLevelAncestor(),
					      detailsArea,
					      "Error details",
					      JOptionPane.ERROR_MESSAGE);
		    }
		});
	    }
	}

	// Action listener closing the dialog when the OK button is pressed
	OKButton.addActionListener(new ActionListener() {
	    public final void actionPerformed(ActionEvent e) {
		// get parent of the button-component
		Window w = (Window) ((JComponent) e.getSource()).
		    getTopLevelAncestor();
		// close the window
		w.setVisible(false);
		// and destroy window-peer
		w.dispose();
	    }
	});

	//show dialog and wait
	JOptionPane.showOptionDialog(c, msg, "Error",
				     JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
				     null, buttons, OKButton);
    }

    
    public static void sqlError(SQLException ex, Component c) {


      JOptionPane.showMessageDialog(c,
                                    TextUtils.breakString( ex.getMessage(),40),
				    "SQL error " + ex.getErrorCode(), 
				    JOptionPane.ERROR_MESSAGE);

    }

    public static void sqlWarning(SQLWarning ex, Component c) {

      JOptionPane.showMessageDialog(c,
                                    TextUtils.breakString( ex.getMessage(),40),
                                    "SQL warning " + ex.getErrorCode(), 
                                    JOptionPane.WARNING_MESSAGE);

    }
}
