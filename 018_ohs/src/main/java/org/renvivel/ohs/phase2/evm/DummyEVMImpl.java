package org.renvivel.ohs.phase2.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 * Dummy implementation of the EVM framework - this should be called if no implementation is supplied, 
 * @see org.renvivel.ohs.dfs.CalibrationBlock
 * @see org.renvivel.ohs.phase2.evm.EVMScriptFinder
 * @see org.renvivel.ohs.phase2.evm.EVMImpl
 */
public class DummyEVMImpl
    implements EVMImpl
{
    //---------------------------------------------------------------------------------------------
    /**
	 * Initialise the EVM system; does nothing here.
	 * @param evmOptions Common to the underlying EVMImpl.
	 * @param finder Reference to an object which can find scripts for a header key.
	 */
    public void initImpl(String[] evmOptions, EVMScriptFinder finder)
	throws EVMException
    {
    }
    
    
    //---------------------------------------------------------------------------------------------
    /**
	 * Verification is not supported; always throws an EVMException.
	 * @param calBlocks The actual blocks for verification.
	 */
    public void verifyImpl(CalibrationBlock[] calBlocks) throws EVMException
    {
	// Verification always fails here. EVMExecutor reports an executor holding this class as not
	// initialised, so P2PPEvmExecutor skips verification instead of reaching this line.
	throw new EVMException("DummyEVMImpl does not support verification");
    }
    
    
    /**
     * The timeout is ignored; getScriptTimeoutImpl always returns 0.
     */
    public void setScriptTimeoutImpl(long msec) {};
    
    
    public long getScriptTimeoutImpl()
    {
	return 0;
    }
    
    
    public String[] getSupportedScriptExtensionsImpl()
    {
	// Returns an empty array rather than null, so callers can iterate over it without checking.
	return new String[0];
    }
    
    
    public void runScriptImpl(File script) throws EVMException
    {
	// Every script run fails, including init scripts.
	throw new EVMException("DummyEVMImpl can not execute scripts");
    }
    
    
    /**
	 * Adds the specified listener to receive EVM events from this EVM; does nothing here.
	 * @param listener the evm message handler.
	 */
    public void addEVMMessageListenerImpl(EVMMessageListener listener)
    {
    }
    
    
    /**
	 * Removes the specified listener from the list of those which have
	 * registered with this evm; does nothing here.
	 * @param listener the evm message listener.
	 */
    public void removeEVMMessageListenerImpl(EVMMessageListener listener)
    {
    }
    
}
