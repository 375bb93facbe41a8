package org.renvivel.ohs.evm;

import java.util.Vector;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 * The interface to the class used for locating the drivers and the scripts.
 */
public interface EVMScriptFinder {
    /**
     * Build a list of the verification scripts associated with the
     * instrument that observed the given OB.
     *
     * @param ob The observing block.
     * @return A list of all the script files associated with the specified
     * OB.
     */
    public Vector findScriptsEVM(CalibrationBlock ob);

    /**
     * Build a list of the execution time scripts associated with the
     * instrument that observed the given OB.
     *
     * @param ob The observing block.
     * @return A list of all the script files associated with the specified
     * OB.
     */
    public Vector findScriptsExecTime(CalibrationBlock ob);
}
