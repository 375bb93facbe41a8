package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;
import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.models.IntModel;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Handy collection of ways to alert of errors.  Depending on your 
 * level of detail needed you can use one or more of these methods.
 */
public class ErrorMessages {

	/**
	 * Default number of characters allowed on a line before text breaks
	 * (default value 80). 
	 */
	private static final int LINE_CHARS=80;
	

	private static Logger LOG = Logger.getLogger(ErrorMessages.class);

	/**
	 * Returns the stack trace of a Throwable.
	 * This can be used for logging any Throwable, including Error and
	 * Exception.
	 * @param aThrowable the Throwable whose stack trace is desired
	 * @return the stack trace as a String
	 */
	public static String getStackTrace(Throwable aThrowable){
		// printStackTrace also writes the chained causes, so the returned text includes every
		// "Caused by" section.
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	/**
	 * Uniform way to announce a IO error.  Displays an error dialog
	 * and record the error in the log file.
	 * 
	 * @param w parent window of this error
	 * @param ex the Exception that triggered the error
	 */
	public static void announceIOError(Component w, Exception ex)    {
		// The parent w is not used; the dialog is shown without an owner.
		announceError("An error occurred while reading/writing data", ex);
	}
	
	/**
	 * Uniform way to announce an internal error.  Displays an error dialog
	 * and record the error in the log file.
	 * 
	 * @param w parent window of this error
	 * @param ex the Exception that triggered the error
	 */
	public static void announceNoObject(Component w, Exception ex)    {
		announceError("An internal consistency check has failed\n"+
				"The selected object failed to be loaded.", ex);
	}	
	
	/**
	 * Uniform way to announce an error.  Displays an error dialog
	 * and record the error in the log file.
	 * 
	 * @param text error message to be recorded & displayed
	 * @param ex the Exception that triggered the error
	 */
	public static void announceError(final String text, final Exception ex){
		// ex must be non-null, because its message is read here.
		final String warnMsg =
			"Error:\n " + text + "\n Exception message: \n" + TextUtils.breakString(ex.getMessage(), LINE_CHARS);
		
		// Logging happens immediately on the caller's thread, whatever thread that is.
		LOG.error(warnMsg, ex);
		// Swing components must be created on the event dispatch thread. On that thread the dialog
		// is shown directly; otherwise it is queued, and this method returns without waiting for
		// it.
		if ( SwingUtilities.isEventDispatchThread() ) {
			final SimpleInputDialog info = new SimpleInputDialog(null, "ERROR", warnMsg);
			info.setVisible(true);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					final SimpleInputDialog info = new SimpleInputDialog(null, "ERROR", warnMsg);
					info.setVisible(true);
				}
			});
		}
	}
	
	/**
	 * As {@link #announceError(String, Exception)}, for callers that name the window the error
	 * belongs to.
	 */
	public static void announceError(final Component window, final String text, final Exception ex){
		announceError(text, ex);
	}

	/**
	 * As {@link #announceError(Component, String, Exception)}, for a message given line by line.
	 */
	public static void announceError(final Component window, final String[] lines, final Exception ex){
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) text.append("\n");
			text.append(lines[i]);
		}
		announceError(window, text.toString(), ex);
	}

	/**
	 * Uniform way to announce a serious error with complete stack trace.  
	 * Displays an error dialog and record the error in the log file.
	 * Use this method when the exception is the only information recorded.
	 * 
	 * @param text error message to be recorded & displayed
	 * @param ex the Exception that triggered the error
	 */
	public static void announceErrorWithStackTrace(final String text, final Exception ex){
		final String warnMsg =
			"Error:\n " + text + "\n Exception message: \n" + TextUtils.breakString(getStackTrace(ex),LINE_CHARS);
		
		LOG.error(warnMsg, ex);
		// Unlike announceError, this method builds and shows the dialog on the calling thread with
		// no hand-off to the event dispatch thread.
		final SimpleInputDialog info = new SimpleInputDialog(null, "ERROR", warnMsg);
		info.setVisible(true);
	}

	/**
	 * As announceErrorWithStackTrace(String, Exception), the dialog over the frame of the given
	 * window (none when the window is null).
	 */
	public static void announceErrorWithStackTrace(final Component window, final String text, final Exception ex){
		final String warnMsg =
			"Error:\n " + text + "\n Exception message: \n" + TextUtils.breakString(getStackTrace(ex),LINE_CHARS);

		LOG.error(warnMsg, ex);
		final Frame frame = window == null ? null : JOptionPane.getFrameForComponent(window);
		final SimpleInputDialog info = new SimpleInputDialog(frame, "ERROR", warnMsg);
		info.setVisible(true);
	}
	
	/**
	 * Uniform way to announce an error given only as text.  
	 * Displays an error dialog and record the error in the log file.
	 * 
	 * @param window parent window of the dialog
	 * @param text error message to be recorded & displayed
	 */
	public static void announceError(final JFrame window, final String text){
		// The work is always queued, even when called on the event dispatch thread, so both the
		// log entry and the dialog happen later.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final String warnMsg =
					"Error:\n " + text;
		
				LOG.error(warnMsg);
				final SimpleInputDialog info = new SimpleInputDialog(window, "ERROR", warnMsg);
			
				info.setVisible(true);
			}
		});
	}
	
	/**
	 * showMessageDialog blocks until the user dismisses it, and the process then exits with status
	 * 1.
	 */
	public static void announceErrorAndExit(final String text) {
		JOptionPane.showMessageDialog(null, text);
		System.exit(1);
	}
	
	/**
	 * This is a manual check of line wrapping with a long exception message.
	 */
	public static void main(String[] args) {
		try {
			throw ( new Exception("a text gherw gtdfgsdfg djsfsda g fgsdg fdfhdfrtwe rvbdsgf " +
					"ggjhgg sdg hdf hsrgha text gherw gtdfgsdfg djsfsda g fgsdg fdfhdfrtwe rvbdsgf " +
					"ggjhgg sdg hdf hsrgha text gherw gtdfgsdfg djsfsda g fgsdg fdfhdfrtwe rvbdsgf " +
					"ggjhgg sdg hdf hsrgha text gherw gtdfgsdfg djsfsda g fgsdg fdfhdfrtwe rvbdsgf " +
					"ggjhgg sdg hdf hsrgha text gherw gtdfgsdfg djsfsda g fgsdg fdfhdfrtwe rvbdsgf " +
					"ggjhgg sdg hdf hsrgha text gherw gtdfgsdfg djsfsda g fgsdg fdfhdfrtwe rvbdsgf " +
					"ggjhgg sdg hdf hsrghfsdaf yhgsf htyeue56 ujvbnrfgty45 yhfgbcfhrt655hb "));
		} catch (Exception ex) {
			ErrorMessages.announceError("test ", ex);
		}
	}

	/**
	 * Uniform way to announce an warning.  Displays an warning dialog
	 * and record the warning in the log file.
	 * 
	 * @param text warning message to be recorded & displayed
	 */
	public static void announceWarn(final String text){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The text is split on newlines first so that existing breaks are kept, and each
				// piece is then wrapped to LINE_CHARS on its own.
				final String[] stringArray=TextUtils.stringToStringArray(text,"\n",false);
				final StringBuffer warnMsg = new StringBuffer("Warning:");
				for (String string : stringArray) {
					warnMsg.append("\n");
					warnMsg.append(TextUtils.breakString(string,LINE_CHARS));
				}
				LOG.warn(warnMsg);
				final SimpleInputDialog info = new SimpleInputDialog(null, "WARNING", warnMsg.toString());
				info.setVisible(true);
			}
		});
	}

	/**
	 * Uniform way to announce an information.  Displays an noficiation dialog
	 * and record the message in the log file.
	 * 
	 * @param text notification message to be recorded & displayed
	 */
	public static void announceInfo(final String text){
		final String[] stringArray=TextUtils.stringToStringArray(text,"\n",false);
		final StringBuffer warnMsg = new StringBuffer("Notification:");
		for (String string : stringArray) {
			warnMsg.append("\n");
			warnMsg.append(TextUtils.breakString(string,LINE_CHARS));
		}
		LOG.warn(warnMsg);
		final SimpleInputDialog info = new SimpleInputDialog(null, "NOTIFICATION", warnMsg.toString());
		info.toFront();
		info.setVisible(true);
	}

	/**
	 * Uniform way to announce an warning then ask if a new value should be supplied.  
	 * Displays an warning dialog and record the warning in the log file.
	 * 
	 * @param text error message to be recorded & displayed
	 * @return integer value the user supplied or -1
	 */
	public static Integer announceNewIntOption(final String text){
		// -1 is returned when the user cancels or leaves the field blank.
		Integer value=-1;
		final String warnMsg =
			"Warning:\n" + TextUtils.breakString(text,LINE_CHARS);
		LOG.warn(warnMsg);
		final JTextField newNum=new JTextField();
		newNum.setDocument(new IntModel());
		final String[] nameList = {"new value"};
		final Component[] compList = {newNum};
		final SimpleInputDialog info = new SimpleInputDialog(null, "WARNING", warnMsg, nameList, compList);
		info.setVisible(true);
		// The field is read once setVisible returns, and surrounding blanks are trimmed.
		final String name=newNum.getText().trim();
		if (info.getUserChoice() == JOptionPane.OK_OPTION && name.length()>0) {
			// Digits beyond the int range make Integer.valueOf throw NumberFormatException.
			value=Integer.valueOf(name);
		}
		return value;
	}
	
	/**
	 * Uniform way to announce a SQL error.  
	 * Displays an error dialog and record the error in the log file.
	 * 
	 * @param e the error returned by the SQL data base
	 */
	public static void sqlError(SQLException e, Component w) {
		// getErrorCode returns the database vendor's own code, not the SQLState.
		final String warnMsg =
			"Error code:\n " + e.getErrorCode() + "\n Exception message: \n"
				+ TextUtils.breakString(e.getMessage(), LINE_CHARS);
		
		LOG.error(warnMsg, e);
		final SimpleInputDialog info = new SimpleInputDialog(null, "SQL error", warnMsg);
		info.setVisible(true);		
	}
	
	/**
	 * Uniform way to announce a SQL warning.  
	 * Displays an warning dialog and record the error in the log file.
	 * 
	 * @param e the error returned by the SQL data base
	 */
	public static void sqlWarning(SQLWarning e, Component w) {
		final String warnMsg =
			"Warning code:\n " + e.getErrorCode() + "\n Exception message: \n"
				+ TextUtils.breakString(e.getMessage(), LINE_CHARS);
		
		LOG.error(warnMsg, e);
		final SimpleInputDialog info = new SimpleInputDialog(null, "SQL warning", warnMsg);
		info.setVisible(true);		
	}
}
