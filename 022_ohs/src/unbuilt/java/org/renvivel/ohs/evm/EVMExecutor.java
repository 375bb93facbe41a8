package org.renvivel.ohs.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 *  Interface to the ESO OHS Scripting Engine.
 *  <br>
 *  The engine implementation is loaded by name from
 *  <code>scriptingEVMImplClassName</code>; if it cannot be loaded or
 *  initialised, a <code>DummyEVMImpl</code> is used instead.
 *
 */
public class EVMExecutor  {


    /**
     *  The actual EVM Engine implementation.
     *
     */
    private EVMImpl evmImpl_;


    /**
     *  Human-readable string describing the EVM status.
     *
     */
    private String evmStatus_;


    /**
     *  Fully qualified name of the EVM implementation class to load.
     *
     */
    public static String scriptingEVMImplClassName =
        "org.renvivel.ohs.scripting.ScriptingEVMImpl";

    /**
     *  Constructor.
     *  <br>
     *  Arguments array may contain zero or more fully qualified scripting driver
     *  class names.
     *
     *  @param args  String array of fully qualified scripting driver class names
     *  @param sfind Interface for look-up the scripts to be executed
     *
     */
    public EVMExecutor(String[] args, 
                       EVMScriptFinder sfind) {
        Class evmImplClass = null;
        // This default is kept only if evmImpl_ ends up null with no caught exception having set a
        // message.
        String msg = "unknown error";
        try {
            evmImplClass = Class.forName(scriptingEVMImplClassName);
            if (evmImplClass != null) {
                // The class needs a public no-argument constructor. A class not implementing
                // EVMImpl gives a ClassCastException, which is not among the caught exceptions and
                // leaves this constructor.
                evmImpl_ = (EVMImpl)evmImplClass.newInstance();
                evmImpl_.initImpl(args, sfind);
            } else
                msg = "EVM Implementation Class not found";
        } catch (EVMException eex) {
            msg = eex.toString();
            // A failed initImpl leaves a half-initialised instance assigned, so it is dropped here
            // to force the dummy fallback.
            evmImpl_ = null;
        } catch (ClassNotFoundException cex) {
            msg = cex.toString();
            evmImpl_ = null;
        } catch (IllegalAccessException iex) {
            msg = iex.toString();
            evmImpl_ = null;
        } catch (InstantiationException ixx) {
            msg = ixx.toString();
            evmImpl_ = null;
        }  
        // After this step evmImpl_ is never null, so the delegating methods below need no null
        // check.
        if (evmImpl_ == null) {
            disable(msg);
        } else {
            evmStatus_ = new String("ok");
        }
    }

    /**
     *  Whether the EVM was successfully initialized.
     *
     */
    public boolean isInitialized() {
        // A dummy means loading or initialisation failed, or disable() was called later.
        if (evmImpl_ == null || evmImpl_ instanceof DummyEVMImpl)
            return false;
        else
            return true;
    }

    /**
     *  Calibration Block verification wrapper.
     *
     */
    public void verify(CalibrationBlock[] setc) 
        throws EVMException {
        // On a disabled executor this always throws, through DummyEVMImpl.
        evmImpl_.verifyImpl(setc);
    }

    /**
     *  EVM Timeout initialisation.
     *
     */
    public void setScriptTimeout(long ts) {
        evmImpl_.setScriptTimeoutImpl(ts);
    }


    /**
     *  Script timeout value.
     *
     */
    public long getScriptTimeout() {
        return evmImpl_.getScriptTimeoutImpl();
    }


    /**
     *  List of script extensions supported by the active EVM engine.
     *
     */
    public String[] getSupportedScriptExtensions() {
        return evmImpl_.getSupportedScriptExtensionsImpl();
    }


    /**
     *  Single script execution.
     *
     */
    public void runScript(File script) throws EVMException {
        evmImpl_.runScriptImpl(script);
    }


    /**
     *  Register an instance of <code>EVMMessageListener</code>.
     *
     */
    public void addEVMMessageListener(EVMMessageListener evml) {
        evmImpl_.addEVMMessageListenerImpl(evml);
    }


    /**
     *  Unregister an instance of <code>EVMMessageListener</code>.
     *
     */
    public void removeEVMMessageListener(EVMMessageListener evml) {
        evmImpl_.removeEVMMessageListenerImpl(evml);
    }


    
    /**
     *  Disable access to EVM.
     *  
     *  <code>evmImpl_</code> is instantiated as DummyEVMImpl, and
     *  <code>evmStatus_</code> is set to the error message passed as argument.
     *
     */
    protected void disable(String msg) {
        // This replaces any loaded engine, which gets no notice. Later calls then throw or do
        // nothing, and isInitialized() returns false.
        evmImpl_   = new DummyEVMImpl();
        evmStatus_ = msg;
    } 


    /**
     *  EVM human-readable status.
     *  Mostly for initialization errors.
     * 
     */
    public String getStatusString() {
        return evmStatus_;
    }
}
