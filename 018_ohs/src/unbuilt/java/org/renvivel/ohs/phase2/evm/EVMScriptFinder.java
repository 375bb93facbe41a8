package org.renvivel.ohs.phase2.evm;

import java.util.Vector;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 * Instances of this class provide access to a finder which will locate a calibration script for the
 * CalibrationBlock passed as parameter.
 */
public interface EVMScriptFinder
{
    //---------------------------------------------------------------------------------------------
    /**
     * Helper method for the EVM.
     *
     * @param cb The calibration block for which we want to find out the
     *	        calibration scripts.
     * @return A vector of scripts belonging to this block.
     */
    public Vector findScripts(CalibrationBlock cb);


}
