package org.renvivel.ohs.persistence;

import java.util.EventListener;

/**
 * Listener for Observation Block property changes, delivered as OBEvents.
 *
 * Notes: OBEvent and OBListener implement an observer pattern
 *
 */


public interface OBListener extends EventListener {
      /**
       * Receives the affected block ids, the changed property and its new value.
       */
      public void obPropertyChange(OBEvent event);
}
