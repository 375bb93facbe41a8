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
 * A group of convenience methods useful during the chart processing or display.
 */
public class ChartUtils 
{


  /**
   * Returns a Image of the given component. (Useful for displaying in PDF,
   * HTML, etc.)
   * 
   * @param component a component, e.g. containing a chart.
   * @return an image of the given component.
   */
  public static Image getImageFromComponent (JComponent component)
  {
    // The component must already have a non-zero width and height; BufferedImage rejects 0 with
    // IllegalArgumentException.
    BufferedImage image = new BufferedImage(component.getWidth(),
        component.getHeight(), BufferedImage.TYPE_INT_RGB);

    Graphics g = image.getGraphics();
    // The clip matches the component bounds, so painting stays inside the image.
    g.setClip(new Rectangle(component.getSize()));
    component.paint(g);

    return image;

  }


  /**
   * Write the given component to a GIF file.
   *
   * @param gifFile GIF file to write to.
   * @param component a component, e.g. containing a chart.
   */
  public static void saveComponentToGIFFile(File gifFile, JComponent component)
      throws IOException 
  {
    // An existing file is truncated and overwritten.
    FileOutputStream fs = new FileOutputStream(gifFile);
    Image image = getImageFromComponent(component);

    // The whole GIF is built in memory, then written with a single write.
    GifMaker gifMaker = new GifMaker(fs, image);
    gifMaker.generate();
    fs.write(gifMaker.getByteArray());
    fs.flush();
    fs.close();

  }


}
