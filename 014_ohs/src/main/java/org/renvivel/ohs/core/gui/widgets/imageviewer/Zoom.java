/*
 * Builds a zoom transform about a point and stacks it on the manipulator's current one.
 */
package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.geom.AffineTransform;

/**
 * Zooms the image of an ImageManipulator about a point by changing its transform.
 */
public class Zoom implements ZoomController {

    protected ImageManipulator imageCanvas;

    public Zoom(ImageManipulator imageCanvas) {
        this.imageCanvas = imageCanvas;
    }

    public void paintImage(int x, int y, double zoomFactor) {
        // The result is T(x,y)·S(f)·T(-x,-y)·old, so (x, y) stays put: factor 2 at (100, 50) sends
        // (110, 50) to (120, 50), and repeated calls multiply.
        AffineTransform atx = AffineTransform.getTranslateInstance(x, y);
        atx.scale(zoomFactor, zoomFactor);
        atx.translate(-x, -y);
        atx.concatenate(imageCanvas.getTransform());
        imageCanvas.applyTransform(atx);
    }
}
