package org.renvivel.ohs.evm;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.dfs.CalibrationBlock;

/**
 * Executes EVM Scripts. This class is responsible for verification in user 
 * commited OBs.
 */
public class EvmExecutorImpl extends EVMExecutor {

    /**
     * Shared by all instances. It is used from the static setup as well as from instance methods.
     */
    protected static Logger stdlog_ = Logger.getLogger(EvmExecutorImpl.class);

    //
    // Whether the EVM is configured; cleared when no drivers are found
    //
    private static boolean evmConfigured_    = true;

    //
    // The singleton instance of this object
    //
    private static EvmExecutorImpl instance_ = null;

    //
    // configuration file keywords
    //
    // prefix of the numbered script driver keywords
    public final static String driverKeyword     = "SCRIPTING.DRIVER.";
    
    // prefix of the numbered initialisation script keywords
    public final static String initScriptKeyword = "SCRIPTING.SETUP.";
    
    // maximum execution time an evm script may run before timeout.
    public final static String timeoutKeyword    = "SCRIPTING.TIMEOUT";
    
    //
    // file filter info
    // 
    public static final String evmScriptPrefix = "evm";
    public static final String execScriptPrefix = "exec";

    //
    // scripts location
    //
    public static final String evmDir = "evm";
    public static final String execDir = "exectime";

    /**
     * Create an instance.
     *
     * @param scriptDrivers An array containing the filenames of the drivers
     * for the supported scripting languages.
     */
    private EvmExecutorImpl(String [] scriptDrivers) {
        super(scriptDrivers, new P2PPScriptFinder());
    }

    /**
     * Check to see if the EVM has been configured.
     *
     * @return True if the EVM has been configured. So far, we assume that if a
     * script driver has been configured, the EVM is configured
     */
    public static boolean evmConfigured() {

        // Make sure that we have a EVM
        setup();

        // setup may clear evmConfigured_, so it has to run before the flag is read. Once the flag
        // is cleared, setup never looks at the configuration again.
        return evmConfigured_;
    }


    /**
     * Get an instance of the Scripts Manager.
     *
     * @return An instance of the Scripts Manager.
     */
    public static EvmExecutorImpl getInstance() {

        // Make sure that we have a EVM
        setup();

        // Null when no driver is configured. Otherwise an instance exists, though it may be
        // disabled.
        return instance_;
    }


    /**
     * Setup the amenities: create the EVM instance if none exists yet and
     * the EVM is configured.
     */
    private static void setup() {

        // See if we already have an instance, and if there is a configuration
        // file to read
        if (instance_ == null && evmConfigured_) {

            // Get the OHS configuration object
            OHSConfig config = OHSConfig.getInstance();
            
            // Find the drivers
            String [] scriptDrivers = extractDrivers(config);

            // If we have drivers, try to create an instance. Otherwise the
            // EVM has not been configured
            if (scriptDrivers.length > 0) {
                // Setup scripts and the timeout are read only when at least one driver exists.
                String [] initScripts   = extractScripts(config);
                long      timeout       = extractTimeout(config);
                // The instance is stored before its setup scripts run and stays stored if they
                // fail, so setup never retries a failed initialisation.
                instance_ = new EvmExecutorImpl(scriptDrivers);
                // False when loading fell back to DummyEVMImpl. In that case the timeout and the
                // setup scripts are skipped.
                if (instance_.isInitialized()) {
                    // There was no exception while creating the instance of
                    // the EVM. If a valid timeout was found then set it.
                    if (timeout > 0) {

                        // Convert from seconds to milliseconds
                        timeout *= 1000;
                        // Only a positive setting gets here, for example 30 seconds becomes 30000
                        // ms. A zero, negative, missing or unparsable value leaves the
                        // implementation's own timeout in place.
                        instance_.setScriptTimeout(timeout);
                    }
                    
                    // Run all the setup scripts
                    try {
                        int i;
                        // Scripts run in configuration order, SETUP.1 first. The first failure
                        // stops the rest.
                        for (i = 0; i < initScripts.length; i++) {
                            String script = initScripts[i];
                            instance_.runScript(new File(script));
                        }
                    } catch (EVMException ex) {
                        stdlog_.debug("EVM Init Script execution error: " + ex.getMessage());
                        // A failing setup script disables the whole executor. isInitialized then
                        // turns false, and later verify calls skip verification and return true.
                        instance_.disable("Init script execution error: " + ex.getMessage());
                        
                    }
                }
                else {
                    // The status string carries the exception text recorded when the
                    // implementation could not be loaded.
                    stdlog_.debug("EVM Initialition error: " + 
                        instance_.getStatusString());
                }
            } else {
                // The EVM is not configured
                evmConfigured_ = false;
            }
            
        }

    }


