package org.renvivel.ohs.ot.gui;

import javax.swing.JFrame;

/*-----------------------------------------------------------------------
 * This interface is used by any class which contains queue summary
 * browsers.
 * 
 */

public interface QueueContainer
{
    /**
     * Ids of queues that are both selected and open in the browser.
     */
    public long[] getSelectedOpenQueueIds();
    public JFrame getParentFrame();
}
