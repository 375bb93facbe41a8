package org.renvivel.ohs.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 * Executes EVM scripts. 
 */
public class EVMExecutor {

    // Instance of the implementation of the EVMImpl class responsible for
    // the actual work
    private EVMImpl evmImpl_ = null;

    // The status of the EVM
    private String evmStatus_;

    // The default implementation of the EVMImpl class which is
    // responsible for the actual work
    public static String scriptingEVMImplClassName = 
        "org.renvivel.ohs.scripting.ScriptingEVMImpl";

    /**
     * Create an instance. If the implementation can not be created or
     * initialized, the executor is disabled.
     *
     * @param scriptDrivers An array containing the filenames of the drivers
     * for the supported scripting languages.
     * @param sf The object responsible for searching for scripts.
     */
    public EVMExecutor(String [] scriptDrivers, EVMScriptFinder sf) {
        // Instantiate the class responsible for all the work
        String error = "unknown error";
        // Each of the four caught failures leaves evmImpl_ null. Any other exception propagates
        // out of the constructor.
        try {
            // The class is looked up by the name held in the public static field, so that field
            // must be set before the first executor is built.
            Class evmImpClass = Class.forName(scriptingEVMImplClassName);
            if (evmImpClass != null) {
                (evmImpl_ = (EVMImpl) evmImpClass.newInstance()).
                    initImpl(scriptDrivers, sf);
            } else {
                    error = "EVM Implementation Class not found";
            }
        }  catch(EVMException e) {
            error = e.toString();
            // The assignment in the try happens before initImpl runs, so a failing init would
            // otherwise leave a half-initialised implementation in place.
            evmImpl_ = null;
        } catch (ClassNotFoundException e) {
            error = e.toString();
            evmImpl_ = null;
        } catch (IllegalAccessException e) {
            error = e.toString();
            evmImpl_ = null;
        } catch (InstantiationException e) {
            error = e.toString();
            evmImpl_ = null;
        }
        // After this block evmImpl_ is never null. The delegating methods below rely on that,
        // since none of them check it.
        if (evmImpl_ == null) {
            System.out.println(
                "!!!!!!!!!!!!!! Error : " + error);
            disable(error);
        } else {
            // getStatusString reports this "ok" on success, or the error text after disable.
            evmStatus_ = new String("ok");
        }
    }

    /**
     * Indicates whether this EVM instance is initialized.
     *
     * @return True if the EVM is initialized.
     */
    public boolean isInitialized() {
        // A disabled executor holds a DummyEVMImpl, so a non-null evmImpl_ alone does not mean it
        // is usable.
        return evmImpl_ != null && ! (evmImpl_ instanceof DummyEVMImpl);
    }

    /**
     * Verify the given observations.
     *
     * @param obs The list of observations that need verification.
     * @exception EVMException Thrown by this method.
     */
    public synchronized void verify(CalibrationBlock [] obs) throws EVMException {
        // verify, calculateETCS and runScript are serialised on this executor. The timeout and
        // listener methods are not synchronised.
        evmImpl_.verifyImpl(obs);
    }

    /**
     * Calculate the ETCS for the verification scripts.
     *
     * @param obs The list of observations that need verification.
     * @exception EVMException Thrown by this method.
     */
    public synchronized void calculateETCS(CalibrationBlock [] obs) 
        throws EVMException
    {
        evmImpl_.calculateETCSImpl(obs);
    }


    /**
     * Set the script's timeout in milliseconds. A negative timeout value
     * implies that there should be no timeout.
     *
     * @param millis The timeout in milliseconds.
     */
    public void setScriptTimeout(long millis) {
        evmImpl_.setScriptTimeoutImpl(millis);
    }

    /**
     * Return the script timeout.
     *
     * @return The timeout value in milliseconds or a negative number if
     * there is no timeout.
     */
    public long getScriptTimeout() {
        return evmImpl_.getScriptTimeoutImpl();
    }

    /**
     * Returns a list of file name extensions for scripting languages that
     * the configured <code>EVMImpl</code> implementation is capable 
     * of running.
     *
     * @return An array of file extensions associated with supported
     * scripting languages.
     */
    public String [] getSupportedScriptExtensions() {
        return evmImpl_.getSupportedScriptExtensionsImpl();
    }

    /**
     * Execute a script.
     *
     * @param filePath The path of the script that will be executed.
     * @exception EVMException Thrown by this method.
     */
    public synchronized void runScript(File filePath) throws EVMException {
        evmImpl_.runScriptImpl(filePath);
    }

    /**
     * Register a listener with the messages coming from the script execution.
     *
     * @param m The listener object.
     */
    public void addEVMMessageListener(EVMMessageListener m) {
        evmImpl_.addEVMMessageListenerImpl(m);
    }

    /**
     * Remove a listener of the messages coming from the script execution.
     *
     * @param m The listener object.
     */
    public void removeEVMMessageListener(EVMMessageListener m) {
        evmImpl_.removeEVMMessageListenerImpl(m);
    }

    /**
     * Disable the virtual machine.
     *
     * @param reason The reason why the EVM is disabled.
     */
    protected void disable(String reason) {
        // From here on, verification and scripts throw, the timeout reads 0, and no extension is
        // supported.
        evmImpl_ = new DummyEVMImpl();
        evmStatus_ = reason;
    }
    
    /**
     * Get class initialization result string
     *
     * @return The string with "ok" or the error message.
     */
    public String getStatusString() {
        return evmStatus_;
    }

}
