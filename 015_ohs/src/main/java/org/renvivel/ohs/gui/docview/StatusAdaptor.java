/*
 * Maps status values between their stored and displayed forms by giving MappingAdaptor two arrays
 * read from CalibrationBlock's status value set: the internal strings and the keys that are
 * displayed.
 */
package org.renvivel.ohs.gui.docview;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 * Adaptor that maps internal status values to more user friendly status
 * strings for display.
 */

public class StatusAdaptor extends MappingAdaptor {

  // internal status values
  static final String [] internal_ = 
    CalibrationBlock.getStatusValues().valuesAsStrings();

  static final String [] displayed_ =
    CalibrationBlock.getStatusValues().keys();


  /**
   * Constructor
   */

  public StatusAdaptor () {
    super(internal_,displayed_);
  }
}
