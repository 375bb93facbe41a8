/*
 * Saves a plain blue JPanel through ChartUtils, then reads the GIF back with ImageIO. It checks
 * that the image has the panel's size and colour.
 */
package org.renvivel.ohs.phase2.visiplot;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The visibility plot is saved as a GIF of what its component paints, at the component's size.
 */
public class ChartUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void componentIsSavedAsAGifOfWhatItPaints() throws Exception {
        JPanel panel = new JPanel();
        panel.setBackground(Color.BLUE);
        // With no frame, setSize alone fixes the 40 by 30 size that the saved image must have.
        panel.setSize(40, 30);
        File gif = tmp.newFile("plot.gif");

        ChartUtils.saveComponentToGIFFile(gif, panel);

        BufferedImage read = ImageIO.read(gif);
        assertEquals(40, read.getWidth());
        assertEquals(30, read.getHeight());
        // The centre pixel at (20, 15) must be exactly the blue background colour.
        assertEquals(Color.BLUE.getRGB(), read.getRGB(20, 15));
    }
}
