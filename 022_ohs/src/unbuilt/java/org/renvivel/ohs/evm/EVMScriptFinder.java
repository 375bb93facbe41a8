package org.renvivel.ohs.evm;

import java.util.Vector;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 *  Interface for classes capable of finding the scripts to be executed
 *  upon CB verification.
 *
 */
public interface EVMScriptFinder {


    /**
     *  Return the set of scripts to be executed
     *  as part of CB checking.
     *
     *  @param cb the CB being checked
     *  @return the Vector of scripts to be executed for verification.
     *
     */
    Vector findScripts(CalibrationBlock cb); 

}
