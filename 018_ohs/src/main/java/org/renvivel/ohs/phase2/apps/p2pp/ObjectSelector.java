package org.renvivel.ohs.phase2.apps.p2pp;

import org.renvivel.ohs.dfs.BusinessObject;

/**
 * Any object selection components should 
 * comply with this interface.
 */
public interface ObjectSelector {

    /**
     * 
     * @return the Displayed object.
     */
  public BusinessObject getDisplayedObject();

}
