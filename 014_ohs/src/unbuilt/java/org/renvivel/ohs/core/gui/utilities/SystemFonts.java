package org.renvivel.ohs.core.gui.utilities;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * System fonts
 */
public class SystemFonts 
{
	
	
	/**
	 * collects all font resources of the UIManager defaults.
	 */
	public static FontResource[] getDefaultFonts() {
		UIDefaults defaults = UIManager.getDefaults();
		Class<FontUIResource> findClass =FontUIResource.class;
			
		Object key;
		Object value;
		FontResource fntRes;
		Enumeration<?> e;
		Vector<FontResource> fontResourceVector=new Vector<FontResource>();
		FontResource[] fontResource;
		
		e = defaults.keys();
		while (e.hasMoreElements()) {
		    key = e.nextElement();
		    value = defaults.get(key);
		    
		    // Only entries whose value is a FontUIResource or a subclass are collected. Keys are
		    // cast to String, so a font under a non-String key throws ClassCastException.
		    if(value != null  && findClass != null &&
		       findClass.isAssignableFrom(value.getClass()) ) {
		        
				fntRes=new FontResource((String)key,(Font)value); 
                fontResourceVector.addElement(fntRes);
		    }
		    
		}
		
		fontResource=new FontResource[fontResourceVector.size()];
		fontResourceVector.copyInto(fontResource);
		
		return fontResource;
	}
	
	/**
	 * increases the size of all UIManager default fonts.
	 */
	public static void increaseUIManagerFontSize(int sizeIncrease) {
		FontResource[] fontResource = getDefaultFonts();
		Font            oldFont;
		Font            font;
		
		for (int i = 0; i < fontResource.length; i++) {
		    oldFont = fontResource[i].getFont();
		    // Example: a 12-point font with sizeIncrease 2 becomes 14 points. The replacement is a
		    // FontUIResource, so later scans still collect it.
		    font    = new FontUIResource(oldFont.getName(), oldFont.getStyle(), oldFont.getSize()+sizeIncrease);
			UIManager.put(fontResource[i].getResource(), font);
		}
	
	}
	
	/**
	 * decreases the size of all UIManager default fonts.
	 */
	public static void decreaseUIManagerFontSize(int sizeDecrease) {
		FontResource[] fontResource = getDefaultFonts();
		Font            oldFont;
		Font            font;
		
		for (int i = 0; i < fontResource.length; i++) {
			oldFont = fontResource[i].getFont();
		    // There is no lower bound. A decrease equal to or larger than the current size gives a
		    // zero or negative size.
		    font    = new FontUIResource(oldFont.getName(), oldFont.getStyle(), oldFont.getSize()-sizeDecrease);
			UIManager.put(fontResource[i].getResource(), font);
		}
	
	}
	
	/**
	 * sets the font name of the given UIManager font resource.
	 */
	public static void setNameOfFont(String resource,String name) {
		FontResource[] fontResource = getDefaultFonts();
		Font            oldFont;
		Font            font;
		
		for (int i = 0; i < fontResource.length; i++) {
		    // Only the key equal to resource changes. An unknown key does nothing, and a null
		    // resource throws NullPointerException.
		    if(resource.equals(fontResource[i].getResource())) {
				oldFont = fontResource[i].getFont();
				font    = new FontUIResource(name, oldFont.getStyle(), oldFont.getSize());
				UIManager.put(fontResource[i].getResource(), font);
			}
		}
	
	}
	
	
}
