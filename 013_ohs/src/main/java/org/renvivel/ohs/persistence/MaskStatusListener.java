/*
 * Declares the one callback that mask property changes reach; extending EventListener lets
 * listener lists hold it.
 */
package org.renvivel.ohs.persistence;

import java.util.EventListener;

/**
 * MaskStatusListener is told when a property (e.g. the status) of a mask changes.
 */

public interface MaskStatusListener extends EventListener {

  public abstract void maskPropertyChange(MaskEvent evt);

} // MaskStatusListener
