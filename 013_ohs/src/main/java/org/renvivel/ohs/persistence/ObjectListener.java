/*
 * Callback interface that receives an ObjectEvent when an object is added, moved or removed, or
 * removed from the registry, each through its own method.
 */
package org.renvivel.ohs.persistence;

import java.util.EventListener;

/**
 * ObjectListener handles Model events
 */

public interface ObjectListener extends EventListener {

  public abstract void objectAdded(ObjectEvent evt);

  public abstract void objectMoved(ObjectEvent evt);

  public abstract void objectRemoved(ObjectEvent evt);
  
  public abstract void objectRemovedFromRegistry(ObjectEvent evt);

  
} // ObjectListener
