package org.renvivel.ohs.scripting;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EVMException;
import org.renvivel.ohs.evm.EVMImpl;
import org.renvivel.ohs.evm.EVMMessageListener;
import org.renvivel.ohs.evm.EVMScriptFinder;

/**
 * EVM implementation that runs verification and execution time scripts
 * through the registered script interpreters.
 */
public class ScriptingEVMImpl extends ScriptingBox implements EVMImpl {

    // Define a static logger attribute
    protected static Logger stdlog_ = Logger.getLogger(ScriptingEVMImpl.class);

    /** Test OBs */
    private ObservationBlockAPI[] testObs_ = null;

    /** Script finder instance */
    private EVMScriptFinder scriptFinder_ = null;

    /** Message listener vector */
    private Vector<EVMMessageListener> messageListeners_ = new Vector<EVMMessageListener>();

    /** Script timeout in ms */
    private long scriptTimeout_ = 0;

    /**
     * Default constructor; starts with no OBs for testing
     */
    public ScriptingEVMImpl() {
        // Starts with an empty array so scripts asking for blocks before any run see zero rather
        // than null.
        setOBsForTesting(null, -1, -1);
    }

    /**
     * Check the given parameters and initialize the
     * Script Interpreter Manager.
     * 
     * @param scriptDrivers
     * @param sf
     */
    public void initImpl(String[] scriptDrivers, EVMScriptFinder sf) throws EVMException {
        // Requires at least one driver and a finder; both are needed before any script can run.
        if (scriptDrivers == null ||
            scriptDrivers.length == 0 ||
            sf == null)
            throw new EVMException("Empty or null parameters");

        scriptFinder_ = sf;
        ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();
        try {
            for (int i = 0; i < scriptDrivers.length; i++) {
                // Stops at the first driver that cannot be added, leaving drivers added before it
                // registered.
                if (!man.addScriptInterpreter(scriptDrivers[i]))
                    throw new EVMException("Script driver not found: " + scriptDrivers[i]);
            }
        } catch (Exception ex) {
            // Every failure, including the not-found exception thrown just above, is rewrapped
            // keeping only its message.
            throw new EVMException(ex.getMessage());
        }
    }

    /**
     * Utility method used to set the OBs for testing.
     *
     * <p>Creates an ObservationBlockAdaptor array and stores it.
     *
     * @param obs OBs
     * @param start first element of OBs
     * @param end last element to add + 1
     */
    private void setOBsForTesting(CalibrationBlock[] obs, int start, int end) {
        if (obs == null) {
            testObs_ = new ObservationBlockAPI[0];
        } else {
            // end is exclusive, e.g. start 2 and end 3 gives a one-element array holding obs[2].
            testObs_ = new ObservationBlockAPI[end - start];
            for (int i = start; i < end; i++)
                testObs_[i - start] = new ObservationBlockAdaptor(obs[i]);
        }
    }

    /**
     * Verify the ETS obsBlocks. The EVM system accesses the blocks through the
     * EVMImpl wrapper and not the actual underlying block.
     *
     * @param obs The array of blocks to verify.
     */
    public void verifyImpl(CalibrationBlock[] obs) throws EVMException {
        for (int i = 0; i < obs.length; i++) {
            Vector<File> scriptList = scriptFinder_.findScriptsEVM(obs[i]);
            // Scripts are run one block at a time, so each script only sees the single block under
            // test.
            runScripts(obs, i, scriptList);
        }
    }

    /**
     * Run the EVM scripts.
     * 
     * @param obs
     * @param i
     * @param scriptList
     * @throws EVMException
     */
    public void runScripts(CalibrationBlock[] obs, int i, Vector<File> scriptList) throws EVMException {
        if (scriptList != null && scriptList.size() > 0) {
            stdlog_.debug("EVM: Performing EVM tests.");
            // The test set is replaced before running, so getObservationBlockAt(0) returns the
            // block at index i.
            setOBsForTesting(obs, i, i+1);
            runScript(scriptList);
        } else {
            stdlog_.debug("EVM: Initialized but no EVM scripts located for this instrument.");
        }
    }
    
    /**
     * Run the execution time scripts.
     * 
     * @param obs
     * @param i
     * @param scriptList
     * @throws EVMException
     */
    public void runExecScripts(CalibrationBlock[] obs, int i, Vector<File> scriptList) throws EVMException {
        if (scriptList != null && scriptList.size() > 0) {
            stdlog_.debug("EVM: Performing EVM tests.");
            setOBsForTesting(obs, i, i+1);
            runScript(scriptList);
        }
    }
    
    /**
     * Calculate the execution time of the ETS obsBlocks. The EVM system accesses the blocks through the
     * EVMImpl wrapper and not the actual underlying block. 
     *
     * @param obs The array of blocks to verify.
     */
    public void calculateETCSImpl(CalibrationBlock[] obs) throws EVMException {
        stdlog_.debug(">>>>>>>>>IN ETCS IMPLEMENTATION");
        for (int i = 0; i < obs.length; i++) {
            // Uses the execution-time script list rather than the verification list; blocks with
            // no scripts are skipped silently.
            Vector<File> scriptList = scriptFinder_.findScriptsExecTime(obs[i]);
            runExecScripts(obs, i, scriptList);
        }
    }

