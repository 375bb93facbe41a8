package org.renvivel.ohs.core.gui.utilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 *  globally used images icons..etc
 */
 public class ImageUtils {
	//
    // --- Member data ---------------------------------------------------------
    //
	/**
	 * logger for this class.
	 */
	private static Logger stdlog_ = Logger.getLogger(ImageUtils.class);

    /**
     * gets the icon for the given filename.
     * @param name simple filename of image.
     * @return ImageIcon that represents the image in image filename.
     */
    public static Icon getIcon(final String name) {
        ImageIcon       icon;

        icon = null;

        // This loader is only logged. The lookup below goes through the system class loader.
        final ClassLoader   loader = ImageUtils.class.getClassLoader();
        // Names are resolved under the icons directory, e.g. "save.gif" becomes
        // "org/renvivel/ohs/icons/save.gif".
        final String resource = "org/renvivel/ohs/icons/"+name;

        final URL urlImage = ClassLoader.getSystemResource(resource);

       if(stdlog_.isDebugEnabled()) {
	        stdlog_.debug("class laoder: " + loader);
       	}

       // A missing resource is logged as an error and null is returned, so callers must handle a
       // null icon.
       if (urlImage  != null) {
            icon    =   new ImageIcon(urlImage);
        } else {
            stdlog_.error(" sysResource from classloader " + "\"" + resource + "\" not found");
        }  // End of if-else

        return icon;
    }

    /**
     * get icon associated with the given image name
     * @param name simple image name (gif or jpeg filename).
     * @return Icon associated with the image name.
     */
    public static Icon getIconFromClassLoader(String name) {
        return getImageIconFromClassLoader(name);
    }

    /**
     * get image icon from the given image name.
     *
     * @param name simple image filename.
     * @return ImageIcon associated with the image name.
     */
    public static ImageIcon getImageIconFromClassLoader(String name) {
        ImageIcon icon = null;

        // Unlike getIcon, the name is used as the full resource path, with no icons prefix.
        String resource = name;
        URL urlImage = ClassLoader.getSystemResource(resource);
        if (urlImage != null) {
            icon = new ImageIcon(urlImage  );
        } else {
            stdlog_.error(" sysResource from classloader " + "\"" + resource + "\" not found");
        }

        return icon;
    }  // End of method getImageIconFromClassLoader(String)
    // ----------------------------------------------------------------------------------------

    /**
     * concat the image into the Buffered image of the passed specification.
     * @param img the image to draw.
     * @param wid width of the target BuffeRedImage.
     * @param ht height of the target BufferedImage.
     * @param type the image type, see BufferedImage.TYPE...
     * @return the converted BufferedImage.
     * @see java.awt.image.BufferedImage
     */
    public static BufferedImage convertToBufferedImage(final Image img, final int wid,
           final int ht, final int type) {
       final BufferedImage bi = new BufferedImage(wid, ht, type);
       final Graphics2D g2d   = bi.createGraphics();
       // The source image is scaled to fill wid by ht.
       g2d.drawImage(img, 0, 0, wid, ht, null);

       return bi;
   }  // End of method convertToBufferedImage(Image, int, int, int)
   // ----------------------------------------------------------------------------------------

    /**
     * get the java.awt.Color equivalent for the passed java.awt.Colour value
     * (in form of a String) passed to this method.
     * 
     * @param  myColor colour name as written in the source for the java.awt.Color class
     * @return Color - java.awt.Color or null
     */
    public static Color loadColor(String myColor) {
    	Color color = null;
    	// Uppercased to match the constant names, so "red" finds Color.RED. A null name throws
    	// NullPointerException here, outside the try.
    	String colorName = myColor.toUpperCase();
    	
    	try {
	    	   Field colorField = java.awt.Color.class.getDeclaredField(colorName);
	    	   if ( null != colorField ) {
	    		   color = (Color)colorField.get(null);
	    	   }
	        }
	        catch ( Exception e ) {
	        	// An unknown name is logged, and the method returns null.
	        	stdlog_.error("Color "+myColor+" not found",e);
	        }
    	
    	return color;
    }
    // ----------------------------------------------------------------------------------------
 	
}  // End of class ImageUtils