    /**
     * Extract all the references to scripts from the configuration.
     *
     * @param config The OHS configuration.
     */
    private static String [] extractScripts(OHSConfig config) {

        Vector scripts = new Vector();
        // Numbering starts at 1 and must be contiguous, because the first empty value ends the
        // scan. For example, SETUP.1 and SETUP.3 yield only SETUP.1.
        int i = 1;

        // Look through the configuration file and collect all the scripts
        for ( ; ; ) {
            String script = config.getValue(initScriptKeyword + i);

            // Break out if we do not have more scripts
            if (script.length() == 0) {
                break;
            }

            // Add the script to the list
            scripts.addElement(script);
            i += 1;
        }

        // Copy the data into a new array
        String [] rc = new String [scripts.size()];
        for (i = 0; i < rc.length; i++) {
            rc[i] = (String) scripts.elementAt(i);
        }

        return rc;
    }


    /**
     * Extract all the references to drivers from the configuration.
     *
     * @param config The OHS configuration.
     */
    private static String [] extractDrivers(OHSConfig config) {

        Vector drivers = new Vector();
        // Same contiguous numbering as the scripts. Without DRIVER.1 the result is empty, and
        // setup marks the EVM unconfigured.
        int i = 1;

        // Look through the configuration file and collect all the drivers
        for ( ; ; ) {
            String driver = config.getValue(driverKeyword + i);

            // Break out if we do not have more drivers
            if (driver.length() == 0) {
                break;
            }

            // Add the driver to the list
            drivers.addElement(driver);
            i += 1;
        }

        // Copy the data into a new array
        String [] rc = new String [drivers.size()];
        for (i = 0; i < rc.length; i++) {
            rc[i] = (String) drivers.elementAt(i);
        }

        return rc;
    }


    /**
     * Extract the EVM timeout from the configuration file.
     *
     * @param config The OHS configuration.
     * @return The script timeout in seconds or -1 if it could not be located.
     */
    private static long extractTimeout(OHSConfig config) {

        // -1 means "no timeout configured". For example, "30" gives 30, while "30s" or an empty
        // value give -1.
        long rc = -1;

        // Get the timeout if it was configured.
        String timeout = config.getValue(timeoutKeyword);
        // if it was set
        if (timeout.length() != 0) {
            try {
                // A leading sign is accepted, so "-5" parses to -5, which setup then treats like a
                // missing timeout.
                rc = Long.parseLong(timeout);
            } catch (NumberFormatException ex) {
                // The parsing failed.
                rc = -1;
            }
        }

        return rc;
    }



    /**
     * Verify the given OB. No exception is thrown but an error is posted in
     * the <code>StringBuffer</code> supplied.
     *
     * @param ob The OB that needs verification.
     * @param info A buffer to which information messages will be appended.
     * @param warn A buffer to which warning messages will be appended.
     * @param error A buffer to which any error messages will be appended.
     * @param header A buffer to which the verification header
     * shall be appended.
     * @param footer A buffer to which the verification footer
     * shall be appended.
     */
    public synchronized void verify(CalibrationBlock ob, 
                                    StringBuffer info,
                                    StringBuffer warn,
                                    StringBuffer error,
                                    StringBuffer header, 
                                    StringBuffer footer) 
    {
        // Verify only if we have an instance of the executor
        if (isInitialized()) {

            // Register the message collector
            P2PPEvmMessageListener msgCollector = 
                new P2PPEvmMessageListener();
            // The collector has to be registered before the run so that every message emitted
            // during it lands here.
            addEVMMessageListener(msgCollector);
                        
            // Verify the only OB
            try {
                // The base class works on arrays, so the single OB is wrapped in a one-element
                // array.
                CalibrationBlock [] obs = new CalibrationBlock [1];
                obs[0] = ob;
                verify(obs);

                info.append(msgCollector.getMessages());
                warn.append(msgCollector.getWarnings());
                error.append(msgCollector.getErrors());

            } catch (EVMException ex) {
                info.append(msgCollector .getMessages());
                warn.append(msgCollector .getWarnings());
                // The newline separates the script errors from the exception text appended next.
                error.append(msgCollector.getErrors() + "\n");

                error.append("Exception in verification: " + ex.getMessage());
            }
            
            // Get the verification header and footer, if any
            String hMsg = msgCollector.getHeader();
            // Null means the scripts sent no header, and then nothing is appended.
            if (hMsg != null) {
                header.append(hMsg);
            }
            String fMsg = msgCollector.getFooter();
            if (fMsg != null) {
                footer.append(fMsg);
            }
            
            removeEVMMessageListener(msgCollector);
            
        }
    }
    
