/*
 * Declination field of Target, converted by the inherited DbaseAngle handling unchanged.
 */
package org.renvivel.ohs.dbb.client;

import org.renvivel.ohs.dfs.Target;

public class DbaseDec extends DbaseAngle {
  /**
   * Constructor
   */
  public DbaseDec()
  {
    super(Target.class, "Declination");
  }
}
