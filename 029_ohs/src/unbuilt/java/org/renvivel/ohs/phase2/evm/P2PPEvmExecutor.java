/*
 * Lazily builds a single executor whose settings come from OHSConfig. Driver names and setup
 * scripts are read from keys numbered from 1 until the first empty value, and a timeout is read
 * from its own key. setup runs on every call to getInstance or evmConfigured but builds the
 * instance only once. With no drivers it clears evmConfigured_ and leaves the instance null. The
 * verify overloads wrap one CalibrationBlock in an array and attach a fresh message listener for
 * the call. They copy the collected text into the caller's buffers or turn it into a boolean, then
 * remove the listener.
 */
package org.renvivel.ohs.phase2.evm;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * This class allows the Phase 2 application to run scripts, in particular to check 
 * the meta-data integrity of a CalibrationBlock object. It is a singleton object, which
 * use a driver constructed according to the specified properties. How to run these
 * scripts from Phase 2 is hidden, but in this case a list of drivers is read and initialized.
 * For each driver, the specified init scripts are then executed.
 * This class extends EVMExecutor and adds suitable objects which extend core EVM objects,
 * e.g., EVMScriptFinder. This will assure that script to be run in this case are the one
 * that are defined specifically by P2PP (see e.g., P2PPScriptFinder).
 */
public class P2PPEvmExecutor extends EVMExecutor {

    /**
     * Assigned in the static initializer below, so it is ready before setup can log.
     */
    protected static Category stdlog_;

    private static P2PPEvmExecutor instance_;

    /**
     * Set to true by the static initializer and cleared by setup when no driver keys are found.
     * Once cleared, setup stops trying.
     */
    private static boolean evmConfigured_;

    public static boolean evmConfigured() {
        // Running setup first means the answer reflects whether any drivers were actually found.
        P2PPEvmExecutor.setup();
        return evmConfigured_;
    }


    /**
     * Singleton accessor: this should be the only method accessible from outside for
     * using a driver
     */
    public static P2PPEvmExecutor getInstance() {
        // Returns null when no drivers are configured. If the engine failed to start, it returns
        // an instance whose isInitialized is false.
        P2PPEvmExecutor.setup();
        return instance_;
    }

    /**
     * Creates the singleton from the driver definitions and setup scripts. Both are
     * retrieved from OHSConfig singleton object.
     */
    private static final void setup() {
        // Once instance_ exists or configuration was ruled out, this does nothing, so a failed
        // start is not retried.
        if (instance_ == null && evmConfigured_) {
            OHSConfig config = OHSConfig.getInstance();
            // begin extracting info about scripts to run
            String[] drivers = P2PPEvmExecutor.extractDrivers(config);
            if (drivers.length > 0) {
                String[] scripts = P2PPEvmExecutor.extractScripts(config);
                long timeout = P2PPEvmExecutor.extractTimeout(config);
                // end extracting script names
                // create the singleton instance
                instance_ = new P2PPEvmExecutor(drivers);
                if (instance_.isInitialized()) {
                    // The configured value is multiplied by 1000 before being passed on, for
                    // example 30 becomes 30000. A value of zero or below, including -1 for an
                    // empty or unparsable key, leaves the engine's own timeout unchanged.
                    if (timeout > 0)
                        instance_.setScriptTimeout(timeout * 1000);
                    // execute initialization scripts
                    try {
                        // Scripts run in key order. The first failure skips the rest and disables
                        // the instance, so isInitialized turns false.
                        for (int nScript = 0; nScript < scripts.length; nScript++) {
                            String scriptName = scripts[nScript];
                            instance_.runScript(new File(scriptName));
                        }
                    } catch (EVMException evme) {
                        P2PPEvmExecutor.stdlog_
                                .debug("EVM Init Script execution error: "
                                        .concat(String.valueOf(String
                                                .valueOf(evme.getMessage()))));
                        instance_.disable("Init script execution error: ".concat(String
                                .valueOf(String.valueOf(evme.getMessage()))));
                    }
                } else {
                    // The uninitialized instance is kept, so later getInstance calls return it
                    // instead of rebuilding.
                    stdlog_.debug("EVM Initialition error: "
                            .concat(String.valueOf(String.valueOf(instance_
                                    .getStatusString()))));
                }
            } else {
                evmConfigured_ = false;
            }
        }
    }

