package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

/**
 * Turns left-button presses into zoom steps centred on the cursor and keeps a running product of
 * the steps.
 */
public class ZoomGUI implements MouseListener {
    /** Interface to the low level zoom operations. */
    protected ZoomController zoomController;
    /** The base zoom factor i.e. unity */
    protected static final double baseZoomFactor = 1;
    /** Is zooming on. */
    protected boolean zoomOn = false;
    /** The accumulated zoom factor. */
    protected double zoomFactor = baseZoomFactor;
    /** Amount to increment or decrement zoom. */
    protected double increment = 0.1;
    /** Is zooming out or in. */
    protected boolean zoomOut = false;
    /** Flag to ignore when the mouse is pressed. */
    protected boolean mousePressed = false;

    public ZoomGUI(ZoomController c) {
        zoomController = c;
    }

    /**
     * Set zoom on or off.
     * 
     * @param onOff
     *            Zoom on or off.
     */
    public void setZoomOn(boolean onOff) {
        zoomOn = onOff;
    }

    /**
     * Is zooming on or off.
     * 
     * @return Are we currently zooming.
     */
    public boolean getZoomOn() {
        return zoomOn;
    }

    /**
     * Set zoomOut or in.
     * 
     * @param outIn
     *            Set zoom out on or off.
     */
    public void setZoomOut(boolean outIn) {
        zoomOut = outIn;
    }

    /**
     * Are we zooming out.
     * 
     * @return Are we zooming out.
     */
    public boolean getZoomOut() {
        return zoomOut;
    }

    /**
     * Set the zoom factor.
     * 
     * @param mag
     *            The new zoom factor.
     */
    public void setZoomfactor(double mag) {
        zoomFactor = mag;
    }

    /**
     * Return the current zoom factor. May not be the current magnification.
     * 
     * @return The current zoom factor.
     */
    public double getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Set the zoom increment.
     * 
     * @param incr
     *            The new zoom increment amount.
     */
    public void setZoomIncrement(double incr) {
        increment = incr;
    }

    /**
     * Return the current zoom increment.
     * 
     * @return Zoom increment.
     */
    public double getZoomIncrement() {
        return increment;
    }

    /**
     * Zoom the image at the x, y position by an incremental amount. If the
     * zoomOut flag is set then the amount is -increment.
     * 
     * @param x
     *            x position
     * @param y
     *            y position
     */
    public void zoom(int x, int y, double zoomfact) {
        // With increment 0.1, zooming in multiplies by 1.1 and zooming out by 0.9. Two zoom-ins
        // from 1 give 1.21, and one in then one out gives 0.99, not 1.
        if (zoomOut) {
            // An increment of 1 or more makes the zoom-out factor zero or negative.
            zoomController.paintImage(x, y, baseZoomFactor - increment);
            zoomFactor *= (baseZoomFactor - increment);
        } else {
            zoomController.paintImage(x, y, baseZoomFactor + increment);
            zoomFactor *= (baseZoomFactor + increment);
        }
    }

    /**
     * Turn zooming off and set the zoom factor back to the base factor.
     */
    public void reset() {
        setZoomOn(false);
        // Only the recorded factor goes back to 1. Any transform already applied through
        // zoomController is left as it is.
        zoomFactor = baseZoomFactor;
    }

    public void mousePressed(MouseEvent e) {
        // The flag is set before the zoomOn check, so a press is swallowed even when zooming is
        // off until mouseReleased clears it.
        if (mousePressed) {
            return;
        }
        mousePressed = true;

        if (!zoomOn) {
            return;
        }
        if (SwingUtilities.isLeftMouseButton(e)) {
            zoom(e.getX(), e.getY(), zoomFactor);
        }
    }

    public void mouseReleased(MouseEvent e) {
        mousePressed = false;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

}
