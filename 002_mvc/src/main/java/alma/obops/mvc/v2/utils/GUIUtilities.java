/*
 * Static helpers that show modal Swing dialogs through JOptionPane and build the components they
 * need. Message, confirm and option calls return the user's choice directly. The Throwable
 * variants go through twoStage, which first shows the exception message with "OK" and "More info"
 * buttons; only when "More info" is chosen does it print the stack trace into a scrollable text
 * area and show that in an info dialog. Icons and resources are looked up on the class path
 * through this class's loader, so paths are relative to the class path root rather than the file
 * system.
 */
package alma.obops.mvc.v2.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The purpose of the GUIUtilities class is to gather together static GUI
 * related methods that may be useful for any GUI Java project.
 *
 */
public final class GUIUtilities {

	/**
	 * Shows one dialog of each kind in turn for a sample Throwable, then ends the JVM with
	 * System.exit.
	 */
	public static void main(String[] args)
	{
		Throwable t= new Throwable("wow!");
		// Only the (String, Throwable) overload accepts these arguments, so this opens the
		// two-stage dialog with a "More info" button.
		info(null,t);
		warning(t);
		error(null,t);
		confirm(t.toString());
		plain(null,t.toString(),"Plain");
		System.exit(0);
	}

    private static final File PATH_TO_IMAGES = new File( "alma/obsprep/guiutil/support/images" );

    private static final Dimension scrollerDim 
    	= new Dimension(500, 200);

    /* 
     * Remembered settings of a dialog: whether it should be shown
     * again, and the answer given to it.
     */
    
    public static class DialogSettings {
    	
    	protected DialogSettings() {
    	}
    	
    	/**
    	 * Copy constructor that takes over both the dontShow flag and the remembered answer.
    	 */
    	protected DialogSettings(DialogSettings ds) {
    		dontShow         = ds.dontShow;
    		rememberedAnswer = ds.rememberedAnswer;
    	}
    	
    	/**
    	 * By default a dialog is shown each time and the remembered answer is YES_OPTION.
    	 */
    	public boolean dontShow = false;
    	public int rememberedAnswer = JOptionPane.YES_OPTION;
    	
    	public String toString() {
    		return( super.toString() + "[" + "dontShow=" + dontShow + ", rememberedAnswer=" + rememberedAnswer + "]" );
    	}
    }
    
    private static HashMap dialogs = new HashMap();	

    public static void plain(Component parentComponent,
			     Object message,
			     String title) {
		
	JOptionPane.showMessageDialog(parentComponent,
				      message,
				      title,
				      JOptionPane.PLAIN_MESSAGE);
    }

    public static boolean confirm(Object msg) {
	return confirm(msg, null);
    }

	public static boolean confirm(Object msg,
				      Component panel) {

	    int ret = JOptionPane.showConfirmDialog(panel,
						msg,
						"Confirm",
						JOptionPane.YES_NO_OPTION);
	    // Any other result, including NO_OPTION and CLOSED_OPTION when the window is closed, gives
	    // false.
	    if (ret == JOptionPane.YES_OPTION) {
		return true;
	    }
	    
	    return false;
	}

    public static int confirmOrCancel(String msg, Component panel) {
        int ret = JOptionPane.showConfirmDialog(panel,
                                                msg,
                                                "Confirm",
                                                JOptionPane.YES_NO_CANCEL_OPTION,
                                                JOptionPane.QUESTION_MESSAGE);
        // The JOptionPane code is returned unchanged: YES_OPTION, NO_OPTION, CANCEL_OPTION or
        // CLOSED_OPTION.
        return ret;
    }

    /**
	  *	Will prompt the user with given option buttons and return the index of option
	  * selected or CLOSED_OPTION if the dialog is dismissed.
	  **/ 
	public static int optionsOrCancel( String msg , Component panel , Object[] options )
	{
		// options[0] becomes the default button, so options must hold at least one entry or this
		// throws ArrayIndexOutOfBoundsException.
		int ret = JOptionPane.showOptionDialog(panel, 
						       msg, 
						       "Choose", 
						       JOptionPane.YES_NO_CANCEL_OPTION, 
						       JOptionPane.QUESTION_MESSAGE, 
						       null, 
						       options, 
						       options[0]);
		return ret;
	}
    
