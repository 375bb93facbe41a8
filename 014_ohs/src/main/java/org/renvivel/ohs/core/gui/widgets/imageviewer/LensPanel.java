/*
 * Attaches a motion listener to the canvas only while the lens is on, stores the last mouse
 * position and repaints. Painting draws the canvas's own image again through the canvas transform,
 * shifted and magnified around that point, so zoom applied to the canvas shows in the lens at
 * once.
 */
package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

/**
 * A magnifying lens on an ImageCanvas2D: while it is on, the panel shows, enlarged, the part of
 * the image under the mouse as it moves over the canvas.
 */
public class LensPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final int LENS_SIZE = 200;
    private static final double MAGNIFICATION = 2.0;

    private final ImageCanvas2D canvas;
    private boolean lensOn = false;
    /**
     * Stays -1 until the first mouse event, which paintComponent reads as nothing to show; the
     * last position is kept after the lens is switched off.
     */
    private int x = -1;
    private int y = -1;

    private final MouseMotionListener follower = new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
            follow(e);
        }

        public void mouseDragged(MouseEvent e) {
            follow(e);
        }
    };

    public LensPanel(ImageCanvas2D canvas) {
        this.canvas = canvas;
        setPreferredSize(new Dimension(LENS_SIZE, LENS_SIZE));
    }

    public void setLensOn(boolean onOrOff) {
        // Returning when nothing changes keeps the listener from being added twice, which would
        // deliver every event twice.
        if (onOrOff == lensOn) {
            return;
        }
        lensOn = onOrOff;
        if (lensOn) {
            canvas.addMouseMotionListener(follower);
        } else {
            canvas.removeMouseMotionListener(follower);
        }
    }

    private void follow(MouseEvent e) {
        x = e.getX();
        y = e.getY();
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Image image = canvas.getAWTImage();
        if (image == null || x < 0) {
            return;
        }
        // The canvas point under the mouse goes to the middle of the lens, magnified.
        AffineTransform atx = AffineTransform.getTranslateInstance(getWidth() / 2.0, getHeight() / 2.0);
        // With a 200 by 200 lens and the mouse at (50, 30), canvas point (50, 30) lands at (100,
        // 100) and (60, 30) lands at (120, 100).
        atx.scale(MAGNIFICATION, MAGNIFICATION);
        atx.translate(-x, -y);
        atx.concatenate(canvas.getTransform());
        ((Graphics2D) g).drawImage(image, atx, this);
    }
}
