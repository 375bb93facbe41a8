/*
 * Prints a string as plain text lines in a 10-point Courier font through an AWT print job,
 * reporting progress in the shared static text field. print splits the text on newlines and
 * advances a line position by the font height for each newline. It draws each text token at the
 * current position on the current page's graphics. Page graphics are fetched only when needed and
 * replaced once the position passes the last line that fits, inside margins derived from the
 * screen resolution. All state is static, so every call shares the same field, font and metrics.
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

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class Print
{
   static JTextField text = new JTextField( 40 );
   static JButton button = new JButton( "Print..." );
   static Font font =  new Font( "courier", Font.PLAIN, 10 );
   static FontMetrics fm;
   static int fontHeight;
   static int fontAscent;

 
   static void  print(JFrame f, String a)
   {
    // Metrics are taken from the default toolkit before printing; they supply the line height and
    // the first baseline.
    fm = Toolkit.getDefaultToolkit().getFontMetrics( font );
    fontHeight = fm.getHeight();
    fontAscent = fm.getAscent();

 
      text.setText( "Printing file..." );

   /* get a PrintJob */
    Properties p = new Properties();
   /* Define a4 paper */
    p.put("awt.print.paperSize", "a4");

    // Null means the user cancelled the print dialog, and nothing is printed.
    PrintJob pjob = Toolkit.getDefaultToolkit().getPrintJob(f, "Print File", p);
    System.out.println("After print job " + p);

      if (pjob == null) {
         text.setText( "Printing cancelled" );
         return;
      }
      else {
 
         int linePos;
  
         /*
          * page margin dimensions in pixels
          */
         int  pageBorderHor =  Toolkit.getDefaultToolkit().getScreenResolution();
         int  pageBorderVert = Toolkit.getDefaultToolkit().getScreenResolution();

         // Example: at 96 dots per inch the side margins become 48 and the top and bottom margins
         // stay 96, so a 600 by 800 page leaves a 504 by 608 area.
         pageBorderHor  = pageBorderHor/2;

         Dimension pageSize = new Dimension(pjob.getPageDimension());
         /*
          * adjust the page size to the user region
          */
         pageSize.width  -= 2 * pageBorderHor;
         pageSize.height -= 2 * pageBorderVert;

         try {
            Graphics pg = null;
            linePos = fontAscent;
            String token = "";
            String space = " ";
 
            int spaceWidth = fm.stringWidth(space);
            int pageBottom = pageSize.height - fontHeight;

            String read = a;

            text.setText( "Printing started" );
            // Returning delimiters makes each newline its own one-character token, so blank lines
            // still advance the position.
            StringTokenizer parts = new StringTokenizer(read, "\n", true);
            while(parts.hasMoreElements()) 
            {
               token = parts.nextToken();
               if(token.charAt(0) == '\n')
               {
                   linePos += token.length() * fontHeight;
                   continue;
               }
                  // Once the position is past pageBottom a full line no longer fits. The page is
                  // disposed, and the next drawn token gets a fresh page that starts at the first
                  // baseline.
                  if((linePos > pageBottom))
                  {
                       /* run out of space on current page */
                      System.out.println("Next page");
                       if (pg != null) 
                       {
                          pg.dispose();
                          pg = null;
                       }
                  }
                  if (pg == null) 
                  {  
                        // Each getGraphics call starts a new page. Translating by the margins and
                        // clipping keep the drawing inside the usable area.
                        pg = pjob.getGraphics();
                        pg.translate(pageBorderHor, pageBorderVert);
                        pg.clipRect(0, 0, pageSize.width, pageSize.height);

                        pg.setFont( font );
                        linePos = fontAscent;
                  }
                  pg.drawString(token, 0,
                     linePos);
            }  
                     if (pg != null) {
                pg.dispose();
            }

        } 
        catch (Exception e) {
            System.out.println("Exception while reading file data: " + e);
            e.printStackTrace();

        } 
        finally {
            /*
             * pjob.end() ends the print job and releases the resources
             * it was using.
             */
            pjob.end();
            // The status reads completed even when an exception was caught above.
            text.setText( "Printing completed" );
        }
    }
  
  
    }

}
