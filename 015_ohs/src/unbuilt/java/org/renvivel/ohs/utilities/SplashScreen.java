package org.renvivel.ohs.utilities;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 *  A class to display the current operation while performing a long task.
 */
public class SplashScreen extends JWindow
{
    /** Creates a new instance of SplashScreen */
    public SplashScreen()
    {
        this("Loading..."); // the default message
    }

    /**
     *  Creates a new instance of SplashScreen, to be displayed with the
     *  given message.
     *
     *@param  msg  the initial message (usually "Loading...").
     */
    public SplashScreen(String msg)
    {
        // The content_ initializer runs before this constructor body, so it is non-null here even
        // though it is declared further down.
        content_.setMessage(msg);

        // Set layout
        content_.setLayout(new GridLayout(1, 2));

        setContentPane(content_);

        // Add a pair of labels
        for (int i = 1; i <= 2; i++)
        {
            // Two labels with the same icon sit side by side in the 1x2 grid; the panel's paint
            // draws the message over them.
            JLabel l = new JLabel();

            /*
             *  JLabel automaticaly decides if essage and image should be
             *  overlapped or placed next to each other. JToolTip works quite
             *  badly if icon+message is bigger that component area. We must
             *  force system to place Icon and message next to each other.
             */

            l.setIcon(ImageUtils.getIcon("splash.gif"));

            l.setHorizontalTextPosition(SwingConstants.CENTER);
            l.setVerticalTextPosition(SwingConstants.BOTTOM);
            content_.add(l);
        }

        /*
         *  The pack command causes this Window to size itself to fit the
         *  size of the subcomponents, in this case the JLabels.
         */
        pack();

        /*
         *  Center frame on screen.
         */
        Dimension contentSize = getPreferredSize();
        // Centering uses the size computed by pack(); a window larger than the screen gets
        // negative coordinates.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int posx = (screenSize.width - contentSize.width) / 2;
        int posy = (screenSize.height - contentSize.height) / 2;
        setLocation(posx, posy);
    }

    /**
     *  Sets a new message for the "Loading..." box.
     *
     *@param  msg  the new message.
     */
    public void setMessage(String msg)
    {
        content_.setMessage(msg);
    }

    /**
     *  Returns the text message displayed in the "Loading..." box.
     *
     *@return    the current message
     */
    public String getMessage()
    {
        return content_.getMessage();
    }

    /**
     *  The content of this frame (including the "Loading..." box)
     */
    private SplashPanel content_ = new SplashPanel();

    /**
     *  private class that does all the graphics stuff
     */
    private static class SplashPanel extends JPanel
    {
        /**
         *  The message to be displayed.
         */
        private String message_ = "Loading...";

        /**
         *  Does the message need to be positioned again?
         */
        private boolean messageChanged_ = true;

        /**
         *  Message position
         */
        private int x_;
        private int y_;

        /**
         *  Sets a new message for the "Loading..." box.
         */
        public void setMessage(String msg)
        {
            // A repaint is requested here; the new text is positioned and shown on the next
            // paint.
            message_ = msg;
            messageChanged_ = true;
            repaint();
        }

        /**
         *  Returns the text message displayed in the "Loading..." box.
         *
         *@return    the current message
         */
        public String getMessage()
        {
            return message_;
        }

        /**
         *  Positions the message.
         *
         */
        private void positionMessage(Graphics g)
        {
            // Positioning is done lazily in paint because font metrics need a Graphics; clearing
            // the flag lets later repaints reuse x_ and y_.
            messageChanged_ = false;

            // place the message near the middle of the panel

            Dimension thisSize = this.getSize();

            FontMetrics fm = g.getFontMetrics();
            int stringWidth = fm.stringWidth(message_);
            int stringHeight = fm.getHeight();

            // center the message, but never at negative coordinates
            x_ = (thisSize.width - stringWidth) / 2;
            // drawString takes y_ as the text baseline.
            y_ = (thisSize.height - stringHeight) / 2;

            if (x_ < 0)
            {
                x_ = 0;
            }

            if (y_ < 0)
            {
                y_ = 0;
            }
        }

        /**
         *  Paints this Panel. Paints the components first, then
         *  positions and displays the message.
         */
        public void paint(Graphics g)
        {
            // Children are painted first, so the message ends up drawn on top of the labels.
            super.paint(g);

            // A null message draws nothing.
            if (message_ != null)
            {
                if (messageChanged_)
                {
                    positionMessage(g);
                }

                g.drawString(message_, x_, y_);
            }
        }
    }

    /**
     *  Show the standalone splash screen. The first command line argument
     *  is the message to be displayed.
     *
     *@param  args  command line arguments.
     */
    public static void main(String args[])
    {
        // Needs at least one argument; with none, args[0] throws ArrayIndexOutOfBoundsException.
        new SplashScreen(args[0]).setVisible(true);
    }
}
