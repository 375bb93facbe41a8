package org.renvivel.ohs.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 *  Dummy EVM implementation class.
 *  If EVMExecutor cannot be fully initialized, this
 *  class is used as a placeholder.
 *
 *  Most method calls on an instance of this class do
 *  nothing; verification and script execution throw
 *  an EVMException.
 *
 */
public class DummyEVMImpl implements EVMImpl {



    /**
     *  NoOp.
     *
     */
    public void initImpl
        (String[] drivers, EVMScriptFinder scriptFinder) 
        throws EVMException {
    }


    /**
     *  Always fails: verification is not supported.
     *
     */
    public void verifyImpl(CalibrationBlock[] setc) 
        throws EVMException {
        // Scripts cannot be verified without a loaded engine, so this reports a failure rather
        // than silently passing the blocks.
        throw new EVMException
            ("DummyEVMImpl does not support verification");
    }


    /**
     *  NoOp.
     *
     */
    public void setScriptTimeoutImpl(long ts) {
    }


    /**
     *  NoOp.
     *
     */
    public long getScriptTimeoutImpl() {
        // Zero here only fills the return value. P2PPEvmExecutor applies a configured timeout only
        // after isInitialized() is true, so it never sets one on this class.
        return 0;
    }


    /**
     *  NoOp.
     *
     */
    public String[] getSupportedScriptExtensionsImpl() {
        // This is an empty array, not null, so loops over the extensions run zero times and the
        // script file filter accepts no file.
        return new String[0];
    }


    /**
     *  Always fails: script execution is not supported.
     *
     */
    public void runScriptImpl(File script) throws EVMException {
        // Init scripts run only when isInitialized() is true, so they do not reach this method.
        throw new EVMException
            ("DummyEVMImpl can not execute scripts");
    }


    /**
     *  NoOp.
     *
     */
    public void addEVMMessageListenerImpl(EVMMessageListener l) {
    }


    /**
     *  NoOp.
     *
     */
    public void removeEVMMessageListenerImpl(EVMMessageListener l) {
    }

}
