package org.renvivel.ohs.phase2.apps.ot.utils.tooltips.positioners;

import java.awt.Point;
import java.awt.Rectangle;

import org.renvivel.ohs.phase2.apps.ot.utils.tooltips.BalloonTip;

/**
 *  Balloon tip positioner base class.
 * 
 */
public abstract class BalloonTipPositioner {
    /**
     * Null until setBalloonTip is called; subclasses need it set before they compute a location.
     */
    protected BalloonTip balloonTip = null;
    
    
    
    /**
     * Returns the balloon tip that this positioner is assigned to.
     * @return the balloon tip that this positioner is assigned to.
     */
    public BalloonTip getBalloonTip(){return balloonTip;}
    
    /**
     * Sets the balloon tip that this positioner is assigned to.
     * @param balloonTip the balloon tip that this positioner is assigned to.
     */
    public void setBalloonTip(BalloonTip balloonTip){this.balloonTip = balloonTip;}
    
    /**
     * Returns the location where the balloon should be shown
     * @return the location where the balloon should be shown
     */
    public abstract Point getTipLocation();
    
    /**
     * Determines and sets new balloon tip location according to given attached component bounds
     * @param bounds the bounds of the attached component
     */
    public abstract void determineAndSetLocation(Rectangle bounds);
}
