/*
 * Calls come in order: startScroll at the press point, scroll for each drag point, then
 * stopScroll.
 */
package org.renvivel.ohs.core.gui.widgets.imageviewer;

/**
 * Pans an image with the mouse: from the point a drag starts, following it, until it stops.
 */
public interface ScrollController {

    public void startScroll(int x, int y);

    public void scroll(int x, int y);

    public void stopScroll();
}
