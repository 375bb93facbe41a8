/*
 * Declares what image controllers need from the component they drive: a transform to read and
 * replace, a pan offset to record, and the cursor and mouse-listener hooks to attach themselves.
 */
package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;

/**
 * A component showing an image through an affine transform that pan and zoom controllers
 * change: they read the transform, alter it and apply it again.
 */
public interface ImageManipulator {

    /** The transform the image is shown through. */
    public AffineTransform getTransform();

    /** Shows the image through the given transform. */
    public void applyTransform(AffineTransform atx);

    /** Records how far the image has been panned from its place. */
    public void setPanOffset(Point panOffset);

    /**
     * These match the methods of java.awt.Component, so a Swing component such as ImageCanvas2D
     * implements them by inheritance.
     */
    public void setCursor(Cursor cursor);

    public void addMouseListener(MouseListener l);

    public void removeMouseListener(MouseListener l);

    public void addMouseMotionListener(MouseMotionListener l);

    public void removeMouseMotionListener(MouseMotionListener l);
}