	public static void error(Object msg) {
	    error(msg, null);
	}

	public static void error(Object msg, Component panel) {
	    JOptionPane.showMessageDialog(panel, msg, "Error",
					  JOptionPane.ERROR_MESSAGE);
	}

	public static void error(Throwable e) {
	    // With a Throwable argument the (String, Throwable) overload is chosen, so this goes
	    // through twoStage rather than the plain message dialog.
	    error(null, e);
	}

	public static void error(String msg, Throwable e) {
	    twoStage(msg, e, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public static void info(Object msg) {
	    info(msg, null);
	}

	public static void info(Object msg, Component panel) {
	    JOptionPane.showMessageDialog(panel, msg, "Info",
					  JOptionPane.INFORMATION_MESSAGE);
	}

	public static void info(Throwable e) {
	    info(null, e);
	}

	public static void info(String msg, Throwable e) {
	    twoStage(msg, e, "Info", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void warning(Object msg) {
	    warning(msg, null);
	}

	public static void warning(Object msg, Component panel) {
	    JOptionPane.showMessageDialog(panel, msg, "Warning",
					  JOptionPane.WARNING_MESSAGE);
	}

	public static void warning(Throwable e) {
	    warning(null, e);
	}

	public static void warning(String msg, Throwable e) {
	    twoStage(msg, e, "Warning", JOptionPane.WARNING_MESSAGE);
	}

    private static void twoStage(String msg, Throwable e,
				 String title, int type) {

	Object[] options = {"OK", "More info"};

	// When msg is given it prefixes the exception text, e.g. "Save failed" and "disk full" give
	// "Save failed: disk full".
	String summary = e.getMessage();
	if (msg != null) {
	    summary = msg + ": " + summary;
	}

	int ret = JOptionPane.showOptionDialog(null,
					       summary,
					       title,
					       JOptionPane.DEFAULT_OPTION,
					       type,
					       null,
					       options,
					       options[0]);
	// Index 0 is "OK"; closing the window returns CLOSED_OPTION (-1), which is not 0, so the stack
	// trace is shown in that case too.
	if (ret == 0) {
	    return;
	}

	// The trace goes into a 500x200 scroller, shown through the (Object, Component) info overload
	// with no parent.
	JScrollPane s = scroller(stackTrace(e), scrollerDim);
	info(s, null);
    }


    public static Icon findIcon(String path) {
    	URL imageURL = findResource(path);
		if (imageURL != null) {
			return new ImageIcon(imageURL);
		}
	
		return null;
    }   
    
    public static URL findResource(String path) {
    	ClassLoader cl = GUIUtilities.class.getClassLoader();
    	// Yields null when the path is not on the class path; findIcon turns that into a null
    	// icon.
    	URL ret = cl.getResource(path);
    	return ret;
    }

    public static JScrollPane scroller(String message, Dimension d) {
	JTextArea textarea = new JTextArea();
	textarea.setText(message);
	// Moving the caret to 0 keeps the view on the first line of the text.
	textarea.setCaretPosition(0);

	JScrollPane scroller = new JScrollPane(textarea);

	scroller.setPreferredSize(d);

	return scroller;
    }
    
    public static JScrollPane scroller(String message, int width, int height) {
    	Dimension d = new Dimension(width, height);
    	return scroller(message, d);
    }

    private static String stackTrace(Throwable e) {
	ByteArrayOutputStream byos = new ByteArrayOutputStream();
	// The PrintStream and byos.toString() both use the platform default charset, so the trace text
	// decodes consistently.
	PrintStream s = new PrintStream(byos);
	e.printStackTrace(s);

	return byos.toString();
    }
}
