/*
 * Adapts the scripting layer to the EVM interface. initImpl registers an interpreter for each
 * requested script extension and stores the finder. verifyImpl then walks the calibration blocks,
 * asks the finder for each block's scripts and runs them through runScriptImpl, which picks an
 * interpreter by file extension. While a block's scripts run, testObs_ holds just that block
 * wrapped as an ObservationBlockAPI, which scripts read through getNumberOfObservationBlocks and
 * getObservationBlockAt. The message methods pass each call on to every registered
 * EVMMessageListener, and initImpl must run before verifyImpl because verifyImpl uses the stored
 * finder.
 */
package org.renvivel.ohs.scripting;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.evm.EVMException;
import org.renvivel.ohs.evm.EVMImpl;
import org.renvivel.ohs.evm.EVMMessageListener;
import org.renvivel.ohs.evm.EVMScriptFinder;

public class ScriptingEVMImpl extends ScriptingBox implements EVMImpl {
    protected static Category stdlog_ =
	Category.getInstance(ScriptingEVMImpl.class);

    /** Observation blocks currently under test. */
    private ObservationBlockAPI [] testObs_;

    /**
     * Set by initImpl and read by verifyImpl for each block; it stays null until initImpl has run.
     */
    private EVMScriptFinder scriptFinder_;

    /**
     * Vector of EVMMessageListeners.
     */
    private Vector  messageListeners_ = new Vector();
    /**
     * Holds the value in seconds exactly as passed to setScriptTimeoutImpl and returned unchanged
     * by getScriptTimeoutImpl.
     */
    private long scriptTimeout_;

    public ScriptingEVMImpl() {
	// Starts with an empty block array, so the block accessors report zero blocks before any
	// verification.
	setOBsForTesting(null, -1, -1);
    }

    public void initImpl(String [] scriptExt,
			 EVMScriptFinder scriptFinder) throws EVMException {
	if (scriptExt == null || scriptExt.length == 0
	    || scriptFinder == null)
	    throw new EVMException("Empty or null parameters");
	
	// The finder is stored before the extensions are registered, so it is kept even if a later
	// extension fails.
	scriptFinder_ = scriptFinder;

	ScriptInterpreterManager manager =
	    ScriptInterpreterManager.getInstance();
	
	try {
	    for (int i = 0; i < scriptExt.length; i++) {
		// A false result means no driver exists for that extension; the first failure stops the
		// loop and leaves the earlier extensions registered.
		if (! manager.addScriptInterpreter(scriptExt[i]))
		    throw new EVMException("Script driver not found: "
					   + scriptExt[i]);
	    }
	} catch (Exception e) {
	    // This also catches the EVMException thrown just above and rewraps it with the same
	    // message.
	    throw new EVMException (e.getMessage());
	}

	return;
    }

    /** Wrap the blocks from start (inclusive) to stop (exclusive) for testing.
      */
    private void setOBsForTesting(CalibrationBlock [] obs, int start, int stop) {
	if (obs == null) {
	    testObs_ = new ObservationBlockAPI[0];
	} else {
	    // For start 2 and stop 3 the array has length 1, and slot 0 wraps obs[2].
	    testObs_ = new ObservationBlockAPI[stop - start];
	    for (int i = start; i < stop; i++) {
		testObs_[i - start] = new ObservationBlockAdaptor(obs[i]);
	    }
	}
	
	return;
    }

    public void verifyImpl(CalibrationBlock [] obs) throws EVMException {
	for (int i = 0; i < obs.length; i++) {
	    Vector scripts = scriptFinder_.findScripts(obs[i]);
	    if (scripts == null || scripts.size() <= 0) {
		stdlog_.info ("EVM: Initialized but no EVM scripts"
			      + " located for this instrument.");
	    } else {
		stdlog_.info ("EVM: Performing EVM tests.");
		// Narrows the test set to this single block, so scripts see only obs[i], at index 0; after
		// the loop the last tested block stays in testObs_.
		setOBsForTesting(obs, i, i + 1);
		// An EVMException from any script ends verification, so later blocks are not tested.
		verifyOB(scripts);
	    }
	}

	return;
    }

    private void verifyOB(Vector scripts) throws EVMException {
	for (int i = 0; i < scripts.size(); i++) {
	    Object unk = scripts.elementAt(i);
	    // The finder returns an untyped Vector; anything other than a File aborts the run with an
	    // EVMException.
	    if (unk instanceof File) {
		runScriptImpl((File)unk);
	    } else {
		throw new EVMException("Non-File object returned by"
				       + " EVMScriptFinder");
	    }
	}
    }

