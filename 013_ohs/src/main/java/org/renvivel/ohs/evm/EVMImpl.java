package org.renvivel.ohs.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 * An interface to the EVM implementations.
 */
public interface EVMImpl {
    /**
     * Initialize the virtual machine.
     *
     * @param scriptDrivers An array containing the filenames of the drivers
     * for the supported scripting languages.
     * @param sf The object that will be searching the scripts.
     * @exception EVMException if the initialization fails.
     */
    public void initImpl(String [] scriptDrivers, EVMScriptFinder sf)
        throws EVMException; 

    /**
     * Verify the given observations.
     *
     * @param obs The list of observations that need verification.
     * @exception EVMException Thrown by this method.
     */
    public void verifyImpl(CalibrationBlock [] obs) throws EVMException;

    /**
     * Calculate the ETCS for the verification scripts.
     *
     * @param obs The list of observations that need verification.
     * @exception EVMException Thrown by this method.
     */
    public void calculateETCSImpl(CalibrationBlock [] obs) throws EVMException;

    /**
     * Set the script's timeout in milliseconds. A negative timeout value
     * implies that there should be no timeout.
     *
     * @param millis The timeout in milliseconds.
     */
    public void setScriptTimeoutImpl(long millis);

    /**
     * Return the script timeout.
     *
     * @return The timeout value in milliseconds or a negative number if
     * there is no timeout.
     */
    public long getScriptTimeoutImpl();

    /**
     * Returns a list of file name extensions associated with
     * scripting languages that this implementation is capable of running.
     *
     * @return An array of file extensions associated with supported
     * scripting languages.
     */
    public String [] getSupportedScriptExtensionsImpl();

    /**
     * Execute a script.
     *
     * @param filepath The path of the script that will be executed.
     * @exception EVMException Thrown by this method.
     */
    public void runScriptImpl(File filepath) throws EVMException;

    /**
     * Register a listener with the messages coming from the script execution.
     *
     * @param m The listener object.
     */
    public void addEVMMessageListenerImpl(EVMMessageListener m);

    /**
     * Remove a message lister.
     *
     * @param m The listener object.
     */
    public void removeEVMMessageListenerImpl(EVMMessageListener m);
}
