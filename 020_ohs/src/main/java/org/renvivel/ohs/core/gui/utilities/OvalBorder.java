/*
 * Paints a thin rounded-rectangle outline as a Swing border, with the corner arc size fixed for
 * each instance.
 */
package org.renvivel.ohs.core.gui.utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A one-pixel line border with rounded corners, drawn in the component's foreground colour
 * darkened; used around the panels of the ranking wizard and the failure check dialog.
 */
public class OvalBorder implements Border {

    private final int width_;
    private final int height_;

    /**
     * Corners rounded with an arc of 6 by 6 pixels.
     */
    public OvalBorder() {
        this(6, 6);
    }

    /**
     * @param width  the horizontal diameter of the corner arcs
     * @param height the vertical diameter of the corner arcs
     */
    public OvalBorder(int width, int height) {
        width_ = width;
        height_ = height;
    }

    public Insets getBorderInsets(Component c) {
        // Each side reserves half an arc, e.g. 3 pixels for the default 6 by 6, so content stays
        // clear of the rounded corners.
        return new Insets(height_ / 2, width_ / 2, height_ / 2, width_ / 2);
    }

    public boolean isBorderOpaque() {
        return false;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color old = g.getColor();
        Color fg = c.getForeground();
        // A component without a foreground falls back to gray, and the caller's graphics colour is
        // restored after drawing.
        g.setColor(fg == null ? Color.gray : fg.darker());
        // One pixel is taken off each size so the one-pixel outline lies inside the given area.
        g.drawRoundRect(x, y, width - 1, height - 1, width_, height_);
        g.setColor(old);
    }
}
