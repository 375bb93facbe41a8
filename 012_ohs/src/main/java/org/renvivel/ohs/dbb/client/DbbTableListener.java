/*
 * Event listener interface with one callback taking a DbbTableSortEvent.
 */
package org.renvivel.ohs.dbb.client;

import java.util.EventListener;

public interface DbbTableListener extends EventListener
 {
  public void tableSortAction(DbbTableSortEvent event);
 }