    /**
     * Run the list of scripts passed to the method.
     * 
     * @param scriptList
     * @throws EVMException
     */
    private void runScript(Vector<File> scriptList) throws EVMException {
        for (int i = 0; i < scriptList.size(); i++) {
            Object script = scriptList.elementAt(i);
            // The check guards against finders returning other objects through raw collections.
            if (!(script instanceof File))
                throw new EVMException("Non-File object returned by EVMScriptFinder");
            // The first failing script aborts the rest of the list.
            runScriptImpl((File)script);
        }
    }

    /**
     * Set the timeout for script executions
     *
     * @param millis timeout milliseconds
     */
    public void setScriptTimeoutImpl(long millis) {
        // The value is only stored and returned here; nothing in this class enforces it.
        scriptTimeout_ = millis;
    }

    /**
     * Retrieve the timeout used for script executions
     *
     * @return script timeout in milliseconds
     */
    public long getScriptTimeoutImpl() {
        return scriptTimeout_;
    }

    public String[] getSupportedScriptExtensionsImpl() {
        return ScriptInterpreterManager.getInstance().getFileExtensions();
    }

    /**
     * Utility method that passes the script execution request on to
     * an available interpreter.
     *
     * @throws EVMException implementation exception
     */
    public void runScriptImpl(File script) throws EVMException {
        ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();
        String fileName = script.getName();
        stdlog_.debug("Filename " + fileName);
        // The last dot selects the extension, e.g. "check.v2.tcl" gives "tcl".
        int extDot = fileName.lastIndexOf(".");
        String ext = null;

        // With no dot, the index is moved to the end so that substring(length + 1) throws and is
        // reported as no driver found.
        if (extDot < 0)
            extDot = fileName.length();

        try {
            ext = fileName.substring(extDot + 1);
        }
        catch (StringIndexOutOfBoundsException ex) {
            throw new EVMException("No script driver found for: " + script.getPath());
        }
        // Selection goes by extension only, so the file content is never inspected.
        ScriptInterpreter si = man.selectInterpreterByFileExt(ext);
        if (si == null)
            throw new EVMException("No script driver found for: " + script.getPath());
        try {
            stdlog_.debug("Executing script");
            si.executeFile(script);
        } catch (ScriptInterpreterException siex) {
            throw new EVMException(siex.getMessage());
        }
    }

    /**
     * Adds an event listener
     */
    public void addEVMMessageListenerImpl(EVMMessageListener m) {
        // Null listeners are ignored so the broadcast loops never hit a null element.
        if (m != null)
            messageListeners_.addElement(m);
    }

    public void removeEVMMessageListenerImpl(EVMMessageListener m) {
        if (m != null)
            messageListeners_.removeElement(m);
    }

    @Override
    public int getNumberOfObservationBlocks() {
        return testObs_.length;
    }

    @Override
    public ObservationBlockAPI getObservationBlockAt(int i) {
        // The index is not checked; anything outside the current test set throws
        // ArrayIndexOutOfBoundsException.
        return testObs_[i];
    }

    @Override
    public void infoMessage(String message) {
        // Enumerating a Vector does not fail fast, so listeners changed during a broadcast do not
        // abort it.
        Enumeration<EVMMessageListener> e = messageListeners_.elements();
        while(e.hasMoreElements()) {
            EVMMessageListener l = e.nextElement();
            l.infoMessage(message);
        }
    }

    @Override
    public void warningMessage(String message) {
        Enumeration<EVMMessageListener> e = messageListeners_.elements();
        while(e.hasMoreElements()) {
            EVMMessageListener l = e.nextElement();
            l.warningMessage(message);
        }
    }

    @Override
    public void errorMessage(String message) {
        Enumeration<EVMMessageListener> e = messageListeners_.elements();
        while(e.hasMoreElements()) {
            EVMMessageListener l = e.nextElement();
            l.errorMessage(message);
        }
    }

    @Override
    public void headerMessage(String message) {
        Enumeration<EVMMessageListener> e = messageListeners_.elements();
        while(e.hasMoreElements()) {
            EVMMessageListener l = e.nextElement();
            l.headerMessage(message);
        }
    }

    @Override
    public void footerMessage(String message) {
        Enumeration<EVMMessageListener> e = messageListeners_.elements();
        while(e.hasMoreElements()) {
            EVMMessageListener l = e.nextElement();
            l.footerMessage(message);
        }
    }

    @Override
    public void clearWarnings() {
        Enumeration<EVMMessageListener> e = messageListeners_.elements();
        while(e.hasMoreElements()) {
            EVMMessageListener l = e.nextElement();
            l.warningsWereCleared();
        }
    }

    @Override
    public void clearErrors() {
        Enumeration<EVMMessageListener> e = messageListeners_.elements();
        while(e.hasMoreElements()) {
            EVMMessageListener l = e.nextElement();
            l.errorsWereCleared();
        }
    }
}