    /**
     * Verify the given OB.
     *
     * @param ob The OB that needs verification.
     * @param report A buffer to which any verifiacion messages will be appended.
     * @param header A buffer to which the verification header
     * shall be appended.
     * @param footer A buffer to which the verification footer
     * shall be appended.
     * @return False if there were any errors.
     */
    public synchronized boolean verify(CalibrationBlock ob, 
                                       StringBuffer report, 
                                       StringBuffer header, 
                                       StringBuffer footer) 
    {
        // Verify only if we have an instance of the executor
        // Keep all messages in a separate buffer for return value
        StringBuffer error = new StringBuffer();
        
        // Starts true, so an uninitialised executor reports success without running anything.
        boolean verifyPassed = true;
        
        if (isInitialized()) {

            // Register the message collector
            P2PPEvmMessageListener msgCollector = 
                new P2PPEvmMessageListener();
            addEVMMessageListener(msgCollector);
                        
            // Verify the only OB
            try {
                CalibrationBlock [] obs = new CalibrationBlock [1];
                obs[0] = ob;
                verify(obs);

                // Get the verification header and footer, if any
                String hMsg = msgCollector.getHeader();
                if (hMsg != null) {
                    header.append(hMsg);
                }
          
                // The report gets every category in arrival order, with warnings and errors
                // carrying their prefixes.
                report.append(msgCollector.getAllMessages());

                String fMsg = msgCollector.getFooter();
                if (fMsg != null) {
                    footer.append(fMsg);
                }

                error.append(msgCollector.getErrors());
                // Only error messages fail the check. Warnings and infos leave it passing, and
                // whitespace-only error text does not count.
                if (error.toString().trim().length() > 0)
                    verifyPassed = false;

            } catch (EVMException ex) {

                // Get the verification header and footer, if any
                String hMsg = msgCollector.getHeader();
                if (hMsg != null) {
                    header.append(hMsg);
                }
          
                report.append(msgCollector.getAllMessages());
                report.append("Exception in verification: " + ex.getMessage());

                error.append(msgCollector.getErrors());
                error.append("Exception in verification: " + ex.getMessage());

                String fMsg = msgCollector.getFooter();
                if (fMsg != null) {
                    footer.append(fMsg);
                }

                // An exception always makes the result false, whatever errors were collected.
                removeEVMMessageListener(msgCollector);
                return false;
            }
            
            removeEVMMessageListener(msgCollector);
            
        }
        
        return verifyPassed;
        
    }
    
    /**
     * Verify the given OB.
     *
     * @param ob The OB that needs verification.
     * @return False if there were any errors.
     */
    public synchronized boolean verify(CalibrationBlock ob) 
    {
        // Verify only if we have an instance of the executor
        // Keep all messages in a separate buffer for return value
        StringBuffer error = new StringBuffer();
        
        // As above, an uninitialised executor returns true without running anything.
        boolean verifyPassed = true;
        
        if (isInitialized()) {

            // Register the message collector
            P2PPEvmMessageListener msgCollector = 
                new P2PPEvmMessageListener();
            addEVMMessageListener(msgCollector);
                        
            // Verify the only OB
            try {
                CalibrationBlock [] obs = new CalibrationBlock [1];
                obs[0] = ob;
                // Only the pass or fail result leaves this method. The collected messages are
                // discarded.
                verify(obs);

                error.append(msgCollector.getErrors());
                if (error.toString().trim().length() > 0)
                    verifyPassed = false;

            } catch (EVMException ex) {

                error.append(msgCollector.getErrors());
                error.append("Exception in verification: " + ex.getMessage());

                removeEVMMessageListener(msgCollector);
                return false;
            }
            
            removeEVMMessageListener(msgCollector);
            
        }
        
        return verifyPassed;
        
    }

    /**
     * Calculate execition time for the given OB. If an error occurs, exception is thrown.
     *
     * @param ob The OB that needs execution time calculation.
     * @exception EVMException Thrown by this method if an error occurs. 
     */
    public synchronized void calculateETCS(CalibrationBlock ob) 
        throws EVMException
    {
        // Verify only if we have an instance of the executor
        // Keep all messages in a separate buffer for return value
        StringBuffer error = new StringBuffer();
        
        boolean verifyPassed = true;
        
        if (isInitialized()) {

            // Register the message collector
            P2PPEvmMessageListener msgCollector = 
                new P2PPEvmMessageListener();
            addEVMMessageListener(msgCollector);
                        
            // Verify the only OB
            try {
                CalibrationBlock [] obs = new CalibrationBlock [1];
                obs[0] = ob;
                // Runs the execution time scripts through the base-class array method.
                calculateETCS(obs);

                error.append(msgCollector.getErrors());
                if (error.toString().trim().length() > 0)
                    verifyPassed = false;

            } catch (EVMException ex) {
                ex.printStackTrace();
                // The stack is printed to stderr. The caller then gets a new EVMException carrying
                // only the original message.
                removeEVMMessageListener(msgCollector);
                throw new EVMException(ex.getMessage());
            }
            
            removeEVMMessageListener(msgCollector);
            
        }
        
    } 
}
