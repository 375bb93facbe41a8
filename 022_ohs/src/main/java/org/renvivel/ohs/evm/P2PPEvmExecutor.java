/*
 * Builds and holds a single EVM executor configured from OHSConfig, and wraps the inherited
 * array-based verification for single calibration blocks. On the first call to getInstance or
 * evmConfigured, setup reads numbered driver keys, numbered setup-script keys and a timeout. It
 * then creates the executor with a P2PPScriptFinder, applies the timeout and runs the setup
 * scripts in index order. Two static fields are shared state: instance_ stays non-null once
 * created, even if initialisation failed, and evmConfigured_ turns false only when no driver key
 * exists; either way setup does its work at most once. Each verify overload registers a fresh
 * P2PPEvmMessageListener, runs the engine, copies the collected text into the caller's buffers and
 * unregisters the listener.
 */
package org.renvivel.ohs.evm;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 *  <em>Singleton</em> class for loading (if properly configured)
 *  the ESO OHS Scripting Engine classes.
 *
 */
public class P2PPEvmExecutor extends EVMExecutor {

    /*
     *  Log4j Logging mechanism
     *
     */
    protected static Category stdlog_ 
        = Category.getInstance( P2PPEvmExecutor.class );


    /**
     *  Singleton instance of the class.
     *
     */
    private static P2PPEvmExecutor instance_;


    /**
     *  Whether EVM is configured.
     *
     */
    private static boolean evmConfigured_ = true;


    /**
     *  Configuration file prefix shared by all Driver Classes.
     *
     */
    public static final String driverKeyword = "SCRIPTING.DRIVER.";


    /**
     *  Configuration file prefix shared by all 
     *  Scripting Engine Initialisation Script.
     *
     */
    public static final String initScriptKeyword = "SCRIPTING.SETUP.";


    /**
     *  Configuration file prefix for Script Timeout value.
     *
     */
    public static final String timeoutKeyword    = "SCRIPTING.TIMEOUT";

    /**
     *  Script prefix for scripts to be executed upon verification.
     *
     */
    public static final String evmScriptPrefix   = "evm";


    /**
     *  Directory to look for scripts to be executed upon verification only.
     *
     */
    public static final String evmDir = "evm";


    /**
     * Private so that instances come only from setup. The superclass loads the engine class by
     * name and hands it the drivers and a P2PPScriptFinder, falling back to a DummyEVMImpl if
     * loading or initialisation fails.
     */
    private P2PPEvmExecutor(String[] drivers) {
        super(drivers, new P2PPScriptFinder());
    }


    /**
     *  Checks whether the EVM is configured.
     *
     */
    public static boolean evmConfigured() {
        // Reports true whenever at least one driver key was found, even when the engine failed to
        // initialise or a setup script failed; getInstance().isInitialized() tells whether
        // verification will actually run.
        setup();
        return evmConfigured_;
    }


    /**
     *  <em>Singleton</em> implementation.
     *
     */
    public static P2PPEvmExecutor getInstance() {
        // Returns null when SCRIPTING.DRIVER.1 has an empty value, because setup then never
        // creates an instance.
        setup();
        return instance_;
    }



