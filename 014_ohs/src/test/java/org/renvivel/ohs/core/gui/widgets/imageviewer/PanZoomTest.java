/*
 * Checks the transform that Zoom and Scroll give ImageCanvas2D by mapping image points through
 * getTransform.
 */
package org.renvivel.ohs.core.gui.widgets.imageviewer;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Zooming keeps the point zoomed about in place; panning moves the image by the drag.
 */
public class PanZoomTest {

    private static Point2D shown(ImageCanvas2D canvas, double x, double y) {
        return canvas.getTransform().transform(new Point2D.Double(x, y), null);
    }

    @Test
    public void zoomKeepsItsPointAndPanFollowsTheDrag() {
        ImageCanvas2D canvas = new ImageCanvas2D();
        canvas.setAWTImage(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB));
        // Zooming by 2 about (10, 20) keeps that point fixed, while (11, 20), one unit to its
        // right, moves to two units right, (12, 20).
        new Zoom(canvas).paintImage(10, 20, 2.0);
        assertEquals(new Point2D.Double(10, 20), shown(canvas, 10, 20));
        assertEquals(new Point2D.Double(12, 20), shown(canvas, 11, 20));

        Scroll scroll = new Scroll(canvas);
        scroll.startScroll(50, 50);
        // The drag from (50, 50) to (60, 45) shifts the image by (10, -5), carrying (10, 20) to
        // (20, 15).
        scroll.scroll(60, 45);
        scroll.stopScroll();
        assertEquals(new Point2D.Double(20, 15), shown(canvas, 10, 20));

        // reset restores the identity mapping.
        canvas.reset();
        assertEquals(new Point2D.Double(10, 20), shown(canvas, 10, 20));
    }
}
