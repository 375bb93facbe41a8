package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Scroll an image.
 * <p>
 * A measure of the point to translate to isn't necessary in this level of
 * implementation. It is applied at a lower level. Therefore app classes should
 * use the methods WITHOUT specified point translation.
 * </p>
 */

public class Scroll implements ScrollController {
    /** The affine transform that will be manipulated. */
    protected AffineTransform atx = new AffineTransform();
    /** How far the image has been panned. */
    protected Point panOffset = new Point(0, 0);
    /** Rate of change between an anchor point and the dragged point. */
    private Point diff = new Point(0, 0);
    /** Mouse down at this point from which to measure when dragging. */
    private Point scrollAnchor = new Point(0, 0);
    /** The image canvas that this class manipulates. */
    protected ImageManipulator imageCanvas;

    public Scroll() {
        super();
    }

    /**
     * @param imageCanvas
     *            The imageCanvas to set.
     */
    public Scroll(ImageManipulator imageCanvas) {
        super();
        this.imageCanvas = imageCanvas;
    }

    public void setImageManipulator(ImageManipulator imageCanvas) {
        this.imageCanvas = imageCanvas;
    }

    public void setPanOffset(Point panOffset) {
        // The caller's Point is stored, not copied, so translate() later writes into that same
        // object.
        this.panOffset = panOffset;
        imageCanvas.setPanOffset(panOffset);
    }

    public Point getPanOffset() {
        return panOffset;
    }

    /**
     * Translate the image by a given amount on sucessive calls, rather than an
     * absolute increment.
     * <p>
     * Does not record the incrementing translation in the panOffset. This is
     * because the intended objective usage is over a succession of mouse drag events
     * where it is necessary to react to each differential.
     * </p>
     * @param incrx
     *            Increment in x axis.
     * @param incry
     *            Increment in y axis.
     */
    public void translateIncr(double incrx, double incry) {
        // AffineTransform.translate concatenates in the transform's own space. Under a scale of 2,
        // an increment of 5 therefore moves the image by 10 screen pixels.
        atx.translate(incrx, incry);
        imageCanvas.applyTransform(atx);
    }

    /**
     * Translate by a given absolute position. On successive calls this does not
     * translate relative to a changed position. It always moves the amount away
     * from the original centre.
     * @param diffx
     *            Total difference to translate in the x axis.
     * @param diffy
     *            Total difference to translate in the y axis.
     */
    public void translate(double diffx, double diffy) {
        // panOffset holds ints, so fractions are dropped. From 0, translate(2.7, 0) moves 2.7 but
        // stores 2, and a second translate(2.7, 0) then moves a further 0.7.
        double dx = diffx - panOffset.x;
        double dy = diffy - panOffset.y;
        panOffset.x = (int) diffx;
        panOffset.y = (int) diffy;
        translateIncr(dx, dy);
    }

    /**
     * Reset and translate.
     * <p>
     * Reset the atx to the given translation before applying it.
     * </p>
     * @param dx
     *            x amount
     * @param dy
     *            y amount
     */
    public void resetAndTranslate(int dx, int dy) {
        // Any scale in atx is discarded and replaced by a pure translation.
        atx.setToTranslation(dx, dy);
        imageCanvas.applyTransform(atx);
    }

    /**
     * Scroll to a new location from the scrollAnchor.
     * 
     * @param x
     *            x position
     * @param y
     *            y position
     */
    public void scroll(int x, int y) {
        // Drags past the left or top edge give negative coordinates and are ignored.
        if (x < 0 || y < 0) {
            return;
        }
        try {
            // change absolute points to those of the drawing space
            Point2D xy = null;
            // A transform that cannot be inverted (zero scale) throws here. The exception is
            // printed and the image does not move.
            xy = atx.inverseTransform(new Point(x, y), xy);
            // The offset is measured in drawing space. After translateIncr, the point grabbed in
            // startScroll lies under the cursor again.
            double ix = (xy.getX() - scrollAnchor.x);
            double iy = (xy.getY() - scrollAnchor.y);
            translateIncr(ix, iy);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Start the scrolling, copy the current AffineTransform.
     * @param x
     *            x position
     * @param y
     *            y position
     */
    public void startScroll(int x, int y) {
        // Starting from the canvas's current transform means that zooms made since the last drag
        // are included.
        atx = imageCanvas.getTransform();
        try {
            Point2D xy = null;
            xy = atx.inverseTransform(new Point(x, y), xy);
            // The anchor is truncated to whole drawing-space units.
            scrollAnchor = new Point((int) xy.getX(), (int) xy.getY());
            imageCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Stop scrolling by restoring the cursor.
     */
    public void stopScroll() {
        imageCanvas.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Reset zero position.
     */
    public void reset() {
        // atx and panOffset are left as they are, so the image keeps its position.
        scrollAnchor = new Point(0, 0);
        diff = new Point(0, 0);
    }

}