    private static void setup() {
        // Once an instance exists, or once no drivers were found, later calls do nothing, so
        // configuration changes after the first call are not picked up.
        if (instance_ == null && evmConfigured_) {
            OHSConfig cf = OHSConfig.getInstance();
            String[] drivers = extractDrivers(cf);
            // Scripts and timeout are read only when at least one driver is present.
            if (drivers.length > 0) {
                String[] scripts = extractScripts(cf);
                long timeout     = extractTimeout(cf);
                
                instance_        = new P2PPEvmExecutor(drivers);
                
                // An engine that fell back to DummyEVMImpl is only logged here; no timeout is set
                // and no setup script runs.
                if (instance_.isInitialized()) {
                    // The configured value is multiplied by 1000, so SCRIPTING.TIMEOUT=30 is
                    // passed on as 30000; zero, negative, absent or unparsable values leave the
                    // engine's own timeout unchanged.
                    if (timeout > 0) 
                        instance_.setScriptTimeout(timeout*1000);
                    
                    // Scripts run in the order SCRIPTING.SETUP.1, .2 and onward; a relative path
                    // is resolved against the working directory.
                    try {
                        for (int i=0;i<scripts.length;i++) {
                            String st    = scripts[i];
                            File scriptf = new File(st);
                            instance_.runScript(scriptf);
                        }
                    } catch (EVMException eex) {
                        stdlog_.
                            debug(new StringBuffer().
                                  append("EVM Init Script execution error: ").
                                  append(eex.getMessage())
                                  .toString());
                        // The first failing script ends the loop, so later scripts are skipped,
                        // and disable swaps in a DummyEVMImpl. From then on isInitialized is false
                        // and every verify overload does nothing.
                        instance_.disable
                            (new StringBuffer().
                             append("Init script execution error: ").
                             append(eex.getMessage()).
                             toString());
                    }
                } else {
                    stdlog_.
                        debug(new StringBuffer().
                              append("EVM Initialition error: ").
                              append(instance_.getStatusString()).
                              toString());
                }
            } else {
                // Only this branch clears the flag, so later evmConfigured calls return false
                // without reading the configuration again.
                P2PPEvmExecutor.evmConfigured_ = false;
            }
        }
    }


    /**
     * Gather the scrpits to be executed during scripting engine initialisation.
     *
     */
    private static String[] extractScripts(OHSConfig config) {
        // Reads SCRIPTING.SETUP.1, SCRIPTING.SETUP.2 and so on until the first key whose value is
        // empty. A gap ends the list, so with keys 1, 2 and 4 set only the first two are returned.
        Vector vect = new Vector();
        int idx     = 1;

        while (true) {
            String script = config.getValue(new StringBuffer().
                                            append(initScriptKeyword).
                                            append(idx).
                                            toString());
            if (script.length() == 0)
                break;
            else {
                vect.addElement(script);
                idx++;
            }
        }
        // The array is empty when key 1 already has an empty value.
        String[] sret = new String[vect.size()];
        for (int i=0;i<sret.length;i++)
            sret[i] = (String)vect.elementAt(i);

        return sret;
    }


    /**
     *  Extract EVM driver specified in the OHS configuration file.
     *
     */
    private static String[] extractDrivers(OHSConfig config) {
        // Uses the same numbered scan as extractScripts, but with SCRIPTING.DRIVER.n; in setup the
        // length of the resulting array decides whether the EVM counts as configured.
        Vector vect = new Vector();
        int idx     = 1;

        while (true) {
            String driver = config.getValue(new StringBuffer().
                                            append(driverKeyword).
                                            append(idx).
                                            toString());
            if (driver.length() == 0)
                break;
            else {
                vect.addElement(driver);
                idx++;
            }
        }
        String[] sret = new String[vect.size()];
        for (int i=0;i<sret.length;i++)
            sret[i] = (String)vect.elementAt(i);

        return sret;
    }

    
    /**
     *  Extract the timeout value from the configuration file.
     *
     */
    private static long extractTimeout(OHSConfig config) {
        // -1 means no usable timeout. It is returned when the key is empty or when the value is
        // not a whole number, such as "30s" or "1.5".
        long ret = -1;
        String to = config.getValue(timeoutKeyword);
        if (to.length() != 0) {
            try {
                ret = Long.parseLong(to);
            } catch (NumberFormatException nfx) {
                ret = -1;
            }
       } 
       return ret;
    }


