/*
 * Sets the application-wide Swing look and feel to either the platform's native one or the
 * cross-platform one.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import javax.swing.UIManager;

public class PLAF
{

    public PLAF()
    {
    }

    public static void setNativeLookAndFeel(boolean native_)
    {
        try
        {
            String laf;
            if(native_)
                laf = UIManager.getSystemLookAndFeelClassName();
            else
                laf = UIManager.getCrossPlatformLookAndFeelClassName();
            UIManager.setLookAndFeel(laf);
        }
        catch(Exception e)
        {
            // Any failure while loading or installing it only prints this note, and the method
            // returns normally.
            System.out.println("Error loading Look and Feel");
        }
    }
}
