/*
 * Prints a block of text through an AWT print job from the default toolkit, one line per
 * newline-separated token, and starts a new page once the vertical position passes the printable
 * height. The font, its metrics and the Properties carrying orientation, paper size and printer
 * name are static, so setFonts and setPortrait affect later print calls. Progress is reported
 * through the static text field.
 */
package org.renvivel.ohs.phrs.common;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.OHSConfig;

/**
* Prints a text on the configured default printer
*/

public class PhrsPrint
{
    private static final String rcsid =
        "$Id: PhrsPrint.java,v 1.6 2002/10/23 15:28:04 asmith Exp $";

    private static Category stdlog_ = Category.getInstance(PhrsPrint.class.getName());
    static JTextField text = new JTextField(40);
    static JButton button = new JButton("Print...");
    static Font font = new Font("courier", Font.PLAIN, 10);
    static FontMetrics fm;
    static int fontHeight;
    static int fontAscent;

    static Properties props = new Properties();

    public static void setFonts(Font f)
    {
        font = f;
    }

    public static void setPortrait(boolean portrait)
    {
        if (portrait)
        {
            props.put("awt.print.orientation", "portrait");
        } else
        {
            props.put("awt.print.orientation", "landscape");
        }
    }

    public static void print(JFrame frame, String txt)
    {
        OHSConfig config = OHSConfig.getInstance();

        // The metrics are taken from the frame for the current font and stored in static fields
        // that the layout below reads.
        fm = frame.getFontMetrics(font);
        fontHeight = fm.getHeight();
        fontAscent = fm.getAscent();

        text.setText("Printing file...");

        props.put("awt.print.paperSize", "a4");
        props.put("awt.print.printer",
            config.getValue("DEFAULT.PRINTER"));
        stdlog_.debug(Toolkit.getDefaultToolkit().getClass().
            getName());
        PrintJob printJob = Toolkit.getDefaultToolkit().getPrintJob(frame,
            "Print File"
        , props);
        stdlog_.debug("After print job " + props);
        // A null job means the user cancelled the print dialog.
        if (printJob == null)
        {
            text.setText("Printing cancelled");
        } else
        {
            // The margins come from the screen resolution: at 96 dpi the top margin is 96 and the
            // left margin 48, so 192 is taken from the page height and 96 from the width.
            int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
            int yMargin = dpi * 1; // one inch top margin
            int xMargin = dpi * 1 / 2; // half inch left margin
            Dimension size = new Dimension(printJob.getPageDimension());
            size.width -= 2 * xMargin; // right margin too
            size.height -= 2 * yMargin; // bottom margin too
            try
            {
                Graphics pg = null;
                int y = fontAscent;
                int h = size.height - fontHeight;
                int tabSize = 8 * fm.stringWidth(" ");

                text.setText("Printing started");
                // Because delimiters are returned, each newline comes back as its own
                // one-character token and the text between newlines as a separate token, so no
                // token is empty.
                StringTokenizer st = new StringTokenizer(txt, "\n", true);
                while (st.hasMoreElements())
                {
                    String ln = st.nextToken();
                    if (ln.charAt(0) == '\n')
                    {
                        // Only newline tokens move y down, by fontAscent each, and drawing does
                        // not advance it. So "a\nb" prints a at fontAscent and b one fontAscent
                        // lower.
                        y += ln.length() * fontAscent;
                        continue;
                    }

                    // Once y passes the printable height, the page's graphics is disposed, which
                    // ends that page, and a fresh graphics is taken below.
                    if (y > h)
                    {
                        stdlog_.debug("Next page");
                        pg.dispose();
                        pg = null;
                    }
                    if (pg == null)
                    {
                        pg = printJob.getGraphics();
                        pg.translate(xMargin, yMargin);
                        // The origin moves inside the margins, drawing is clipped to the reduced
                        // size, and y restarts at the first line's ascent.
                        pg.clipRect(0, 0, size.width, size.height);
                        pg.setFont(font);
                        y = fontAscent;
                    }

                    //Print one line as fast as possible
                    pg.drawString(ln, 0, y);
                }
                if (pg != null)
                {
                    pg.dispose();
                }
            } catch (Exception e)
            {
                stdlog_.warn("Exception while reading file data: ", e);
            } finally
            {
                // The job is ended and the completed status is shown even when drawing threw.
                printJob.end();
                text.setText("Printing completed");
            }
        }
    }
}
