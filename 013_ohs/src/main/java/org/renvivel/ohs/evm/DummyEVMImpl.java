package org.renvivel.ohs.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 * An implementation of the <code>EVMImpl</code> interface that models a
 * virtual machine which does not do anything.
 */
public class DummyEVMImpl implements EVMImpl {
    /**
     * Default constructor.
     */
    public DummyEVMImpl() {
        // Intentionally empty
    }

    // EVMImpl interface

    /**
     * Initialize the virtual machine.
     *
     * @param scriptDrivers An array containing the filenames of the drivers
     * for the supported scripting languages.
     * @param sf The object that will be searching the scripts.
     * @exception EVMException Never thrown by this implementation.
     */
    public void initImpl(String [] scriptDrivers, EVMScriptFinder sf)
        throws EVMException 
    {
        // Empty method
    }

    /**
     * Verify the given observations.
     *
     * @param obs The list of observations that need verification.
     * @exception EVMException Thrown by this method.
     */
    public void verifyImpl(CalibrationBlock [] obs) throws EVMException {
        // Verification is never possible here, so a disabled executor throws on every verify
        // instead of passing silently.
        throw new EVMException("DummyEVMImpl does not support verification");
    }

    /**
     * Calculate the ETCS for the verification scripts.
     *
     * @param obs The list of observations that need verification.
     * @exception EVMException Thrown by this method.
     */
    public void calculateETCSImpl(CalibrationBlock [] obs) throws EVMException {
        // As with verification, computing the ETCS always fails for this implementation.
        throw new EVMException("DummyEVMImpl cannot execute execution scripts");
    }

    /**
     * Set the script's timeout in milliseconds. Ignored by this
     * implementation.
     *
     * @param millis The timeout in milliseconds.
     */
    public void setScriptTimeoutImpl(long millis) {
        // Intentionally empty
    }

    /**
     * Return the script timeout.
     *
     * @return Always 0 for this implementation.
     */
    public long getScriptTimeoutImpl() {
        // Always 0, whatever was passed to setScriptTimeoutImpl, because the setter stores
        // nothing.
        return 0;
    }

    /**
     * Returns a list of file name extensions associated with
     * scripting languages that this implementation is capable of running.
     *
     * @return An empty array, since no scripting language is supported.
     */
    public String [] getSupportedScriptExtensionsImpl() {
        // A new empty array each call, so the script file filters can match no extension and
        // reject every file.
        return new String [0];
    }

    /**
     * Execute a script. Always fails for this implementation.
     *
     * @param filepath The path of the script that would be executed.
     * @exception EVMException Thrown by this method.
     */
    public void runScriptImpl(File filepath) throws EVMException {
        // Scripts never run, so every call throws.
        throw new EVMException("DummyEVMImpl can not execute scripts");
    }

    /**
     * Register a listener with the messages coming from the script execution.
     *
     * @param m The listener object.
     */
    public void addEVMMessageListenerImpl(EVMMessageListener m) {
        // Intentionally empty
    }
    
    /**
     * Remove a message lister.
     *
     * @param m The listener object.
     */
    public void removeEVMMessageListenerImpl(EVMMessageListener m) {
        // Intentionally empty
    }
}
