/*
 * Listener interface through which table sort events are delivered to callbacks.
 */
package org.renvivel.ohs.core.dbb.client;

import java.util.EventListener;

public interface DbbTableListener extends EventListener {
    public void tableSortAction(DbbTableSortEvent evt);
}
