package org.renvivel.ohs.core.gui.widgets.imageviewer;

/**
 * Zooms an image about a point.
 */
public interface ZoomController {

    /**
     * Shows the image magnified by the given factor (below 1: reduced) about the point (x, y)
     * of the component, which stays where it is.
     */
    public void paintImage(int x, int y, double zoomFactor);
}
