package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * Shows an AWT image through an affine transform (panned, zoomed, rotated by the viewer's
 * controllers); reset shows it as it is again.
 */
public class ImageCanvas2D extends JComponent implements ImageManipulator {

    private static final long serialVersionUID = 1L;

    private Image image;
    private AffineTransform atx = new AffineTransform();
    private Point panOffset = new Point(0, 0);

    public void setAWTImage(Image image) {
        this.image = image;
        reset();
    }

    public Image getAWTImage() {
        return image;
    }

    /** The size of the image (0 by 0 without one). */
    public Dimension getImageSize() {
        if (image == null) {
            return new Dimension(0, 0);
        }
        return new Dimension(image.getWidth(this), image.getHeight(this));
    }

    public AffineTransform getTransform() {
        return new AffineTransform(atx);
    }

    public void applyTransform(AffineTransform atx) {
        this.atx = new AffineTransform(atx);
        repaint();
    }

    public void setPanOffset(Point panOffset) {
        this.panOffset = panOffset;
    }

    public Point getPanOffset() {
        return panOffset;
    }

    /** Paints the image again (removing what was drawn over it, e.g. a lens). */
    public void paintImage() {
        repaint();
    }

    /** Shows the image as it is: no pan, no zoom. */
    public void reset() {
        atx = new AffineTransform();
        panOffset = new Point(0, 0);
        repaint();
    }

    public Dimension getPreferredSize() {
        Dimension size = getImageSize();
        return size.width > 0 ? size : new Dimension(200, 200);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(image, atx, this);
        }
    }
}
