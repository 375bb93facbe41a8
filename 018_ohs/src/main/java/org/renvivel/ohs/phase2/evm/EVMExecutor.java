package org.renvivel.ohs.phase2.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
   * This class is used to execute calibration blocks. 
   * @see org.renvivel.ohs.dfs.CalibrationBlock
*/
public class EVMExecutor
{

    /**
     * Implementation instance
     */
    private EVMImpl evmImpl_ = null;

    /**
     * Status of the EVM
     */
    private String evmStatus_;

    /**
     * Classname
     */
    public static String scriptingEVMImplClassName =
        "org.renvivel.ohs.scripting.ScriptingEVMImpl";

    //---------------------------------------------------------------------------------------------
    /**
     * Constructor.
     *
     * @param evmOptions Options, e.g. scripting drivers
     * @param finder Script finder
     */
    public EVMExecutor(String[] evmOptions, EVMScriptFinder finder)
    {
        // Assume default, unknown error
        String evmStatus = "unknown error";

        // Instantiate e.g. ScriptingEVMImpl
        try
        {
            // The implementation is loaded by name, so an absent class only produces
            // ClassNotFoundException and a disabled executor. The name is a public static field
            // and must be set before construction. A ClassCastException, raised when the class is
            // not an EVMImpl, is not caught and escapes the constructor.
            Class evmImplClass = Class.forName(scriptingEVMImplClassName);
            if (evmImplClass != null)
            {
                // Instantiate appropriate implementation
                evmImpl_ = (EVMImpl)evmImplClass.newInstance();

                // Initialise the implementation
                evmImpl_.initImpl(evmOptions, finder);
            }
            else
            {
                // Could not find EVM Implementation class
                evmStatus = "EVM Implementation Class not found";
            }
        }
        catch (EVMException e)
        {
            // evmImpl_ is reset so that a partly initialised implementation is replaced by the
            // dummy below.
            evmStatus = e.toString();
            evmImpl_ = null;
        }
        catch (ClassNotFoundException e)
        {
            evmStatus = e.toString();
            evmImpl_ = null;
        }
        catch (IllegalAccessException e)
        {
            evmStatus = e.toString();
            evmImpl_ = null;
        }
        catch (InstantiationException e)
        {
            evmStatus = e.toString();
            evmImpl_ = null;
        }

        // After this point evmImpl_ is never null, so the delegating methods below need no null
        // checks.
        if (evmImpl_ == null)
        {
            // Disable, create dummy
            disable(evmStatus);
        }
        else
        {
            // The status is "ok" only when a real implementation initialised without error.
            evmStatus_ = new String("ok");
        }
    }

    //-------------------------------------------------------------------
    public boolean isInitialized()
    {
        // The dummy counts as not initialised, which lets callers tell a disabled executor from a
        // working one.
        if (evmImpl_ == null || evmImpl_ instanceof DummyEVMImpl)
        {
            return false;
        }
        return true;
    }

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
    public synchronized void verify(CalibrationBlock[] calBlocks) throws EVMException
    {
        // verify and runScript both lock this executor, so verification and script runs never
        // overlap on one instance.
        evmImpl_.verifyImpl(calBlocks);
    }


    //-------------------------------------------------------------------
    public void setScriptTimeout(long msec)
    {
        evmImpl_.setScriptTimeoutImpl(msec);
    }


    //-------------------------------------------------------------------
    public long getScriptTimeout()
    {
        return evmImpl_.getScriptTimeoutImpl();
    }


    //-------------------------------------------------------------------
    public String[] getSupportedScriptExtensions()
    {
        return evmImpl_.getSupportedScriptExtensionsImpl();
    }


    //-------------------------------------------------------------------
    public synchronized void runScript(File script) throws EVMException
    {
        evmImpl_.runScriptImpl(script);
    }


    //-------------------------------------------------------------------
    public void addEVMMessageListener(EVMMessageListener listener)
    {
        evmImpl_.addEVMMessageListenerImpl(listener);
    }


    //-------------------------------------------------------------------
    public void removeEVMMessageListener(EVMMessageListener listener)
    {
        evmImpl_.removeEVMMessageListenerImpl(listener);
    }


    //-------------------------------------------------------------------
    /**
     * Disable the EVM instance
     *
     * @param evmStatus Status of EVM
     */
    protected void disable(String evmStatus)
    {
        // The previous implementation is dropped without further calls. Listeners registered on it
        // are not moved to the dummy.
        evmImpl_ = new DummyEVMImpl();
        evmStatus_ = evmStatus;
    }


    /**
     * get the current status string
     */
    public String getStatusString()
    {
        return evmStatus_;
    }


}
