package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.TextUtils;

public class Print {
	
    public final static String cvsID_ =
    "$Id: Print.java,v 1.5 2005/11/16 15:48:43 jdoe Exp $";
	
	static Class printClass;
	
    /**
     * The class object is loaded once by name through loadClass and cached in printClass for the
     * logger.
     */
    private static Logger stdlog_ = Logger.getLogger(printClass == null ? (printClass =
    		loadClass("org.renvivel.ohs.core.gui.widgets.Print")) : printClass);
	
    // setup font and layout
    private static Font font = new Font("courier", Font.PLAIN, 10);
    private static FontMetrics fm;
    private static int fontHeight;
    private static int fontAscent;
    private static Properties props = new Properties();
	
    private static final String errorStr = "Print Error";

	
    public static void setFont(Font f) {
        font = f;
    }

	
    /**
     * Static function that reformats a longer string buffer so that it will be
     * easier to print or use elsewhere
     * Note: the default line length is set to 80 characters.
     * @param srcString, String, The source string buffer that you want to
     * reformat.
     * @return destBuffer, String, The formatted string buffer as a String
     * object.
     */
    public static String reformatBuffer(String srcString) {
        // create a new buffer
        StringBuffer destBuffer = new StringBuffer();
		
        // parse the srcString object
        StringTokenizer buftoken = new StringTokenizer(srcString, "\n", true);
        // Delimiters come back as tokens, so each "\n" is copied through unchanged and blank lines
        // survive.
        while(buftoken.hasMoreElements()) {
            String data = buftoken.nextToken();
            // Only text longer than 80 characters is split; a line of exactly 80 stays whole.
            // Pieces are joined with "\n" except after the last, because the following delimiter
            // token supplies that break.
            if(data.length() > 80) {
                String splitStrings[] = TextUtils.splitString(data, 80);
                for(int i=0; i < splitStrings.length; i++) {
                    destBuffer.append(splitStrings[i]);
                    if(i < splitStrings.length-1) destBuffer.append("\n");
                }
            }
            else {
                destBuffer.append(data);
            }
        }
        return(destBuffer.toString());
    }
	
    public static void setPortrait(boolean portrait) {
        // The orientation is kept in the shared static props, so it applies to every later print
        // call until changed.
        props.put("awt.print.orientation", portrait ? "portrait" : "landscape");
    }

	
    public static void print(JFrame frame, String textBuffer) {
        // Metrics are taken from the frame on each call, so a font set with setFont takes effect
        // on the next print.
        fm = frame.getFontMetrics(font);
        fontHeight = fm.getHeight();
        fontAscent = fm.getAscent();
		
        String message = "Printing file ...";
        stdlog_.debug(message);
		
        /* Read the configuration to 
         * retrieve the 'DEFAULT.PRINTER'
         */
        OHSConfig config = OHSConfig.getInstance();
        String defaultPrinter = config.getValue("DEFAULT.PRINTER");
		
        //in props put the name of the printer you want to use ...
        props.put("awt.print.printer", defaultPrinter);            
        props.put("awt.print.paperSize", "a4");            
		
        // get printjob
        Toolkit tk = Toolkit.getDefaultToolkit();
        PrintJob pj;
        try {
            pj = tk.getPrintJob(frame, "Print File", props);
            stdlog_.debug("print job props: "+props);
        }
        catch (NullPointerException e) {
            message = "Printing failed";
            stdlog_.error(message + ": " + e.getMessage());
            JOptionPane.showMessageDialog(frame, message,
            errorStr, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // A null job means none was started, e.g. the print dialog was cancelled; nothing is
        // reported then.
        if (pj == null) return;
		
        // setup margin
        int screenResolution = tk.getScreenResolution();
        // Margins follow the screen resolution: at 96 dpi the top margin is 96 and the left 48, so
        // the usable page shrinks by 96 in width and 192 in height.
        int topMargin = 1 * screenResolution;  // 1 inch
        int leftMargin = screenResolution/2;     // 1/2 inch
        Dimension pageSize = new Dimension(pj.getPageDimension());
        pageSize.width -= 2 *leftMargin;  
        pageSize.height -= 2 *topMargin;
		
        try {
            Graphics g=null;
            
            // Parse the 'text' that you want to print:
            int line = fontAscent;
            int maxLine = pageSize.height - fontHeight;
            StringTokenizer buftoken = new StringTokenizer(textBuffer, "\n", true);
            
	        while(buftoken.hasMoreElements()) {
	        	String data = buftoken.nextToken();
	        	// Each newline is its own one-character token, so this moves down one line height per
	        	// newline; a blank line between two text lines costs two line heights.
	        	if(data.charAt(0) == '\n') {
	        		line += (data.length() * fontHeight);
	        		continue;
	        	}
	        	// Overflow is checked only before drawing text, so trailing newlines never open an
	        	// empty page.
	        	if (line > maxLine) {
	        		stdlog_.debug("Next page");
                g.dispose(); // close the current page
                g = null;
	        	}
                // Every new page, the first included, restarts at the top, so newlines before the
                // first text on a page add no offset.
                if (g == null) {
                    g = pj.getGraphics(); //get new graphics context
                    if (g == null) {
                        // Print failed?
                        message = "Cannot Print";
                        message += "/Print to file\nNo access to Printer/PrintGraphics";
                        stdlog_.error(message);
                        JOptionPane.showMessageDialog(frame, message,
                        errorStr, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // After translating, the origin is the top-left margin corner, and the clip
                    // keeps text inside the usable area.
                    g.translate(leftMargin, topMargin);
                    g.clipRect(0, 0, pageSize.width, pageSize.height);
    	            g.setFont(font); 
                    line = fontAscent;
                }
                g.drawString(data, 0, line);	
	        }
            // g is null if text is empty
            if (g != null) {
	            g.dispose(); // close the last page
            }
        }
        catch(Exception e) {
            message = "An error occured during Printing";
            stdlog_.error(message + ": " + e.getMessage());
            JOptionPane.showMessageDialog(frame, message,
            errorStr, JOptionPane.ERROR_MESSAGE);
        }
        finally {
            // This also runs after the early return for a missing graphics context, so an obtained
            // job is always ended; the completion message is logged even after a failure.
            pj.end();
            message = "Printing completed";
            stdlog_.debug(message);
        }
    }
    
/**
 * A missing class is rethrown as NoClassDefFoundError, which fails the static logger setup.
 */
static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
