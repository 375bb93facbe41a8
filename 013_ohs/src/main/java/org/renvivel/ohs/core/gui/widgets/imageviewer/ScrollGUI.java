package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * Scroll an image with the mouse, deferring the work to a scroll controller.
 */

public class ScrollGUI implements MouseListener, MouseMotionListener {
    /** Defer some operations to the scroll controller. */
    protected ScrollController scrollController;
    /** Only translate the image when scroll is on. */
    protected boolean scrollOn = true;

    /** Flag to ignore when the mouse is pressed. */
    protected boolean mousePressed = false;

    public ScrollGUI(ScrollController c) {
        scrollController = c;

    }

    /**
     * @param onOff
     *            Scroll on or off.
     */
    public void setScrollOn(boolean onOff) {
        scrollOn = onOff;
    }

    /**
     * Initialise the scroll.
     */
    public void init() {
        setScrollOn(true);
    }

    /**
     * @return Whether scrolling is on.
     */
    public boolean getScrollOn() {
        return scrollOn;
    }

    /**
     * Start a scroll operation.
     */
    public void startScroll() {
        scrollOn = true;
    }

    public void mousePressed(MouseEvent e) {
        if (!scrollOn) {
            return;
        }
        // A second press while a button is still held, such as another button during a drag, is
        // ignored until the release clears the flag.
        if (mousePressed) {
            return;
        }
        mousePressed = true;
        // The flag is also set for non-left presses, so a left press made while the right button
        // is held does not start a scroll.
        if (SwingUtilities.isLeftMouseButton(e)) {
            scrollController.startScroll(e.getX(), e.getY());
        }
    }

    public void mouseReleased(MouseEvent e) {
        // This runs on every release, even with scrolling off, so the default cursor is always
        // restored.
        scrollController.stopScroll();
        mousePressed = false;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e) && scrollOn) {
            scrollController.scroll(e.getX(), e.getY());
        }
    }

    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Reset to no scrolling.
     */
    public void reset() {
        if (scrollController != null) {
            scrollController.stopScroll();
        }
        // Scrolling stays off until setScrollOn(true), init or startScroll turns it on again.
        setScrollOn(false);
    }

}
