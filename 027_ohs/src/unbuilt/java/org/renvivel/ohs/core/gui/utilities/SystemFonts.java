package org.renvivel.ohs.core.gui.utilities;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class SystemFonts {
    public static FontResource[] getDefaultFonts() {
        UIDefaults defaults = UIManager.getDefaults();
        Class findClass = FontUIResource.class;
        Vector fontResourceVector = new Vector();
        Enumeration e = defaults.keys();

        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            Object v = defaults.get(o);
            // Only FontUIResource values are collected; the key is cast to String. Fonts of other
            // classes in the defaults are skipped.
            if (v != null && findClass != null && findClass.isAssignableFrom(v.getClass())) {
                FontResource fntRes = new FontResource((String)o, (Font)v);
                fontResourceVector.addElement(fntRes);
            }
        }

        FontResource[] fontResource = new FontResource[fontResourceVector.size()];
        fontResourceVector.copyInto(fontResource);
        return fontResource;
    }

    // Set all fonts in the UIManager defaults to be larger by sizeIncrease
    public static void increaseUIManagerFontSize(int sizeIncrease) {
        // Get an array of FontResource objects for all defined fonts
        FontResource[] fontResource = getDefaultFonts();
        Font oldFont;
        Font font;

        for (int i=0; i<fontResource.length; i++) {
            oldFont = fontResource[i].getFont();
            // The new value is a FontUIResource, so getDefaultFonts still lists that key; e.g.
            // 12 + 2 = 14.
            font = new FontUIResource(oldFont.getName(), oldFont.getStyle(), (oldFont.getSize()+sizeIncrease));
            UIManager.put(fontResource[i].getResource(), font);
        }
    }

    // Set all fonts in the UIManager defaults to be smaller by sizeDecrease
    public static void decreaseUIManagerFontSize(int sizeDecrease) {
        FontResource[] fontResource = getDefaultFonts();
        Font oldFont;
        Font font;
        for (int i=0; i<fontResource.length; i++) {
            oldFont = fontResource[i].getFont();
            // Subtracted without a lower bound: a size of 10 with sizeDecrease 3 becomes 7.
            font = new FontUIResource(oldFont.getName(), oldFont.getStyle(), (oldFont.getSize()-sizeDecrease));
            UIManager.put(fontResource[i].getResource(), font);
        }
    }

    // Set the font name of the given UIManager font resource
    public static void setNameOfFont(String resource, String name) {
        FontResource[] fontResource = getDefaultFonts();
        Font oldFont;
        Font font;
        for (int i=0; i<fontResource.length; i++) {
            // Only the matching key changes, keeping its style and size. An unknown key changes
            // nothing.
            if (resource.equals(fontResource[i].getResource())) {
                oldFont = fontResource[i].getFont();
                font = new FontUIResource(name, oldFont.getStyle(), oldFont.getSize());
                UIManager.put(fontResource[i].getResource(), font);
            }
        }
    }
}
