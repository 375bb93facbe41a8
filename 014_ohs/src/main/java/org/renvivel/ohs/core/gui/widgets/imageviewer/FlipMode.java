package org.renvivel.ohs.core.gui.widgets.imageviewer;

/**
 * Flip modes.
 * <code>NORMAL</code>              no flipping
 * <code>LEFT_RIGHT</code>          flip horizontally
 * <code>TOP_BOTTOM</code>          flip top down
 * <code>TOP_BOTTOM_LEFT_RIGHT</code> flip top-down and horizontal
 */
public interface FlipMode
{
   /**
    * The values are not bit flags: TOP_BOTTOM_LEFT_RIGHT is 4, not LEFT_RIGHT | TOP_BOTTOM (3), so
    * a combined mode must be passed as this constant.
    */
   int NORMAL = 0;
   int LEFT_RIGHT = 1;
   int TOP_BOTTOM = 2;
   int TOP_BOTTOM_LEFT_RIGHT = 4;
}