    /**
     *  Calibration Block Verification.
     *
     */
    public void verify(CalibrationBlock b,
                       StringBuffer messages,  StringBuffer warnings,
                       StringBuffer errors,    StringBuffer headers,
                       StringBuffer footers) {
        // When the engine is not initialised, the buffers are left untouched and nothing is
        // reported.
        if (isInitialized()) {
            // A fresh listener per call keeps messages from earlier verifications out of this
            // result; it must be registered before verify and removed afterwards.
            P2PPEvmMessageListener die = new P2PPEvmMessageListener();
            addEVMMessageListener(die);
            try {
                // The inherited verify takes an array, so the single block is wrapped in a
                // one-element array.
                CalibrationBlock setc[] = new CalibrationBlock[1];
                setc[0] = b;
                verify(setc);
                // Each buffer gets only messages of its own type; getMessages leaves out warnings
                // and errors, which go to their own buffers.
                messages.append(die.getMessages());
                warnings.append(die.getWarnings());
                errors.append(die.getErrors());
            } catch (EVMException eex) {
                messages.append(die.getMessages());
                warnings.append(die.getWarnings());
                // On failure the errors collected so far are followed by a newline and then the
                // exception text. An exception after one error "x" therefore gives "error:
                // x\n\nException in verification: ...".
                errors.append(new StringBuffer().
                              append(die.getErrors()).
                              append("\n").toString());
                errors.append(new StringBuffer().
                              append("Exception in verification: ").
                              append(eex.getMessage()).toString());
            } 
            // Header and footer are appended after both paths. The listener returns null when the
            // engine sent none, and the buffer then stays as it was.
            String h = die.getHeader();
            if (h != null)
                headers.append(h);
            String f = die.getFooter();
            if (f != null)
                footers.append(f);
            
            removeEVMMessageListener(die);
        }
    }


    /**
     *  Calibration Block Verification.
     *
     */
    public boolean verify(CalibrationBlock b, 
                          StringBuffer verifyInfo, 
                          StringBuffer header, 
                          StringBuffer footer) {
        // err only decides the result; it is never handed back to the caller.
        StringBuffer err   = new StringBuffer();
        boolean ret        = true;
        // Returns true without touching the buffers when the engine is not initialised, so a true
        // result alone does not show that verification ran.
        if(isInitialized()){
            P2PPEvmMessageListener die = new P2PPEvmMessageListener();
            addEVMMessageListener(die);
            try {
                CalibrationBlock setc[] = new CalibrationBlock[1];
                setc[0] = b;
                verify(setc);
                String h = die.getHeader();
                if (h != null)
                    header.append(h);
                // getAllMessages keeps info, warning and error lines interleaved in arrival order,
                // each with its prefix.
                verifyInfo.append(die.getAllMessages());
                String f = die.getFooter();
                if (f != null)
                    footer.append(f);
                err.append(die.getErrors());
                // Any non-whitespace error text makes the result false, even though no exception
                // was thrown.
                if (err.toString().trim().length() > 0)
                    ret = false;
            } catch (EVMException eex) {
                String h = die.getHeader();
                if (h != null)
                    header.append(h);
                verifyInfo.append(die.getAllMessages());
                // The exception text goes into verifyInfo for the caller to see and also into err;
                // the result is false in this branch whatever err holds.
                verifyInfo.append(new StringBuffer().
                                  append("Exception in verification: ").
                                  append(eex.getMessage()).toString());
                err.append(die.getErrors());
                err.append(new StringBuffer().
                           append("Exception in verification: ").
                           append(eex.getMessage()).toString());
                String f = die.getFooter();
                if (f != null)
                    footer.append(f);
                ret = false;
            }
            
            removeEVMMessageListener(die);
        }
        return ret;
    }


    /**
     *  Calibration Block Verification. Used for validation.
     *
     */
    public boolean verify(CalibrationBlock b) {

        // Same outcome rules as the buffered overload, but all message text is discarded and only
        // the boolean is returned.
        StringBuffer err   = new StringBuffer();
        boolean ret        = true;

        if(isInitialized()){
            P2PPEvmMessageListener die = new P2PPEvmMessageListener();
            addEVMMessageListener(die);
            try {
                CalibrationBlock setc[] = new CalibrationBlock[1];
                setc[0] = b;
                verify(setc);
                err.append(die.getErrors());
                if (err.toString().trim().length() > 0)
                    ret = false;
            } catch (EVMException eex) {
                err.append(die.getErrors());
                err.append(new StringBuffer().
                           append("Exception in verification: ").
                           append(eex.getMessage()).toString());
                ret = false;
            }            
            removeEVMMessageListener(die);
        }
        return ret;
    }
}
