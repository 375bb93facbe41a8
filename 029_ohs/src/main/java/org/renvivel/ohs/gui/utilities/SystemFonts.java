package org.renvivel.ohs.gui.utilities;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * This class is resposible for changing the default fonts in the UIManager.
 */

public class SystemFonts {
    /**
     * Return a list of Font class resources currently in the
     * UIManager's defaults, i.e. every key whose value is a
     * javax.swing.plaf.FontUIResource.
     *
     * @return a list of the UIDefaults Font resources
     */
    public static FontResource[] getDefaultFonts() {
        UIDefaults defaults = UIManager.getDefaults();
        Class acls[] = { FontUIResource.class };
        Vector vector = new Vector();
        Enumeration enumeration = defaults.keys();
        do {
            if (!enumeration.hasMoreElements())
                break;
            Object obj = enumeration.nextElement();
            Object obj1 = defaults.get(obj);
            // Only values that are FontUIResource or a subclass are listed; a plain Font stored
            // under a key is skipped.
            if (obj1 != null && acls[0] != null && acls[0].isAssignableFrom(obj1.getClass()))
                vector.addElement(new FontResource((String)obj, (Font)obj1));
        } while (true);
        FontResource afontresource[] = new FontResource[vector.size()];
        vector.copyInto(afontresource);
        return afontresource;
    }

    public static void increaseUIManagerFontSize(int increment) {
        FontResource afontresource[] = getDefaultFonts();
        int i1 = 0;
        while (i1 < afontresource.length) {
            Font font = afontresource[i1].getFont();
            // The replacement is a FontUIResource with the same name and style, so a later call
            // still lists it; e.g. size 12 with increment 2 gives 14.
            Font font1 = new FontUIResource(font.getName(), font.getStyle(), font.getSize() + increment);
            UIManager.put(afontresource[i1].getResource(), font1);
            i1++;
        }
    }

    public static void decreaseUIManagerFontSize(int decrement) {
        FontResource afontresource[] = getDefaultFonts();
        int i1 = 0;
        while (i1 < afontresource.length) {
            Font font = afontresource[i1].getFont();
            Font font1 = new FontUIResource(font.getName(), font.getStyle(), font.getSize() - decrement);
            UIManager.put(afontresource[i1].getResource(), font1);
	    i1++;
        }
    }

    /**
     * Replaces the family of the font stored under the given key, keeping its style and size; an
     * unknown key changes nothing.
     */
    public static void setNameOfFont(String string, String fontName) {
        FontResource afontresource[] = getDefaultFonts();
        int j = 0;
        do {
	  if (j >= afontresource.length)
		break;
            if (string.equals(afontresource[j].getResource())) {
                Font font = afontresource[j].getFont();
	        Font font2 = new FontUIResource(fontName, font.getStyle(), font.getSize());
	        UIManager.put(afontresource[j].getResource(), font2);
	    }
	    j++;
        } while (true);
    }
}
