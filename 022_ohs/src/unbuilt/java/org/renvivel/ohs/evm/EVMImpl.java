package org.renvivel.ohs.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 *  Interface for EVM Implementations.
 *
 *  All error handling is done through the throwing of EVMException
 *  exceptions.
 *  
 */
public interface EVMImpl {

    /**
     *  Initialise the implementation.
     *
     *  @param scriptDrivers      Fully qualified scripting driver
     *                            class names.
     *  @param scriptFinder       Look-up of the scripts to be executed
     *                            upon verification.
     *
     */
    public void initImpl
        (String[] scriptDrivers, EVMScriptFinder scriptFinder) 
        throws EVMException;



    /**
     *  Verify the given calibration blocks.
     *
     *  @param setc the CBs being checked
     *
     */
    public void verifyImpl(CalibrationBlock[] setc) 
        throws EVMException;



    /**
     *  Initialise script timeout value.
     *
     */
    public void setScriptTimeoutImpl(long ts);



    /**
     *  Script Timeout value.
     *
     */
    public long  getScriptTimeoutImpl();



    /**
     *  List of script extension supported by the active 
     *  EVM engine.
     *
     */
    public String[] getSupportedScriptExtensionsImpl();


    /**
     *  Single script execution.
     *
     */
    public void runScriptImpl(File script) 
        throws EVMException;



    /**
     *  Register an instance of <code>EVMMessageListener</code>.
     *
     */
    public void addEVMMessageListenerImpl(EVMMessageListener l);


    /**
     *  Unregister an instance of <code>EVMMessageListener</code>.
     *
     */
    public void removeEVMMessageListenerImpl(EVMMessageListener l);

}