    private static final String[] extractScripts(OHSConfig config) {
        String scriptName = null;
        Vector vector = new Vector();
        int nkey = 1;
        do {
            // Reads SCRIPTING.SETUP.1, .2 and so on. If .1 and .2 are set and .3 is empty, two
            // scripts are returned; a gap ends the list even if higher numbers are set.
            scriptName = config.getValue(initScriptKeyword + nkey);
            if (scriptName.length() != 0) {
                vector.addElement(scriptName);
                nkey++;
            } else {
                break;
            }
        } while (true);
        String[] scripts = new String[vector.size()];
        for (int nScript = 0; nScript < scripts.length; nScript++) {
            scripts[nScript] = (String) vector.elementAt(nScript);
        }
        return scripts;
    }

    private static final String[] extractDrivers(OHSConfig config) {
        String drvName = null;
        Vector vector = new Vector();
        int nkey = 1;
        do {
            // Same numbering as for scripts, for example SCRIPTING.DRIVER.1. An empty value at .1
            // yields an empty array, which makes setup mark the EVM as not configured.
            drvName = config.getValue(driverKeyword + nkey);
            if (drvName.length() != 0) {
                vector.addElement(drvName);
                nkey++;
            } else {
                break;
            }
        } while (true);
        String[] drivers = new String[vector.size()];
        for (int nDrv = 0; nDrv < drivers.length; nDrv++) {
            drivers[nDrv] = (String) vector.elementAt(nDrv);
        }
        return drivers;
    }

    private static final long extractTimeout(OHSConfig config) {
        long timeout = -1;
        String strTime = config.getValue(timeoutKeyword);
        // Returns -1 when the value is empty or is not a valid long, which setup treats as "no
        // timeout set".
        if (strTime.length() != 0) {
            try {
                timeout = Long.parseLong(strTime);
            } catch (NumberFormatException e) {
                timeout = -1;
            }
        }
        return timeout;
    }

    /**
     * Verifies the calibration block by running all appropriate scripts.
     * The outcome of the verification is returned in the text arguments
     * supplied by the caller.
     */
    public synchronized void verify(CalibrationBlock calb, StringBuffer msg, StringBuffer warn,
            StringBuffer err, StringBuffer hdr, StringBuffer ftr) {
        // If the engine is not initialized, the caller's buffers are left untouched.
        if (isInitialized()) {
            // A new listener per call keeps messages from earlier verifications out of this
            // result.
            P2PPEvmMessageListener evmml = new P2PPEvmMessageListener();
            addEVMMessageListener(evmml);
            try {
                CalibrationBlock[] calbs = new CalibrationBlock[1];
                calbs[0] = calb;
                verify(calbs);
                msg.append(evmml.getMessages());
                warn.append(evmml.getWarnings());
                err.append(evmml.getErrors());
            } catch (EVMException evme) {
                msg.append(evmml.getMessages());
                warn.append(evmml.getWarnings());
                // On an exception, a newline and the exception message follow the collected
                // errors, so the failure shows up in the error text.
                err.append(evmml.getErrors()).append('\n');
                err.append("Exception in verification: ").append(evme.getMessage());
            }
            String str = evmml.getHeader();
            if (str != null)
                hdr.append(str);
            str = evmml.getFooter();
            if (str != null)
                ftr.append(str);
            // The exception is caught above, so the listener is removed on both paths. Header and
            // footer are appended only if a script sent one.
            removeEVMMessageListener(evmml);
        }
    }

    /**
     * Returns false when the collected errors contain any non-blank text or an exception occurs;
     * returns true when the engine is not initialized. msg gets every message in arrival order,
     * with warning and error prefixes.
     */
    public synchronized boolean verify(CalibrationBlock calb, StringBuffer msg, StringBuffer hdr,
            StringBuffer ftr) {
        StringBuffer errors = new StringBuffer();
        boolean trueOrFalse = true;
        if (isInitialized()) {
            P2PPEvmMessageListener evmml = new P2PPEvmMessageListener();
            addEVMMessageListener(evmml);
            try {
                CalibrationBlock[] calbs = new CalibrationBlock[1];
                calbs[0] = calb;
                verify(calbs);
                String str = evmml.getHeader();
                if (str != null)
                    hdr.append(str);
                msg.append(evmml.getAllMessages());
                str = evmml.getFooter();
                if (str != null)
                    ftr.append(str);
                errors.append(evmml.getErrors());
                // Trimming means errors made only of whitespace do not count as a failure.
                if (errors.toString().trim().length() > 0)
                    trueOrFalse = false;
            } catch (EVMException evme) {
                String str = evmml.getHeader();
                if (str != null)
                    hdr.append(str);
                msg.append(evmml.getAllMessages());
                msg.append("Exception in verification: ").append(evme.getMessage());
                errors.append(evmml.getErrors());
                errors.append("Exception in verification: ").append(evme.getMessage());
                str = evmml.getFooter();
                if (str != null)
                    ftr.append(str);
                // The listener must be removed here because the early return skips the removal
                // below.
                removeEVMMessageListener(evmml);
                return false;
            }
            removeEVMMessageListener(evmml);
        }
        return trueOrFalse;
    }

