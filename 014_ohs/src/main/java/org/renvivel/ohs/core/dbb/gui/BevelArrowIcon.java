/*
 * Fills a triangle inside a size by size square at (x, y), then outlines it: the left slope in
 * edge1, the right slope and the base in edge2. Width and height both report size.
 */
package org.renvivel.ohs.core.dbb.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A bevelled triangle pointing up (UP) or down (DOWN), drawn with an edge
 * colour on each side and a fill colour, shown in a sorted column header.
 */
public class BevelArrowIcon implements Icon {

    public static final int UP = 0;

    public static final int DOWN = 1;

    private Color edge1;

    private Color edge2;

    private Color fill;

    private int size;

    private int direction;

    public BevelArrowIcon(Color edge1, Color edge2, Color fill, int size,
            int direction) {
        this.edge1 = edge1;
        this.edge2 = edge2;
        this.fill = fill;
        this.size = size;
        this.direction = direction;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The corners are the left, middle and right of the square; with size 11 at x = 0 they
        // fall at 0, 5 and 10.
        int[] xs = { x, x + size / 2, x + size - 1 };
        int[] ys;
        // Any direction other than DOWN draws the upward arrow.
        if (direction == DOWN) {
            ys = new int[] { y, y + size - 1, y };
        } else {
            ys = new int[] { y + size - 1, y, y + size - 1 };
        }
        // The fill goes first so the edge lines are painted over it.
        g.setColor(fill);
        g.fillPolygon(xs, ys, 3);
        g.setColor(edge1);
        g.drawLine(xs[0], ys[0], xs[1], ys[1]);
        g.setColor(edge2);
        g.drawLine(xs[1], ys[1], xs[2], ys[2]);
        g.drawLine(xs[2], ys[2], xs[0], ys[0]);
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }
}
