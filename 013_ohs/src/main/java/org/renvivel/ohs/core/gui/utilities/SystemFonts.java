/*
 * Collects each UIDefaults entry whose value is a FontUIResource into FontResource pairs of key
 * and font. The public setters build new fonts from that list and write them back with
 * UIManager.put. Each setter calls getDefaultFonts afresh, so it starts from whatever earlier
 * calls left in the defaults.
 */
package org.renvivel.ohs.core.gui.utilities;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * This class extracts the current font information from UIDefaults
 * and makes the information available in a convenient and compact form.
 */
public class SystemFonts
{
    public static FontResource[] getDefaultFonts()
    {
        UIDefaults defaults = UIManager.getDefaults();
        Class findClass = FontUIResource.class;

        Vector fontResourceVector = new Vector();
        Enumeration e = defaults.keys();

        while(e.hasMoreElements())
        {
            Object key = e.nextElement();
            Object value = defaults.get(key);

            if(value != null)
            {
                // Only FontUIResource instances and their subclasses pass, so a plain Font stored
                // in the defaults is never listed and never changed by the setters.
                if((findClass != null) && (findClass.isAssignableFrom(value.getClass())))
                {
                    // The key is cast to String, so every font entry found here must be stored
                    // under a String key.
                    FontResource fntRes = new FontResource((String)key, (Font)value);
                    fontResourceVector.addElement(fntRes);
                }
            }
        }

        // The array is sized to the matches, so with no font entries the result is empty and the
        // setters loop zero times.
        FontResource[] fontResource = new FontResource[fontResourceVector.size()];
        fontResourceVector.copyInto(fontResource);
        return fontResource;
    }

    /**
     * Each font is replaced by a FontUIResource of the same name and style, sized up by
     * sizeIncrease, so a later call still finds keys that were already changed.
     */
    public static void increaseUIManagerFontSize(int sizeIncrease)
    {
        FontResource[] fontResource = getDefaultFonts();

        for(int i = 0; i < fontResource.length; i++)
        {
            Font oldFont = fontResource[i].getFont();
            Font font = new FontUIResource(oldFont.getName(), oldFont.getStyle(), oldFont.getSize() +
                sizeIncrease);

            UIManager.put(fontResource[i].getResource(), font);
        }
    }

    public static void decreaseUIManagerFontSize(int sizeDecrease)
    {
        FontResource[] fontResource = getDefaultFonts();

        for(int i = 0; i < fontResource.length; i++)
        {
            Font oldFont = fontResource[i].getFont();
            // Example: a 12-point font with sizeDecrease 3 becomes 9 points; no lower limit is
            // checked.
            Font font = new FontUIResource(oldFont.getName(), oldFont.getStyle(), oldFont.getSize() -
                sizeDecrease);

            UIManager.put(fontResource[i].getResource(), font);
        }
    }

    public static void setNameOfFont(String resource, String name)
    {
        FontResource[] fontResource = getDefaultFonts();

        for(int i = 0; i < fontResource.length; i++)
        {
            // Only an entry whose key equals resource exactly is renamed, keeping its style and
            // size; a key that matches nothing changes nothing.
            if(resource.equals(fontResource[i].getResource()))
            {
                Font oldFont = fontResource[i].getFont();
                Font font = new FontUIResource(name, oldFont.getStyle(), oldFont.getSize());

                UIManager.put(fontResource[i].getResource(), font);
            }
        }
    }


}
