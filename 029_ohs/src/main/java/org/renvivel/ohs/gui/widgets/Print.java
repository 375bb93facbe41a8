/*
 * Prints plain text through an AWT print job, one text line per drawString call, on as many pages
 * as needed. The state is static and shared by every caller: setFont and setPortrait change the
 * font and orientation used by later print calls. print measures the font with the parent frame,
 * sets the printer from the DEFAULT.PRINTER configuration value and A4 paper, then walks the text.
 * Failures met while getting the job or drawing are logged and shown in an error dialog rather
 * than thrown.
 */
package org.renvivel.ohs.gui.widgets;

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

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * class Print. 
 *
 * An help class used to print text. The text is printed line by line
 * on the pages of an AWT print job.
 *
 */
public class Print  { 

    public static final String cvsID_ = 
        "$Id: Print.java,v 1.13 2003/06/24 10:01:16 rroe Exp $";

    static private Category stdlog_ = 
        Category.getInstance(Print.class);

    /**
     * This default font is used until setFont is called.
     */
    private static Font font = new Font ("courier", Font.PLAIN, 10);
    private static FontMetrics fm;
    private static int fontHeight;
    private static int fontAscent;
    /**
     * The job properties are kept between calls, so an orientation set once applies to every later
     * print.
     */
    private static Properties props = new Properties ();

    private static final String errorStr = "Print Error";

    public static void setFont (Font font) {
        Print.font = font;
    }

    public static void setPortrait (boolean b) {
        props.put ("awt.print.orientation", (b ? "portrait" : "landscape"));
    }

    public static void print (JFrame parent, String text) {

        fm = parent.getFontMetrics (font);
        fontHeight = fm.getHeight ();
        fontAscent = fm.getAscent ();

        Graphics pg = null;

        Toolkit tk = null;

        stdlog_.debug("Printing file ...");
        
        String printer = OHSConfig.getInstance().getValue("DEFAULT.PRINTER");


        props.put ("awt.print.printer", printer);
        props.put ("awt.print.paperSize", "a4");
        tk = Toolkit.getDefaultToolkit ();

        // On a NullPointerException nothing is printed
        //
        String errorMessage = "Printing failed";
        PrintJob pjob = null;
        try {
             pjob = tk.getPrintJob (parent,"Print File",props);
             stdlog_.debug("print job props: "+props);
        } catch (NullPointerException e) {
            stdlog_.error(errorMessage+": "+e.getMessage());
            JOptionPane.showMessageDialog(parent,errorMessage,
                                  errorStr, JOptionPane.ERROR_MESSAGE);
            return;
        } 

        // A null job, as when the user cancels the print dialog, prints nothing.
        if (pjob == null) {
            return;
        }

        // The margins come from the screen resolution: a full resolution at top and bottom, half
        // of it at the sides. With 96 and a page of 595 by 842, hres is 48 and the printable area
        // is 499 by 650.
        int vres = tk.getScreenResolution ();
        int hres = vres/2;
        Dimension d = new Dimension (pjob.getPageDimension ());
        d.width -= 2*hres;
        d.height -= 2*vres;
        errorMessage = "An error occured during Printing";

        try {
            int ypos = fontAscent;
            int ymax = d.height - fontHeight;
            // With delimiters returned, each newline is its own one-character token, so "a\n\nb"
            // yields a, newline, newline, b.
            StringTokenizer lines = new StringTokenizer(text,"\n",true); 
            while (lines.hasMoreElements() )  {
                String line = lines.nextToken();

                // A newline token moves down by its length times the font height; text lines
                // themselves do not advance ypos.
                if (line.charAt(0) == '\n') {
                    ypos+=line.length()*fontHeight;
                } else {

                    // A page break is checked only before drawing a text line, once ypos has gone
                    // past ymax, the last baseline that fits.
                    if (ypos > ymax && pg != null) {
                      stdlog_.debug("Next page");
                      pg.dispose();
                      pg = null;
                    }

                    if (pg == null) {
                        pg = pjob.getGraphics();
                        if (pg != null) {
                            pg.translate(hres, vres);
                            pg.clipRect(0, 0, d.width, d.height);
                            pg.setFont (font);
                            // ypos restarts at the top of each new page, so newlines read before
                            // the first text line of a page, including leading ones, leave no
                            // blank space.
                            ypos = fontAscent;
                        } else {
                            errorMessage = "Cannot Print" +
                            "/Print to file\n"+
                            "No access to Printer/PrintGraphics";
                            stdlog_.error(errorMessage);
                            JOptionPane.showMessageDialog(parent,errorMessage,
                                   errorStr, JOptionPane.ERROR_MESSAGE);
                            // This return still runs the finally block, which ends the job.
                            return;
                        }
                    }
                    pg.drawString(line,0,ypos); 
                }
            }
            if (pg != null) {
                pg.dispose();
            }
        } catch (Exception e) {
            stdlog_.error(errorMessage+": "+e.getMessage());
            JOptionPane.showMessageDialog(parent,errorMessage,
                                  errorStr, JOptionPane.ERROR_MESSAGE);

        } finally {
            // The job is ended on every path once it has been obtained, including errors and the
            // early return above.
            pjob.end ();
            stdlog_.debug("Printing completed");
        }
    }
}
