package org.renvivel.ohs.core.gui.utilities;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * A set of shared utility methods for use with the image handling packages.
 */
public class ImageUtils
{
    private static Logger stdlog_ = Logger.getLogger(ImageUtils.class);

    /**
     * Returns an <code>ImageIcon</code>, or <code>null</code> if the path was
     * invalid.
     * Return an ImageIcon, with image loaded from the location identified by
     * <code>str</code>.
     *
     * @return A valid Swing image icon, or <code>null</code> if the resource
     * cannot be found.
     */
    public static Icon getIcon(String str)
    {
        ImageIcon icon = null;

        ClassLoader cl = ImageUtils.class.getClassLoader();
        String resource = "org/renvivel/ohs/icons/" + str;
        // Resolved through the system class loader. The file must be on the application class path
        // under org/renvivel/ohs/icons/, and str is a path relative to that folder.
        URL urlImage = ClassLoader.getSystemResource(resource);

        if(urlImage != null)
        {
            icon = new ImageIcon(urlImage);
        }
        else
        {
            // A missing resource is only logged; null is returned, so callers must handle null.
            stdlog_.error(" sysResource from classloader \"" + resource + "\" not found");
        }

        return icon;
    }

    /**
     * Make a bufferedImage from an itally manipulated image.
     *
     * @param    img       The java.awt.Image to be converted to a java.awt.image.BufferedImage
     *
     * @param    wid       The width required for the java.awt.image.BufferedImage to be
     *                     constructed.
     *
     * @param    ht        The height required for the java.awt.image.BufferedImage to be
     *                     constructed.
     *
     * @param    type      The image type required for the java.awt.image.BufferedImage to be
     *                     constructed e.g. BufferedImage.TYPE_USHORT_GRAY
     *
     * @return   A java.awt.image.BufferedImage constructed image.
     *
     * @see      BufferedImage
     */
    public static BufferedImage convertToBufferedImage(Image img, int wid, int ht, int type)
    {
        // wid and ht must be positive, or the BufferedImage constructor throws
        // IllegalArgumentException.
        BufferedImage bi = new BufferedImage(wid, ht, type);

        Graphics2D g2d = bi.createGraphics();

        // The image is scaled to wid x ht. With a null observer, an image that is not fully loaded
        // may be drawn only in part, or not at all.
        g2d.drawImage(img, 0, 0, wid, ht, null);

        return bi;
    }
}
