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

/**
 * OHS-specific Print feature to print regular (not formatted) text files.
 * The print service is handled entirely by Java AWT functions.
 */
public class Print {

    // identifier attribute

    public static final String cvsID_ = "$Id: Print.java,v 1.4 2004/12/21 15:10:23 someuser Exp $";

    private static Logger stdlog_ = Logger.getLogger(Print.class);

    private static Font font = new Font("courier", Font.PLAIN, 10);

    private static FontMetrics fm;

    private static int fontHeight;

    private static int fontAscent;

    private static Properties props = new Properties();

    private final static String errorStr = "Print Error";

    /**
     * Set the font to use next time print is called. If no font is
     * specified before print is called, a default font will be used
     *
     * @param f The font to use
     */
    public static void setFont(Font f) {
        // The font is static, so it applies to every later print call until it is changed again.
        font = f;
    }


    /**
     * Reformat the text given to fit into OHS-printer requirements,
     * e.g. lines should not be longer than 80 chars
     *
     * @param s Buffer to reformat
     * @return Reformatted buffer
     */
    public static String reformatBuffer(String s) {
        StringBuffer newbuf = new StringBuffer();

        // The true flag returns each '\n' as its own one-character token, so line breaks survive
        // the rewrite and blank lines stay as consecutive newline tokens.
        StringTokenizer lineTokens
                = new StringTokenizer(s, "\n", true);

        while (lineTokens.hasMoreElements()) {
            String line = lineTokens.nextToken();

            if (line.length() > 80) {
                StringBuffer tmpBuf = new StringBuffer();
                String segments[] = TextUtils.splitString(line, 80);
                for (int i = 0; i < segments.length; i++) {
                    tmpBuf.append(segments[i]);
                    // No newline goes after the last segment; the line's own newline token comes
                    // next and ends it.
                    if (i < segments.length - 1)
                        tmpBuf.append("\n");
                }
                newbuf.append(tmpBuf);
            } else {
                newbuf.append(line);
            }
        }
        return newbuf.toString();
    }


    /**
     * Set Print orientation to landscape or portrait.
     *
     * @param b Set to <code>true</code> for portrait, <code>false</code> for
     *          landscape.
     */
    public static void setPortrait(boolean b) {
        // This is stored in the shared props and kept for all later print jobs.
        props.put("awt.print.orientation", b ? "portrait" : "landscape");
    }

    /**
     * Send the characters in a string to the a printer
     *
     * @param frame The JFrame used as an intermediate for printing
     * @param s     The String to be printed.
     */
    public static void print(JFrame frame, String s) {
        // initialize other static variables / helper classes
        fm = frame.getFontMetrics(font);
        fontHeight = fm.getHeight();
        fontAscent = fm.getAscent();

        stdlog_.debug("Printing file ...");
        PrintJob job = null;
        String printer = OHSConfig.getInstance().getValue("DEFAULT.PRINTER");

        props.put("awt.print.printer", printer);
        String papersize = "a4";

        props.put("awt.print.paperSize", papersize);

        Toolkit tk = Toolkit.getDefaultToolkit();
        try {
            job = tk.getPrintJob(frame, "Print File", props);
            stdlog_.debug("print job props: " + props);
        } catch (NullPointerException nspe) {
            String errorMsg = "Printing failed";
            stdlog_.error(errorMsg + ": " + nspe.getMessage());
            JOptionPane.showMessageDialog(frame, errorMsg, errorStr,
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // getPrintJob returns null when the user cancels the print dialog.
        if (job == null) {
            // print cancelled
            return;
        }

        // The margins scale with the screen resolution. At 96 dpi that is 48 px left and right and
        // 96 px top and bottom.
        int dpi = tk.getScreenResolution();
        int xMargin = dpi;
        int yMargin = dpi / 2;
        Dimension pageDim = new Dimension(job.getPageDimension());
        // The page is shrunk by both margins on each axis, and the graphics are then shifted by
        // one margin in the translate below.
        pageDim.width -= 2 * yMargin;
        pageDim.height -= 2 * xMargin;

        try {
            Graphics graphics = null;
            int druckPos = 0;

            // The baseline starts at the ascent so the first line's top sits at the clip's top
            // edge.
            druckPos = fontAscent;
            // This is the lowest baseline that still fits a full line height inside the clipped
            // area.
            final int maxDruckPos = pageDim.height - fontHeight;
            String text = reformatBuffer(s);
            StringTokenizer lineTokens
                    = new StringTokenizer(text, "\n", true);

            while (lineTokens.hasMoreElements()) {
                String line = lineTokens.nextToken();
                // Tokens are never empty, so charAt(0) is safe. A newline token only moves the
                // baseline down by one line height and draws nothing.
                if (line.charAt(0) == '\n') {
                    druckPos += line.length() * fontHeight;
                    continue;
                } else if (druckPos > maxDruckPos && graphics != null) {
                    // next page
                    stdlog_.debug("Next page");
                    graphics.dispose();
                    graphics = null;
                }

                if (graphics == null) {
                    graphics = job.getGraphics();
                    if (graphics == null) {
                        String errMsg = "Cannot Print"
                                + "/Print to file\n"
                                + "No access to Printer/PrintGraphics";
                        stdlog_.error(errMsg);
                        JOptionPane.showMessageDialog(frame, errMsg, errorStr,
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // The origin moves to the top-left margin so all drawing uses page-relative
                    // coordinates.
                    graphics.translate(yMargin, xMargin);
                    graphics.clipRect(0, 0, pageDim.width, pageDim.height);
                    graphics.setFont(font);
                    // Each new page restarts at the top, and the position carried over from the
                    // last page is discarded.
                    druckPos = fontAscent;
                }
                graphics.drawString(line, 0, druckPos);

            }

            if (graphics != null) {
                graphics.dispose();
            }

        } catch (Exception e) {
            String errMsg = "An error occured during Printing";
            stdlog_.error(errMsg + ": " + e.getMessage());
            JOptionPane.showMessageDialog(frame, errMsg, errorStr,
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // The job is ended even when the loop returns early because no page graphics were
            // available.
            job.end();
            stdlog_.debug("Printing completed");
        }
    }
}
