package org.renvivel.ohs.phase2.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 * Underlying EVM implementation. This interface is used to execute calibration blocks.
 */
public interface EVMImpl
{
    //---------------------------------------------------------------------------------------------
    /**
     * Initialise the EVM system.
     *
     * @param evmOptions Common to the underlying EVMImpl.
     * @param finder Reference to an object which can find scripts for a header key.
     * @throws EVMException EVM execution exception
     */
    public void initImpl(String[] evmOptions, EVMScriptFinder finder)
        throws EVMException;


    //---------------------------------------------------------------------------------------------
    /**
     * Verify all the given CalibrationBlocks by executing their verification script.
     * The algorithm implemented is as follows:
     * - all outputs from all scripts are collected and sent to the MessageListeners
     * - In the end (or after a timeout) the overall success shall be sent to the MessageListeners
     *
     * @param calBlocks The actual blocks for verification.
     * @throws EVMException EVM execution exception
     */
    public void verifyImpl(CalibrationBlock[] calBlocks) throws EVMException;


    //-------------------------------------------------------------------
    public void setScriptTimeoutImpl(long msec);


    //-------------------------------------------------------------------
    public long getScriptTimeoutImpl();


    //-------------------------------------------------------------------
    public String[] getSupportedScriptExtensionsImpl();


    //-------------------------------------------------------------------
    public void runScriptImpl(File script) throws EVMException;


    //-------------------------------------------------------------------
    public void addEVMMessageListenerImpl(EVMMessageListener listener);


    //-------------------------------------------------------------------
    public void removeEVMMessageListenerImpl(EVMMessageListener listener);


}
