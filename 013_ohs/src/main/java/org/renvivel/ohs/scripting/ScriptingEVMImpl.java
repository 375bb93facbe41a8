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
 * The class <CODE>ScriptingEVMImpl</CODE> is the concrete implementation of the EVM based on a
 * scripting engine. <CODE>ScriptingEVMImpl</CODE> inherits from <CODE>ScriptingBox</CODE> and
 * implements <CODE>EVMImpl</CODE>; it performs validation on the ObservationBlocks (ob)
 * and runs the execution time scripts of the current ob using
 * scripting.
 */
public class ScriptingEVMImpl extends ScriptingBox implements EVMImpl {

    /**
     * Shared by all instances; used for progress and debug output of the validation runs.
     */
    protected static Logger stdlog_ = Logger.getLogger(ScriptingEVMImpl.class);

    /**
     * The current ob to test, valid only while perfoming validation of the ob.
     */
    private ObservationBlockAPI[] testObs_ = null;
    /**
     * Stays null until initImpl succeeds, so verifyImpl and calculateETCSImpl must only be called
     * after it.
     */
    private EVMScriptFinder scriptFinder_  = null;
    /**
     * Listeners are notified in the order they were added; the same listener added twice is
     * notified twice.
     */
    private Vector messageListeners_ = new Vector();
    /**
     * Only stored and returned here; 0 is the value before any call to setScriptTimeoutImpl.
     */
    private long scriptTimeout_ = 0L;

    /**
     * Constructor for ScriptingEVMImpl. Sets the obs to test
     * to an empty array.
     */
    public ScriptingEVMImpl() {
        // Leaves an empty array rather than null, so getNumberOfObservationBlocks returns 0 before
        // any test instead of failing.
        setOBsForTesting(null, -1, -1);
    }

    /**
     * Initializes the EVM.
     * @param scriptDrivers Names of the drivers required by the EVM Scripts
     * found by the script finder.
     * @param sf The script finder associated with the EVM implementation.
     * @exception EVMException if the EVM can't be correctly initialized.
     */
    public void initImpl(String[] scriptDrivers, EVMScriptFinder sf)
                                                throws EVMException {

        // The driver list and finder are checked before anything is stored, so a rejected call
        // leaves the previous finder in place.
        if (scriptDrivers == null || scriptDrivers.length == 0 ||
                                                               sf == null) {
            throw new EVMException("Empty or null parameters");
        }
        // The finder is stored before the drivers are registered, so it stays set even when a
        // later driver is not found.
        this.scriptFinder_ = sf;

        ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();

        // Drivers registered before a failing one stay registered with the manager.
        try {
            for(int i = 0; i < scriptDrivers.length; i++) {
                if (!man.addScriptInterpreter(scriptDrivers[i])) {
                    throw new EVMException("Script driver not found: " +
                                                                  scriptDrivers[i]);
                }
            }
        }
        catch(Exception ex) {
            // This also catches the "not found" exception thrown above; only its message survives
            // the rewrapping.
            throw new EVMException(ex.getMessage());
        }
    }

    /**
     * Wraps obs[start] to obs[end - 1] so that scripts see them from index 0. For example, start 3
     * and end 4 give a one-element array holding obs[3]. Requires start <= end, both within the
     * array.
     */
    private void setOBsForTesting(CalibrationBlock[] obs, int start, int end) {
        if (obs != null) {
            testObs_ = new ObservationBlockAPI[end - start];
            for (int i = start; i < end; i++) {
                testObs_[i - start] = new ObservationBlockAdaptor(obs[i]);
            }
        }
        else {
            testObs_ = new ObservationBlockAPI[0];
        }
    }

    /**
     * Validates the given obs. For each ob the EVM scripts are looked up
     * through the script finder and run against that ob.
     * @param obs is a pointer to the array of the ob.
     */
    public void verifyImpl(CalibrationBlock[] obs) throws EVMException {
        // Each ob gets its own script lookup, and the obs are tested one at a time, in array
        // order.
        Vector scriptList = null;

        for (int i = 0; i < obs.length; i++) {
            scriptList = scriptFinder_.findScriptsEVM(obs[i]);
            // An exception from any ob stops the loop, so later obs are not tested.
            runScripts(obs, i, scriptList);
        }
    }

