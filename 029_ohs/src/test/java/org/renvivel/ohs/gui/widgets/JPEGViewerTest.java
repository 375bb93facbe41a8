/*
 * Fills the viewer with two blank images, clicks its buttons by their text, and checks the
 * transform of the first tab's canvas by mapping points through it. The viewer comes from
 * getInstance and is disposed in finally. find returns the first component of a type; when a text
 * is given it casts to AbstractButton, so it is only called with a text for button types.
 */
package org.renvivel.ohs.gui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;

import org.junit.Test;
import org.renvivel.ohs.core.gui.widgets.imageviewer.ImageCanvas2D;

/**
 * The finding-chart viewer: one tab per image, and its buttons turn, flip and reset the image of
 * the tab shown.
 */
public class JPEGViewerTest {

    private static Component find(Container c, Class type, String text) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (type.isInstance(cs[i]) && (text == null || text.equals(((AbstractButton) cs[i]).getText())))
                return cs[i];
            if (cs[i] instanceof Container) {
                Component f = find((Container) cs[i], type, text);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    @Test
    public void buttonsTurnFlipAndResetTheImageShown() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        JPEGViewer viewer = JPEGViewer.getInstance();
        try {
            viewer.init(null, new Image[] {new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB),
                                           new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB)},
                        new String[] {"chart 1", "chart 2"});
            JTabbedPane tabs = (JTabbedPane) find(viewer.getContentPane(), JTabbedPane.class, null);
            assertEquals(2, tabs.getTabCount());
            assertEquals("chart 2", tabs.getTitleAt(1));
            // Kept so its transform can be read after each click.
            ImageCanvas2D first = (ImageCanvas2D) tabs.getComponentAt(0);

            // +90: turned about the image centre (20, 10); the corner (0, 0) goes to (30, -10)
            ((AbstractButton) find(viewer.getContentPane(), AbstractButton.class, "+90")).doClick();
            // Worked example: for a 40 by 20 image the centre is (20, 10), so the corner sits at
            // offset (-20, -10). Turning that offset by 90 degrees gives (10, -20), and adding the
            // centre back gives (30, -10).
            Point2D p = first.getTransform().transform(new Point2D.Double(0, 0), null);
            assertEquals(30, p.getX(), 1e-6);
            assertEquals(-10, p.getY(), 1e-6);
            // Only the tab shown is turned; the second canvas keeps the identity transform.
            assertTrue(((ImageCanvas2D) tabs.getComponentAt(1)).getTransform().isIdentity());

            ((AbstractButton) find(viewer.getContentPane(), AbstractButton.class, "Reset")).doClick();
            // Reset brings the transform back to the identity.
            assertTrue(first.getTransform().isIdentity());

            // a horizontal flip mirrors the image within its width
            ((AbstractButton) find(viewer.getContentPane(), AbstractButton.class, "Flip Horizontal")).doClick();
            AffineTransform t = first.getTransform();
            // x maps to 40 - 0 = 40, and y stays 5.
            assertEquals(40, t.transform(new Point2D.Double(0, 5), null).getX(), 1e-6);
            assertEquals(5, t.transform(new Point2D.Double(0, 5), null).getY(), 1e-6);
        } finally {
            viewer.dispose();
        }
    }
}
