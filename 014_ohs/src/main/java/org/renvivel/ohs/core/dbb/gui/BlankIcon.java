/*
 * Reserves a size by size space in a layout. With no colour it paints nothing; otherwise it draws
 * only the square's outline.
 */
package org.renvivel.ohs.core.dbb.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon drawing nothing (or a plain square of the given colour), used to
 * keep the place of the sort arrow in a column header.
 */
public class BlankIcon implements Icon {

    private Color fillColor;

    private int size;

    public BlankIcon() {
        // No colour and a size of 11 pixels.
        this(null, 11);
    }

    public BlankIcon(Color color, int size) {
        fillColor = color;
        this.size = size;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (fillColor != null) {
            g.setColor(fillColor);
            // Size - 1 keeps the outline within size pixels: size 11 at x spans x to x + 10.
            g.drawRect(x, y, size - 1, size - 1);
        }
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }
}
