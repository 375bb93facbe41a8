/*
 * Checks an image canvas by drawing a red and blue image of 2 by 1 pixels onto a small canvas in
 * original-size mode, then reading pixels back from the image it displays. Each test builds its
 * own canvas and sets its bounds and display mode before handing over the image. After each flip
 * or invert change, the test paints again before checking. Further tests cover printing at a set
 * size and the property-change event fired when the image is replaced.
 */
package org.renvivel.ohs.core.gui.widgets.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The image canvas shows an image in its original size, mirrored as the flip mode says, or as
 * a negative.
 */
public class ImageCanvasTest {

    @Test
    public void anImageIsShownFlippedOrInverted() {
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, Color.red.getRGB());
        image.setRGB(1, 0, Color.blue.getRGB());

        ImageCanvas canvas = new ImageCanvas();
        // No paintImage call follows setAWTImage, so the first asserts rely on setting the image
        // producing the displayed image by itself.
        canvas.setBounds(0, 0, 4, 2);
        canvas.setDisplayMode(DisplayMode.ORIG_SIZE);
        canvas.setAWTImage(image);
        assertEquals(Color.red.getRGB(), canvas.getDisplayedImage().getRGB(0, 0));
        assertEquals(Color.blue.getRGB(), canvas.getDisplayedImage().getRGB(1, 0));

        canvas.setFlipMode(FlipMode.LEFT_RIGHT);
        // The new flip mode only shows after paintImage, so each setter below is followed by a
        // repaint.
        canvas.paintImage();
        assertEquals(Color.blue.getRGB(), canvas.getDisplayedImage().getRGB(0, 0));
        assertEquals(Color.red.getRGB(), canvas.getDisplayedImage().getRGB(1, 0));

        // The left-right flip stays set, so inversion applies to the flipped order, with blue at x
        // 0.
        canvas.setInvert(true);
        canvas.paintImage();
        assertEquals(new Color(255, 255, 0).getRGB(), canvas.getDisplayedImage().getRGB(0, 0)); // blue's negative
        // Inversion flips every RGB channel: red (255,0,0) becomes (0,255,255), which is cyan.
        assertEquals(Color.cyan.getRGB(), canvas.getDisplayedImage().getRGB(1, 0));
    }

    @Test
    public void aBufferedImageIsShownToo() {
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, Color.red.getRGB());
        image.setRGB(1, 0, Color.blue.getRGB());

        ImageCanvas canvas = new ImageCanvas();
        canvas.setBounds(0, 0, 4, 2);
        canvas.setDisplayMode(DisplayMode.ORIG_SIZE);
        canvas.setBufferedImage(image);
        assertEquals(Color.red.getRGB(), canvas.getDisplayedImage().getRGB(0, 0));
        assertEquals(Color.blue.getRGB(), canvas.getDisplayedImage().getRGB(1, 0));
    }

    @Test
    public void printingUsesTheSetPrintSize() {
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, Color.red.getRGB());
        image.setRGB(1, 0, Color.blue.getRGB());
        ImageCanvas canvas = new ImageCanvas();
        canvas.setBounds(0, 0, 4, 2);
        canvas.setDisplayMode(DisplayMode.ORIG_SIZE);
        canvas.setBufferedImage(image);

        BufferedImage page = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 10, 10);
        // The print size of 8 by 4 is four times the image in each direction. Pixel (7,3) is the
        // last one of that area, so non-white there shows the image was scaled to the print size
        // and not drawn at 2 by 1.
        canvas.setPrintSize(new Dimension(8, 4));
        canvas.printImage(g);
        g.dispose();

        assertTrue(page.getRGB(7, 3) != Color.white.getRGB());
    }

    @Test
    public void listenersGetThePreviousImageAsOldValue() {
        BufferedImage first = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        BufferedImage second = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        ImageCanvas canvas = new ImageCanvas();
        canvas.setBounds(0, 0, 4, 2);
        canvas.setAWTImage(first);
        final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        // The listener is added after the first image is set, so only the second set is recorded.
        canvas.addPropertyChangeListener("awtImage", events::add);
        canvas.setAWTImage(second);
        assertEquals(1, events.size());
        assertSame(first, events.get(0).getOldValue());
        assertSame(second, events.get(0).getNewValue());
    }
}
