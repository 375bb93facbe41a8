/*
 * Extends Printable, so a PrinterJob can take it, and adds a location and a size for the image on
 * the page plus a method that draws it into a given graphics.
 */
package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.print.Printable;

/**
 * An image that can be printed: where on the page and how large.
 */
public interface ImagePrint extends Printable {

    public void setPrintLocation(Point location);

    public Point getPrintLocation();

    public void setPrintSize(Dimension size);

    public Dimension getPrintSize();

    /** Draws the image for printing. */
    public void printImage(Graphics2D g2d);
}