    /**
     * Error text is gathered only to decide the result and is then discarded. An uninitialized
     * engine yields true.
     */
    public synchronized boolean verify(CalibrationBlock calb) {
        StringBuffer errors = new StringBuffer();
        boolean trueOrFalse = true;
        if (isInitialized()) {
            P2PPEvmMessageListener evmml = new P2PPEvmMessageListener();
            addEVMMessageListener(evmml);
            try {
                CalibrationBlock[] calbs = new CalibrationBlock[1];
                calbs[0] = calb;
                verify(calbs);
                errors.append(evmml.getErrors());
                if (errors.toString().trim().length() > 0)
                    trueOrFalse = false;
            } catch (EVMException evme) {
                errors.append(evmml.getErrors());
                errors.append("Exception in verification: ").append(evme.getMessage());
                removeEVMMessageListener(evmml);
                return false;
            }
            removeEVMMessageListener(evmml);
        }
        return trueOrFalse;
    }

    public synchronized void calculateETCS(CalibrationBlock calb) throws EVMException {
        StringBuffer errors = new StringBuffer();
        boolean trueOrFalse = true;
        if (isInitialized()) {
            P2PPEvmMessageListener evmml = new P2PPEvmMessageListener();
            addEVMMessageListener(evmml);
            try {
                CalibrationBlock[] calbs = new CalibrationBlock[1];
                calbs[0] = calb;
                calculateETCS(calbs);
                errors.append(evmml.getErrors());
                if (errors.toString().trim().length() > 0)
                    trueOrFalse = false;
            } catch (EVMException evme) {
                // After printing the trace and removing the listener, it rethrows a new
                // EVMException with the same message.
                evme.printStackTrace();
                removeEVMMessageListener(evmml);
                throw new EVMException(evme.getMessage());
            }
            removeEVMMessageListener(evmml);
        }
    }

    /**
     * Caches the class found by the static initializer, so the lookup runs only when this is still
     * null.
     */
    static Class executorClass;

    /* loads the named class; with componentOnly set, returns its component type */
    static Class classForName(
            String className, boolean bool) {
        try {
            Class loadedClass = Class.forName(className);
            // With bool false, the array class's component type is returned. For example,
            // "[Lorg.renvivel.ohs.phase2.evm.P2PPEvmExecutor;" gives P2PPEvmExecutor itself.
            if (!bool)
                loadedClass = loadedClass.getComponentType();
            return loadedClass;
        } catch (ClassNotFoundException classnotfoundexception) {
            String string = classnotfoundexception.getMessage();
            // A missing class becomes an Error with the same message, so static initialization
            // fails instead of passing on a checked exception.
            throw new NoClassDefFoundError(string);
        }
    }

    private P2PPEvmExecutor(String[] strings) {
        // The base constructor loads and initializes the engine with these driver names and a
        // P2PPScriptFinder.
        super(strings, new P2PPScriptFinder());
    }

    
    /**
     * Each numbered key is this prefix plus a 1-based index, for example SCRIPTING.DRIVER.1.
     */
    public static final String driverKeyword = "SCRIPTING.DRIVER.";
    public static final String initScriptKeyword = "SCRIPTING.SETUP.";
    /**
     * Its value is parsed as a long by extractTimeout and multiplied by 1000 in setup.
     */
    public static final String timeoutKeyword = "SCRIPTING.TIMEOUT";
    public static final String evmScriptPrefix = "evm";
    public static final String execScriptPrefix = "exec";
    public static final String evmDir = "evm";
    public static final String execDir = "exectime";
    static {
    	// Resolves this class through its array name to key the logger, then marks the EVM as
    	// configured so the first setup call tries to build it.
    	Class cls = executorClass;
        if (cls == null) 
        	cls = classForName("[Lorg.renvivel.ohs.phase2.evm.P2PPEvmExecutor;", false);
        stdlog_ = Category.getInstance(cls);
        executorClass = cls;
        evmConfigured_ = true;
    }
}