    /**
     * Runs the EVM scripts.
     * @param obs The ob to be tested.
     * @param index The index of the ob to be tested.
     * @param ScriptList Array (Vector) of EVM scripts found.
     * @exception EVMException if the execution of a script failed or if an invalid
     * script is triggered.
     */
    public void runScripts(CalibrationBlock[] obs, int index,
                                                   Vector ScriptList)
                                                         throws EVMException {
        // The ob is exposed to the scripts only when there is something to run; otherwise the
        // previous test ob stays in place.
        if (ScriptList != null && ScriptList.size() > 0) {
            stdlog_.info("EVM: Performing EVM tests.");
            // This must come before runScript, since the scripts read the ob through
            // getObservationBlockAt(0).
            setOBsForTesting(obs, index, index + 1);
            runScript(ScriptList);
        }
        else {
            stdlog_.info("EVM: Initialized but no EVM scripts located for this instrument.");
        }
    }

    /**
     * Runs the ETCS scripts.
     * @param obs The ob to be tested.
     * @param index The index of the ob to be tested.
     * @param ScriptList Array (Vector) of EVM scripts found.
     * @exception EVMException if the execution of a script failed or if an invalid
     * script is triggered.
     */
    public void runExecScripts(CalibrationBlock[] obs, int index, Vector ScriptList)
                                                         throws EVMException {
        // Same as runScripts, except that an empty or null list is skipped without logging.
        if (ScriptList != null && ScriptList.size() > 0) {
            stdlog_.info("EVM: Performing EVM tests.");
            setOBsForTesting(obs, index, index + 1);
            runScript(ScriptList);
        }
    }

    /**
     * Looks up the execution time scripts for each ob in turn and runs them against that ob.
     */
    public void calculateETCSImpl(CalibrationBlock[] obs) throws EVMException {

    stdlog_.debug(">>>>>>>>>IN ETCS IMPLEMENTATION");
     Vector scriptList = null;

      for(int i = 0; i < obs.length; i++) {
          scriptList = scriptFinder_.findScriptsExecTime(obs[i]);
          runExecScripts(obs, i, scriptList);
      }
    }

    /**
     * Runs the EVM scripts.
     * @param ScriptList Array (Vector) of EVM scripts found.
     * @exception EVMException if the execution of a script failed or if an invalid
     * script is triggered.
     */
    private void runScript(Vector ScriptList) throws EVMException {

        // Scripts run in list order and the first failure stops the rest.
        for (int i = 0; i < ScriptList.size(); i++) {
            Object obj = ScriptList.elementAt(i);
            // Anything that is not a File is rejected before it reaches the interpreter.
            if (!(obj instanceof File)) {
                throw new EVMException("Non-File object returned by EVMScriptFinder");
            }
            runScriptImpl((File)obj);
        }
    }

    /**
     * Sets the EVM timeout that is to say the maximum amount of time that
     * an EVM script may take to execute, in milliseconds.
     * @param millis Maximum script execution time, in milliseconds.
     */
    public void setScriptTimeoutImpl(long millis) {
        scriptTimeout_ = millis;
    }

    /**
     * Returns the EVM timeout that is to say the maximum amount of time that
     * an EVM script may take to execute, in milliseconds.
     */
    public long getScriptTimeoutImpl() {
        return scriptTimeout_;
    }

    /**
     * Returns a list of the supported script filename extensions (i.e.
     * which are the script filename extensions that can be run by this EVM).
     */
    public String[] getSupportedScriptExtensionsImpl() {
        return ScriptInterpreterManager.getInstance().getFileExtensions();
    }

