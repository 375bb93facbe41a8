package org.renvivel.ohs.core.gui.widgets.imageviewer;

/**
 * Display Mode on the display.
 * <code>TO_FIT</code>        scale the image to fit the viewport size
 * <code>SCALED</code>        shrink or expand the image by a given scaling factor
 * <code>ORIG_SIZE</code>     original size of the image.
 */
public interface DisplayMode
{
   /**
    * Only SCALED and ORIG_SIZE have a case in doDisplayModeAndFlip; TO_FIT falls through and uses
    * the full component bounds without keeping the aspect ratio.
    */
   int TO_FIT = 0;
   int SCALED = 1;
   int ORIG_SIZE = 2;
}
