/*
 * Stand-in for the JETA forms runtime's image component (com.jeta.forms, not served by
 * Maven Central): a component that shows one icon, as the OT's ranked queue view uses it.
 */
package com.jeta.forms.components.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ImageComponent extends JComponent {

    private static final long serialVersionUID = 1L;

    private Icon icon;

    public void setIcon(Icon icon) {
        this.icon = icon;
        revalidate();
        repaint();
    }

    public Icon getIcon() {
        return icon;
    }

    public Dimension getPreferredSize() {
        Insets in = getInsets();
        int w = icon == null ? 0 : icon.getIconWidth();
        int h = icon == null ? 0 : icon.getIconHeight();
        return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (icon != null) {
            Insets in = getInsets();
            icon.paintIcon(this, g, in.left, in.top);
        }
    }
}
