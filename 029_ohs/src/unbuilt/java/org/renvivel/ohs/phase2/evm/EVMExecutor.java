/*
 * Wraps a script engine whose class is named by scriptingEVMImplClassName and loaded by
 * reflection. The constructor creates the engine and calls initImpl on it. On any failure it
 * installs a DummyEVMImpl through disable and keeps the error text as the status; otherwise the
 * status is "ok". Every public operation forwards to evmImpl_, and verify, calculateETCS and
 * runScript are synchronized on the executor.
 */
package org.renvivel.ohs.phase2.evm;

import java.io.File;

import org.renvivel.ohs.dfs.CalibrationBlock;

public class EVMExecutor {
    
    public boolean isInitialized() {
        boolean bool = false;
        // True only when the reflected engine loaded and initialized. After disable swaps in the
        // dummy, this returns false even though evmImpl_ is not null.
        if (evmImpl_ != null && !(evmImpl_ instanceof DummyEVMImpl))
            bool = true;
        return bool;
    }

    
    public synchronized void verify(CalibrationBlock[] calibrationblocks) throws EVMException {
        evmImpl_.verifyImpl(calibrationblocks);
    }

    
    public synchronized void calculateETCS(CalibrationBlock[] calibrationblocks) throws EVMException {
        evmImpl_.calculateETCSImpl(calibrationblocks);
    }

    
    public void setScriptTimeout(long l) {
        evmImpl_.setScriptTimeoutImpl(l);
    }

    
    public long getScriptTimeout() {
        return evmImpl_.getScriptTimeoutImpl();
    }

    
    public String[] getSupportedScriptExtensions() {
        return evmImpl_.getSupportedScriptExtensionsImpl();
    }

    
    public synchronized void runScript(File file) throws EVMException {
        evmImpl_.runScriptImpl(file);
    }

    
    public void addEVMMessageListener(EVMMessageListener evmmessagelistener) {
        evmImpl_.addEVMMessageListenerImpl(evmmessagelistener);
    }

    
    public void removeEVMMessageListener(EVMMessageListener evmmessagelistener) {
        evmImpl_.removeEVMMessageListenerImpl(evmmessagelistener);
    }

    
    /**
     * Swapping in the dummy, rather than leaving null, keeps the forwarding methods from failing
     * on a null field after an error.
     */
    protected void disable(String string) {
        evmImpl_ = new DummyEVMImpl();
        evmStatus_ = string;
    }

    
    public String getStatusString() {
        return evmStatus_;
    }

    
    private EVMImpl evmImpl_;
    private String evmStatus_;

    
    private final void initFields() {
        evmImpl_ = null;
    }

    
    public EVMExecutor(String[] strings, EVMScriptFinder evmscriptfinder) {
        initFields();
        String string = "unknown error";
        try {
            Class implClass;
            if ((implClass = (Class.forName(scriptingEVMImplClassName))) != null) {
                evmImpl_ = (EVMImpl) implClass.newInstance();
                // initImpl receives the driver names and the script finder; an EVMException thrown
                // here drops the engine and leads to disable.
                evmImpl_.initImpl(strings, evmscriptfinder);
            } else
                string = "EVM Implementation Class not found";
        } catch (EVMException evmexception) {
            string = evmexception.toString();
            evmImpl_ = null;
        } catch (ClassNotFoundException classnotfoundexception) {
            string = classnotfoundexception.toString();
            evmImpl_ = null;
        } catch (IllegalAccessException illegalaccessexception) {
            string = illegalaccessexception.toString();
            evmImpl_ = null;
        } catch (InstantiationException instantiationexception) {
            string = instantiationexception.toString();
            evmImpl_ = null;
        }
        // Each catch branch sets evmImpl_ to null, so this single check routes every failure to
        // disable with its message.
        if (evmImpl_ == null)
            disable(string);
        else
            evmStatus_ = new String("ok");
    }

    
    /**
     * Public and not final, so it can be reassigned before construction to load a different engine
     * class.
     */
    public static String scriptingEVMImplClassName = "org.renvivel.ohs.scripting.ScriptingEVMImpl";
}
