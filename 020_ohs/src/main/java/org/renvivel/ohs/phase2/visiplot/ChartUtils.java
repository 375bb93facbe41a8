package org.renvivel.ohs.phase2.visiplot;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * save a Swing component by using GifMaker
 */
public class ChartUtils {
    /**
     * compose an image using the graphic object of the source component
     * @param src the component to paint
     * @return the image the component was painted into
     */
    
    public static Image getImageFromComponent(JComponent src) {
        // The image takes the component's current size, so a component that has never been laid
        // out has zero width or height and the constructor throws.
        BufferedImage rc = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics graphic = rc.getGraphics();
        graphic.setClip(new Rectangle(src.getSize()));
        // Painting goes straight into the offscreen image, so the component need not be visible on
        // screen.
        src.paint(graphic);
        return rc;
    }
    
    /**
     * Make a GIF image of the component and save it to a file
     * @throws IOException 
     * 
     */
    public static void saveComponentToGIFFile(File gifPath, JComponent src) throws IOException {
        // The file is opened before the image is built, so a failure in painting or encoding
        // leaves an empty or partial file and the stream is not closed.
        FileOutputStream fos = new FileOutputStream(gifPath);
        Image img = getImageFromComponent(src);
        GifMaker gm = new GifMaker(fos, img);
        gm.generate();
        byte[] output = gm.getByteArray();
        fos.write(output);
        fos.flush();
        fos.close();
    }
}
