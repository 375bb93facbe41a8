package org.renvivel.ohs.gui.widgets;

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

/**
 * Utility class to print strings.
 */
public class Print 
{
    static JTextField text       = new JTextField(40);
    static JButton    button     = new JButton("Print...");

    /**
     * Font to print
     */
    static Font font       = new Font("courier", Font.PLAIN, 10);

    /**
     * Font metrics
     */
    static FontMetrics     fm;

    /**
     * Font height
     */
    static int             fontHeight;

    /**
     * Font ascent
     */
    static int             fontAscent;

    /**
     * Print the actual input
     */
    public static void print(JFrame f, String input)
    {
        // Font metrics come from the screen toolkit, not the printer graphics.
        fm          = Toolkit.getDefaultToolkit().getFontMetrics(font);
        fontHeight  = fm.getHeight();
        fontAscent  = fm.getAscent();
        text.setText("Printing file...");
        Properties props = new Properties();
        props.put("awt.print.paperSize", "a4");
        PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(f, 
                                                               "Print File", 
                                                               props);

        System.out.println("After print job " + props);

        if (job == null) 
        {
            text.setText("Printing cancelled");
            return;
        }

        // Set one-inch margins at top and bottom, half-inch margins at left and right
        int res      = Toolkit.getDefaultToolkit().getScreenResolution();
        // Margins in screen pixels: one inch top and bottom, half an inch left and right; at 96
        // dpi that is 96 and 48.
        int topM     = res; 
        int leftM    = res/2;
        Dimension pd = new Dimension(job.getPageDimension());

        // Multiply by 2 because there is margin on right and left side
        pd.width -= 2 * leftM; 

        // Multiply by 2 because there is margin on top and bottom side
        pd.height -= 2 * topM; 

        try
        {
            Graphics pg = null;
            int y = fontAscent;
            // Leaves room for one more line below the last baseline.
            int pageHeight = pd.height - fontHeight;
            int spaceWidth = fm.stringWidth(" ");
            text.setText("Printing started");

            // Split the string contents and tokenize
            StringTokenizer st = new StringTokenizer(input,"\n", true);

            // Walk the tokenizer and print pages
            while(st.hasMoreElements()) 
            {
                String tok = st.nextToken();

                if (tok.charAt(0) == '\n') 
                {
                    // Each newline moves down by the full font height.
                    y += tok.length() * fontHeight;
                }
                else  
                {
                    // A leading newline before any text can push y past the page height while pg
                    // is still null, so dispose then fails and the catch ends printing.
                    if (y > pageHeight) 
                    {
                        System.out.println("Next page");
                        pg.dispose();
                        pg = null;
                    }

                    if (pg == null) 
                    {
                        // Each call to getGraphics starts a new page.
                        pg = job.getGraphics();
                        pg.translate(leftM, topM);
                        pg.clipRect(0, 0, pd.width, pd.height);
                        pg.setFont(font);
                        y = fontAscent;
                    }

                    pg.drawString(tok, 0, y);
                }
            }

            if (pg != null) 
            {
                pg.dispose();
                pg = null;
            }
        }
        catch(Exception e)
        {
            System.out.println("Exception while reading file data: " + e);
            e.printStackTrace();
        }
        finally
        {
            // The job is ended even after an exception so the spooled pages are sent.
            job.end();
            text.setText("Printing completed");
        }
    }
}