    public void setScriptTimeoutImpl(long seconds) {
	scriptTimeout_ = seconds;
	return;
    }

    public long getScriptTimeoutImpl() {
	return scriptTimeout_;
    }

    public String [] getSupportedScriptExtensionsImpl() {
	return ScriptInterpreterManager.getInstance().getFileExtensions();
    }

    /** Run the file with the interpreter registered for its extension. */
    public void runScriptImpl(File file) throws EVMException {
	ScriptInterpreterManager manager =
	    ScriptInterpreterManager.getInstance();
		
	String fileName = file.getName();
	
	int dotPos = fileName.lastIndexOf('.');
	// For "check.py" dotPos is 5 and the extension is "py"; with no dot, dotPos + 1 passes the end
	// of the string, so substring throws and the file is reported as having no driver.
	if (dotPos < 0) dotPos = fileName.length();
	
	String fileExt = null;
	try {
	    fileExt = fileName.substring(dotPos + 1);
	} catch (StringIndexOutOfBoundsException e) {
	    throw new EVMException("No script driver found for: "
				   + file.getPath());
	}
	
	ScriptInterpreter interpreterToUse =
	    manager.selectInterpreterByFileExt(fileExt);
		
	if (interpreterToUse == null)
	    throw new EVMException("No script driver found for: "
				   + file.getPath());

	try {
	    interpreterToUse.executeFile(file);
	} catch (ScriptInterpreterException e) {
	    // Interpreter failures are rethrown as EVMException and keep only the message.
	    throw new EVMException(e.getMessage());
	}
	
	return;
    }


    public void addEVMMessageListenerImpl(EVMMessageListener m) {
	// Null listeners are ignored; the Vector keeps duplicates, so a listener added twice receives
	// each message twice.
	if(m != null)
	    messageListeners_.addElement(m);
    }

    public void removeEVMMessageListenerImpl(EVMMessageListener m) {
	// removeElement drops only the first matching entry, so a listener added twice needs two
	// removals.
	if(m != null)
	    messageListeners_.removeElement(m);
    }


    // --- Convenience routines for local use.

    public int getNumberOfObservationBlocks() {return testObs_.length;}

    public ObservationBlockAPI getObservationBlockAt(int index) {
	// An index outside 0 to getNumberOfObservationBlocks() - 1 throws
	// ArrayIndexOutOfBoundsException.
	return testObs_[index];
    }



    public void infoMessage(String message) {
	EVMMessageListener l;
	// Listeners are called in the order they were added, and an exception from one stops delivery
	// to the rest.
	for(Enumeration e = messageListeners_.elements(); e.hasMoreElements();){
	    l = (EVMMessageListener)e.nextElement();
	    l.infoMessage(message);
	}
    }

    public void warningMessage(String message) {
	EVMMessageListener l;
	for(Enumeration e = messageListeners_.elements(); e.hasMoreElements();){
	    l = (EVMMessageListener)e.nextElement();
	    l.warningMessage(message);
	}
    }

    public void errorMessage(String message) {
	EVMMessageListener l;
	for(Enumeration e = messageListeners_.elements(); e.hasMoreElements();){
	    l = (EVMMessageListener)e.nextElement();
	    l.errorMessage(message);
	}
    }

    public void headerMessage(String message) {
	EVMMessageListener l;
	for(Enumeration e = messageListeners_.elements(); e.hasMoreElements();){
	    l = (EVMMessageListener)e.nextElement();
	    l.headerMessage(message);
	}
    }

    public void footerMessage(String message) {
	EVMMessageListener l;
	for(Enumeration e = messageListeners_.elements(); e.hasMoreElements();){
	    l = (EVMMessageListener)e.nextElement();
	    l.footerMessage(message);
	}
    }

    /**
     * Only tells each listener that warnings were cleared; this class itself keeps no message
     * state.
     */
    public void clearWarnings() {
	EVMMessageListener l;
	for(Enumeration e = messageListeners_.elements(); e.hasMoreElements();){
	    l = (EVMMessageListener)e.nextElement();
	    l.warningsWereCleared();
	}
    }


    /**
     * Like clearWarnings, this only notifies the listeners.
     */
    public void clearErrors() {
	EVMMessageListener l;
	for(Enumeration e = messageListeners_.elements(); e.hasMoreElements();){
	    l = (EVMMessageListener)e.nextElement();
	    l.errorsWereCleared();
	}
    }
}
