package org.renvivel.ohs.utilities;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Category;

/**
 * ImageUtils.java implements useful methods that works on 
 * Images
 *
 */

public class ImageUtils {

  private static Category stdlog_ = 
    Category.getInstance(ImageUtils.class);

  /**
   * Get the named icon used in the application.
   *
   * @param iconName The name of the icon file.
   * @return     ImageIcon read from the file, or null if it was not found.
   */
  public static Icon getIcon(String iconName) {

    ClassLoader loader = ImageUtils.class.getClassLoader();
    final String iconURIPrefix    = "org/renvivel/ohs/icons/";
    ImageIcon icon = null;

    String sysResName = iconURIPrefix + iconName;

    // read the file
    URL sysResource = loader.getSystemResource(sysResName);
    if (sysResource != null) {
      icon = new ImageIcon(sysResource);
    } else {
      stdlog_.error(" sysResource from classloader \""+sysResName+"\" not found");
    }
  
    // Null when the resource is missing, after logging an error, so callers must check before use.
    return icon;
  }
  
  
  
  /**
   * Converts an <CODE>Image</CODE> object into a <CODE>BufferedImage</CODE> object.
   * @param img        the <CODE>Image</CODE> object.
   * @param width      the width of the converted image
   * @param height     the height of the converted image
   * @param imageType  the image type, as defined in BufferedImage class 
   *
   * @return  the  <CODE>BufferedImage</CODE> object.
   */
  public static BufferedImage convertToBufferedImage(Image img, int width, int height, int imageType){

    // Create a buffered image of the requested size and type
    BufferedImage bufferedImage = new BufferedImage(width, 
	                                            height, 
						    imageType);
						 
    // Get a graphics context to draw onto the buffered image
    Graphics2D bufImgGraphics = bufferedImage.createGraphics();
    
    // Draw the source image, scaled, into the buffered image's graphics context
    bufImgGraphics.drawImage(img,0, 0, width, height,null);

    // The whole source is stretched to width x height. With a null observer, drawing does not
    // wait, so an image that has not finished loading may be drawn only partly.
    return bufferedImage;
  }  
  
}
