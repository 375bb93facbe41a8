package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * This class allows the user to pan or zoom.
 */

public class PanZoom extends MouseAdapter {
    /** The image canvas that this class manipulates. */
    protected ImageManipulator imageCanvas;
    /** Deal mainly with scrolling and events. */
    protected ScrollGUI pan;
    /** Deal mainly with scrolling. */
    protected Scroll scroll;
    /** Deal mainly with zoom and events. */
    protected ZoomGUI zoomGUI;
    /** Deal only with zooming. */
    protected Zoom zoom;
    /** Is panning turned on. */
    protected boolean panOn;
    /** Is zooming on. */
    protected boolean zoomOn;
    /** Is zooming out or in. */
    protected boolean zoomOut;
    /** Is panning and zooming on. */
    protected boolean panZoomOn = true;

    /**
     * Scroll and Zoom both act on the same canvas, and the two GUI objects only forward mouse
     * input to them. With a null canvas, init registers nothing and every flag stays false.
     */
    public PanZoom(ImageManipulator manip) {
        imageCanvas = manip;
        scroll = new Scroll(imageCanvas);
        pan = new ScrollGUI(scroll);
        zoom = new Zoom(imageCanvas);
        zoomGUI = new ZoomGUI(zoom);
        init();
    }

    /**
     * Turn on panning.
     */
    protected void init() {
        if (imageCanvas == null) {
            return;
        }
        // These four registrations must match the removals in setPanZoomOn, because panZoomOn
        // starts true to reflect them.
        imageCanvas.addMouseListener(pan);
        imageCanvas.addMouseListener(zoomGUI);
        imageCanvas.addMouseListener(this);
        imageCanvas.addMouseMotionListener(pan);
        // Pan is the starting mode. setStates is not needed here because ScrollGUI starts with
        // scrolling on and ZoomGUI starts with zooming off.
        panOn = true;
        zoomOn = false;
        zoomOut = false;
    }

    /**
     * Set the on/off flags.
     */
    protected void setStates() {
        pan.setScrollOn(panOn);
        zoomGUI.setZoomOn(zoomOn);
        zoomGUI.setZoomOut(zoomOut);
    }

    /**
     * Turn panning and zooming on or off.
     */
    public void setPanZoomOn(boolean onOrOff) {
        // AWT keeps a listener each time it is added, so enabling twice without this guard would
        // deliver every mouse event twice.
        if (panZoomOn == onOrOff) {
            return;
        }
        panZoomOn = onOrOff;
        if (panZoomOn) {
            imageCanvas.addMouseListener(pan);
            imageCanvas.addMouseListener(zoomGUI);
            imageCanvas.addMouseListener(this);
            imageCanvas.addMouseMotionListener(pan);
        } else {
            imageCanvas.removeMouseListener(pan);
            imageCanvas.removeMouseListener(zoomGUI);
            imageCanvas.removeMouseListener(this);
            imageCanvas.removeMouseMotionListener(pan);
        }
    }

    public boolean getZoomOut() {
        return zoomOut;
    }

    public boolean getZoomOn() {
        return zoomOn;
    }

    public double getZoomFactor() {
        return zoomGUI.getZoomFactor();
    }

    public boolean getPanOn() {
        return panOn;
    }

    /**
     * Set the zoom factor back to 1.
     */
    public void reset() {
        // Both calls turn their own mode off, so setStates restores the modes that panOn, zoomOn
        // and zoomOut here still hold.
        zoomGUI.reset();
        pan.reset();
        setStates();
    }

    /**
     * Display a popup menu at the x,y position on the JComponent that this class
     * is acting on.
     */
    protected void popupMenu(JComponent comp, int x, int y) {
        JPopupMenu jp = new JPopupMenu("");
        jp.setLightWeightPopupEnabled(true);
        comp.add(jp);
        JMenuItem zout = new JMenuItem("Zoom out");
        zout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomOut = true;
                zoomOn = true;
                panOn = false;
                setStates();
            }
        });
        JMenuItem zin = new JMenuItem("Zoom in");
        zin.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomOut = false;
                zoomOn = true;
                panOn = false;
                setStates();
            }
        });
        JMenuItem pn = new JMenuItem("Pan");
        pn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // zoomOut keeps its last value, but it has no effect while zoomOn is false.
                zoomOn = false;
                panOn = true;
                setStates();
            }
        });

        jp.add(zin);
        jp.add(zout);
        jp.add(pn);
        jp.show(comp, x, y);
    }

    /**
     * If a mouse button other than the left one is pressed then show the popup menu.
     */
    public void mousePressed(MouseEvent e) {
        // Any button except the left one, such as the middle or right button, opens the menu.
        // ScrollGUI and ZoomGUI respond only to the left button.
        if (!SwingUtilities.isLeftMouseButton(e)) {
            popupMenu((JComponent) e.getSource(), e.getX(), e.getY());
        }
    }

}
