package org.renvivel.ohs.core.gui.utilities;

import java.awt.Font;

/**
 * Pairs a UIDefaults key with the font stored under that key, as collected by
 * SystemFonts.getDefaultFonts. Both values are fixed at construction.
 */
public class FontResource {

    //
    // --- Member data ---------------------------------------------------------
    //
    private String          resourceString_;
    private Font            font_;


    /**
     * Creates a new <code>FontResource</code> object.
     */
    public FontResource(String resourceString, Font font) {
    	resourceString_ = resourceString;
    	font_           = font;
    }  // End of constructor
    // ----------------------------------------------------------------------------------------

    /**
     *
     * @return String
     */
    public String getResource() {
    	return resourceString_;
    }  // End of method getResource()
    // ----------------------------------------------------------------------------------------

    /**
     * 
     * @return Font
     */
    public Font getFont() {
    	return font_;
    }  // End of method getFont()
    // ----------------------------------------------------------------------------------------
    
}  // End of class FontResource
