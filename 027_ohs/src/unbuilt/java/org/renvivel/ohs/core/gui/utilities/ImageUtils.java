/*
 * Static helpers for images. getIcon loads an ImageIcon from the icons resource path, or logs an
 * error and returns null when the resource is absent. convertToBufferedImage draws any Image,
 * scaled, into a new BufferedImage of the requested size and type.
 */
package org.renvivel.ohs.core.gui.utilities;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Class for utility static methods which convert and handle Images.
 */
public class ImageUtils {

    private static Logger stdlog_ = Logger.getLogger(ImageUtils.class);

    /**
     * Gets the image labelled by the name in the org.renvivel.ohs.icons package
     */
    public static Icon getIcon(String name) {
        ImageIcon icon = null;
        ClassLoader gpl = ImageUtils.class.getClassLoader();
        String resource = "org/renvivel/ohs/icons/"+name;
        // Resolved through the system class loader against its classpath roots, so the path
        // carries no leading slash.
        URL urlImage = ClassLoader.getSystemResource(resource);
        if (urlImage != null) {
            icon = new ImageIcon(urlImage);
        } else {
            stdlog_.error(" sysResource from classloader \""+resource+"\" not found");
        }
        return icon;
    }
   
    public static BufferedImage convertToBufferedImage(Image img, int wid, int ht, int type){
        BufferedImage bi = new BufferedImage(wid, ht, type);
        Graphics2D g2d = bi.createGraphics();
        // Passing width and height scales the image to fill the buffer; with a null observer, an
        // image still loading is drawn only as far as it is available.
        g2d.drawImage(img, 0, 0, wid, ht, null);
        return bi;
    }

}
