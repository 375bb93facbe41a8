package org.renvivel.ohs.ot;

import java.util.EventListener;

import org.renvivel.ohs.ot.gui.SummaryTableEvent;

/** 
 * Listens for any changes to any summary tables which can happen when
 * objects come and go.
 *
 */
public interface ObjectTableListener extends EventListener
{
    /**
     * Invoked when an object is added to a displayed node or table (anywhere)
     *
     * @param e the summary table event
     */
    void tableObjectAdded(SummaryTableEvent e);

    /**
     * Invoked when an object is removed from a displayed node or table (anywhere)
     *
     * @param e the summary table event
     */
    void tableObjectRemoved(SummaryTableEvent e);

  
    /**
     * Invoked when an object in a displayed node or table changes
     *
     * @param e the summary table event
     */
    void tableObjectChanged(SummaryTableEvent e);

}
