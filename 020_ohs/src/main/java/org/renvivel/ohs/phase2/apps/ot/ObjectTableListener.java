/*
 * Callback contract for summary-table changes: listeners get a SummaryTableEvent when objects are
 * added, changed or removed.
 */
package org.renvivel.ohs.phase2.apps.ot;

import java.util.EventListener;

import org.renvivel.ohs.phase2.apps.ot.gui.SummaryTableEvent;

public interface ObjectTableListener extends EventListener {

    void tableObjectAdded(SummaryTableEvent e);

    void tableObjectChanged(SummaryTableEvent e);

    void tableObjectRemoved(SummaryTableEvent e);
}