    /**
     * Executes a single script.
     * @param scriptFile EVM script to run.
     * @exception EVMException if the execution of a script failed or if an invalid
     * script is triggered.
     */
    public void runScriptImpl(File scriptFile) throws EVMException {
        ScriptInterpreterManager man = ScriptInterpreterManager.getInstance();

        String fileName = scriptFile.getName();
        stdlog_.debug("Filename "+fileName);
        // The text after the last dot selects the driver, so "a.b.py" gives "py".
        int extDot = fileName.lastIndexOf('.');
        String ext = null;

        // With no dot, extDot becomes the length, and substring(length + 1) then throws. That
        // turns an extensionless name into the "No script driver" error below.
        if(extDot < 0) {
            //No dot found. Impossible to determine file's extension.
            extDot = fileName.length();
        }

        try {
            ext = fileName.substring((extDot + 1));
        }
        catch(StringIndexOutOfBoundsException ex) {
            throw new EVMException("No script driver found for: " +
                                                scriptFile.getPath());
        }

        /*
         * Select the correct script driver.
         */
        ScriptInterpreter si = man.selectInterpreterByFileExt(ext);
        if(si == null) {
            throw new EVMException("No script driver found for: " +
                                                scriptFile.getPath());
        }
        try {
            stdlog_.debug("Executing script");
            // Runs in the calling thread; interpreter failures come back as EVMException with only
            // their message kept.
            si.executeFile(scriptFile);
        }
        catch(ScriptInterpreterException siex) {
            throw new EVMException(siex.getMessage());
        }
    }

    /**
     * Adds an EVMMessageListener, which will be notified of the messages sent by the scripts.
     * The argument is an object of a class which implements the interface <CODE>EVMMessageListener</CODE>
     * This method adds this object to the list of listeners, kept in a vector.
     * @param m the reference to the object which implements the interface.
     */
    public void addEVMMessageListenerImpl(EVMMessageListener m) {
        // A null listener is ignored rather than stored, so the notify loops never meet null.
        if (m != null) {
            messageListeners_.addElement(m);
        }
    }

    /**
     * Removes an EVMMessageListener, which will not be notified of messages from now on.
     * The argument is an object reference of a class which implements the interface <CODE>EVMMessageListener</CODE>
     * This method removes the object from list.
     * @param m the reference to be remove from the list.
     */
    public void removeEVMMessageListenerImpl(EVMMessageListener m) {
        if (m != null) {
            // Vector removes only the first occurrence, so a listener that was added twice stays
            // registered once.
            messageListeners_.removeElement(m);
        }
    }

    public int getNumberOfObservationBlocks() {
        return testObs_.length;
    }

    public ObservationBlockAPI getObservationBlockAt(int index) {
        // The index is not checked; anything outside 0 to getNumberOfObservationBlocks() - 1
        // throws ArrayIndexOutOfBoundsException.
        return testObs_[index];
    }

    /**
     * The message-forwarding methods below pass script output unchanged to every registered
     * listener.
     */
    public void infoMessage(String message) {
        EVMMessageListener l;
        for (Enumeration e = messageListeners_.elements(); e.hasMoreElements();) {
            l = (EVMMessageListener)e.nextElement();
            l.infoMessage(message);
        }
    }

    public void warningMessage(String message) {
        EVMMessageListener l;
        for (Enumeration e = messageListeners_.elements(); e.hasMoreElements();) {
            l = (EVMMessageListener)e.nextElement();
            l.warningMessage(message);
        }
    }

    public void errorMessage(String message) {
        EVMMessageListener l;
        for (Enumeration e = messageListeners_.elements(); e.hasMoreElements();) {
            l = (EVMMessageListener)e.nextElement();
            l.errorMessage(message);
        }
    }

    public void headerMessage(String message) {
        EVMMessageListener l;
        for (Enumeration e = messageListeners_.elements(); e.hasMoreElements();) {
            l = (EVMMessageListener)e.nextElement();
            l.headerMessage(message);
        }
    }

    public void footerMessage(String message) {
        EVMMessageListener l;
        for (Enumeration e = messageListeners_.elements(); e.hasMoreElements();) {
            l = (EVMMessageListener)e.nextElement();
            l.footerMessage(message);
        }
    }

    public void clearWarnings() {
        EVMMessageListener l;
        for (Enumeration e = messageListeners_.elements(); e.hasMoreElements();) {
            l = (EVMMessageListener)e.nextElement();
            l.warningsWereCleared();
        }
    }

    public void clearErrors() {
        EVMMessageListener l;
        for (Enumeration e = messageListeners_.elements(); e.hasMoreElements();) {
            l = (EVMMessageListener)e.nextElement();
            l.errorsWereCleared();
        }
    }
}
