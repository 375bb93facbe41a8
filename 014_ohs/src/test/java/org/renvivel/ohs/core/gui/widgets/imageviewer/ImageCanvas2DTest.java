/*
 * Paints ImageCanvas2D into an off-screen image and reads single pixels. It checks where, and at
 * what size, each display mode draws a 50 by 50 red square on a 200 by 100 canvas, and that
 * clearing removes the square.
 */
package org.renvivel.ohs.core.gui.widgets.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageCanvas2DTest {

    private static int shownAt(ImageCanvas2D canvas, int x, int y) {
        // The screen image has the canvas's own size, so any canvas coordinate can be read.
        BufferedImage screen = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = screen.createGraphics();
        canvas.paint(g);
        g.dispose();
        // The mask drops the alpha byte, so red compares as 0xff0000 and black as 0.
        return screen.getRGB(x, y) & 0xffffff;
    }

    private static ImageCanvas2D canvasWithRedSquare() {
        BufferedImage red = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 50, 50);
        g.dispose();
        ImageCanvas2D canvas = new ImageCanvas2D();
        canvas.setSize(200, 100);
        canvas.setBufferedImage(red);
        return canvas;
    }

    @Test
    public void displayModesSizeTheImageToTheCanvas() {
        ImageCanvas2D canvas = canvasWithRedSquare();
        // as it is: 50 by 50
        assertEquals(0xff0000, shownAt(canvas, 40, 40));
        // Outside the unscaled square the pixel must stay black.
        assertEquals(0, shownAt(canvas, 60, 60));
        // scaled keeping its aspect ratio: 100 by 100
        canvas.setDisplayMode(DisplayMode.SCALED);
        assertEquals(0xff0000, shownAt(canvas, 90, 90));
        // Scaled to the canvas height of 100, the square ends at x 100, so x 150 stays black.
        assertEquals(0, shownAt(canvas, 150, 50));
        // stretched to the canvas: 200 by 100
        canvas.setDisplayMode(DisplayMode.TO_FIT);
        assertEquals(0xff0000, shownAt(canvas, 150, 50));
    }

    @Test
    public void clearingDropsTheImage() {
        ImageCanvas2D canvas = canvasWithRedSquare();
        canvas.clearImageCanvas();
        assertNull(canvas.getDisplayedImage());
        assertEquals(0, shownAt(canvas, 10, 10));
    }
}
