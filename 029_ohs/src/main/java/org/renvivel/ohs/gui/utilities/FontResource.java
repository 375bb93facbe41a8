package org.renvivel.ohs.gui.utilities;

import java.awt.Font;

/**
 * This class pairs a Font with the resource key under which that Font is stored.
 */
public class FontResource {
    /**
     * The key in the UIManager defaults; putting a new font under it replaces this one.
     */
    private String resourceString_;
    private Font  font_;

    public String getResource () {
        return resourceString_;
    }

    public Font getFont () {
        return font_;
    }

    public FontResource (String string, Font font) {
        resourceString_ = string;
        font_           = font;
    }

}
