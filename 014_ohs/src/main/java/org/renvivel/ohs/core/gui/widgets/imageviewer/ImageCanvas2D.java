/*
 * Holds one AWT image and paints it through an affine transform. Zoom and lens code read that
 * transform with getTransform and replace it with applyTransform, and each change repaints. When
 * painting, paintComponent adds a display-mode scale worked out from the current canvas and image
 * sizes, so resizing the canvas rescales the image without touching the stored transform. Setting
 * or clearing the image resets the transform to identity and the pan offset to the origin.
 * Printing reuses paintComponent, so the page shows what the screen shows.
 */
package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JComponent;

/**
 * Shows an AWT image through an affine transform (panned, zoomed, rotated by the viewer's
 * controllers); reset shows it as it is again.
 */
public class ImageCanvas2D extends JComponent implements ImageManipulator {

    private static final long serialVersionUID = 1L;

    /**
     * Null means nothing is painted or printed, and the size is reported as 0 by 0.
     */
    private Image image;
    /**
     * Copied on the way in and on the way out, so a caller changing a transform it got or gave has
     * no effect until that transform is applied again.
     */
    private AffineTransform atx = new AffineTransform();
    /**
     * Stored as given and returned as the same object; reset assigns a new point instead of
     * zeroing the old one, so a caller's point is never changed here.
     */
    private Point panOffset = new Point(0, 0);
    private int displayMode = DisplayMode.ORIG_SIZE;

    public void setAWTImage(Image image) {
        this.image = image;
        // Without this reset, a new image would inherit the zoom and pan of the previous one.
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
        // With this canvas as observer, AWT reports -1 for a dimension not yet known and calls the
        // canvas back once the image loads, which repaints it.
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

    /** Shows a buffered image (as setAWTImage). */
    public void setBufferedImage(BufferedImage image) {
        setAWTImage(image);
    }

    /** The image shown, as a buffered image; null without one. */
    public BufferedImage getDisplayedImage() {
        // A null image passes the cast and is returned as null; a BufferedImage is returned
        // itself, not a copy.
        if (image == null || image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        Dimension size = getImageSize();
        // The conversion gets only the image and its size, so the zoom and pan shown on screen are
        // not part of the result.
        return ImageCanvas.convertToBufferedImage(image, size.width, size.height, BufferedImage.TYPE_INT_RGB);
    }

    /** Drops the image shown. */
    public void clearImageCanvas() {
        if (image != null) {
            // flush releases the resources AWT holds for the image before the reference is
            // dropped.
            image.flush();
        }
        image = null;
        reset();
    }

    /**
     * How the image fills the canvas: DisplayMode.ORIG_SIZE as it is, SCALED shrunk or grown
     * to the canvas keeping its aspect ratio, TO_FIT stretched to the canvas.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        repaint();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /** Replaces the transform the image is shown through. */
    public void setTransform(AffineTransform atx) {
        this.atx = new AffineTransform(atx);
        repaint();
    }

    public static BufferedImage convertToBufferedImage(Image img, int wid, int ht, int imageType) {
        return ImageCanvas.convertToBufferedImage(img, wid, ht, imageType);
    }

    /** Prints the canvas as shown, fitted to the page, after the print dialog. */
    public void printContents() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat f, int pageIndex) {
                // Everything fits on one page, so any index past 0, or having no image, ends the
                // job.
                if (pageIndex >= 1 || image == null) {
                    return Printable.NO_SUCH_PAGE;
                }
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(f.getImageableX(), f.getImageableY());
                // Shrinks the canvas to fit the printable area but never enlarges it, and Math.max
                // keeps a zero-sized canvas from dividing by zero; a 1000 by 400 canvas on a 500
                // by 700 area gives min(1, min(0.5, 1.75)) = 0.5.
                double scale = Math.min(1.0, Math.min(f.getImageableWidth() / Math.max(1, getWidth()),
                                                      f.getImageableHeight() / Math.max(1, getHeight())));
                g2.scale(scale, scale);
                paintComponent(g2);
                return Printable.PAGE_EXISTS;
            }
        });
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                // PrinterException is checked, so it is wrapped with its cause kept and
                // printContents declares no exception.
                throw new IllegalStateException("Printing failed: " + e.getMessage(), e);
            }
        }
    }

    public Dimension getPreferredSize() {
        Dimension size = getImageSize();
        // The 200 by 200 fallback also covers an image whose width is not yet known, where
        // getWidth reports -1.
        return size.width > 0 ? size : new Dimension(200, 200);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            Graphics2D g2 = (Graphics2D) g;
            // Bilinear interpolation smooths the pixels when the image is drawn scaled or rotated.
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            AffineTransform shown = new AffineTransform(atx);
            Dimension size = getImageSize();
            // The scale is skipped for ORIG_SIZE and whenever either size is zero or unknown,
            // since that would give a zero, negative or infinite factor.
            if (displayMode != DisplayMode.ORIG_SIZE && size.width > 0 && size.height > 0
                && getWidth() > 0 && getHeight() > 0) {
                double sx = (double) getWidth() / size.width;
                double sy = (double) getHeight() / size.height;
                if (displayMode == DisplayMode.SCALED) {
                    // A 400 by 200 image on an 800 by 800 canvas gives sx 2 and sy 4; SCALED uses
                    // 2 for both, giving 800 by 400, while any mode other than ORIG_SIZE and
                    // SCALED stretches the image to 800 by 800.
                    sx = sy = Math.min(sx, sy);
                }
                // Appended to the copy, so it acts on image coordinates before the stored
                // transform does: zoom and pan then work on the fitted image.
                shown.scale(sx, sy);
            }
            // The canvas is the observer, so an image that is still loading is painted again as
            // more of it arrives.
            g2.drawImage(image, shown, this);
        }
    }
}
