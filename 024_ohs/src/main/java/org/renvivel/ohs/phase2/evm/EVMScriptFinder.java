/*
 * Finds a calibration block's verification scripts and its execution-time scripts, each returned
 * as a Vector.
 */
package org.renvivel.ohs.phase2.evm;

import java.util.Vector;

import org.renvivel.ohs.dfs.CalibrationBlock;

public interface EVMScriptFinder {

  public Vector findScriptsEVM(CalibrationBlock calblock);
  public Vector findScriptsExecTime(CalibrationBlock calblock);
}
