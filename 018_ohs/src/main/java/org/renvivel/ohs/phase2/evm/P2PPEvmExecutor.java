package org.renvivel.ohs.phase2.evm;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 * This class is used to execute calibration blocks. 
 * Only one instance of this executor may exist.
 */

public class P2PPEvmExecutor extends EVMExecutor
{
    /**
     * Logging 
     */
    protected static Category stdlog_ = Category.getInstance(P2PPEvmExecutor.class);
    
    //---------------------------------------------------------------------------------------------
    /**
     * Singleton 
     */
    private static P2PPEvmExecutor instance_;
    
    /**
     * Do we have an EVM at all?
     */
    private static boolean evmConfigured_ = true;
    
    /**
     * Keys are numbered from 1, e.g. SCRIPTING.DRIVER.1, SCRIPTING.DRIVER.2. Reading stops at the
     * first empty value, so with keys 1 and 3 but no 2, key 3 is never read.
     */
    public static final String driverKeyword = "SCRIPTING.DRIVER.";
    public static final String initScriptKeyword = "SCRIPTING.SETUP.";
    /**
     * The value is in seconds, not milliseconds.
     */
    public static final String timeoutKeyword = "SCRIPTING.TIMEOUT";
    
    public static final String evmScriptPrefix = "evm";
    public static final String evmDir = "evm";
    
    /**
     * The constructor is private so that only setup creates the single instance.
     */
    private P2PPEvmExecutor(String[] drivers)
    {
        super(drivers, new P2PPScriptFinder());
    }
    
    
    //-------------------------------------------------------------------
    /**
     * Is there actually an EVM configured?
     */
    public static boolean evmConfigured()
    {
        // Create EVM instance, if necessary
        setup();
        
        // Return configured state
        return evmConfigured_;
    }
    
    
    //-------------------------------------------------------------------
    /**
     * Return instance of the singleton.
     * @return the EVM instance which was created using the information provided by a 
     * configuration file.
     */
    public static P2PPEvmExecutor getInstance()
    {
        // Create EVM instance, if necessary
        setup();
        
        // Returns the instance
        return instance_;
    }
    
    
    //-------------------------------------------------------------------
    /**
     * Setup the EVM
     */
    private static void setup()
    {
        // This runs its body once. Later calls do nothing once instance_ is set or evmConfigured_
        // is false. With no drivers, instance_ stays null and getInstance returns null. If init
        // fails, instance_ holds a disabled executor while evmConfigured_ stays true, so callers
        // must also check isInitialized.
        if (instance_ == null && evmConfigured_)
        {
            String[] drivers, initScripts;
            // Only a value above 0 is applied, multiplied by 1000, e.g. 30 becomes 30000 ms. A
            // value of 0, a negative value or -1 (missing or invalid) leaves the implementation's
            // default. Values above Long.MAX_VALUE / 1000 wrap around when multiplied.
            long scriptTimeout;
            
            // Retrieve the list of drivers and validation scripts from the configuration.
            OHSConfig config = OHSConfig.getInstance();
            // Drivers are read first; scripts and the timeout are read only when at least one
            // driver exists.
            drivers = extractDrivers(config);
            
            // At least 1 driver was found, we will start the evm
            if (drivers.length > 0)
            {
                initScripts = extractScripts(config);
                
                // Retrieve the timeout after which the script is killed if
                //  contacting infinitively the database, for instance.
                scriptTimeout = extractTimeout(config);
                
                // Create new instance with given drivers
                instance_ = new P2PPEvmExecutor(drivers);
                
                // Check whether the instance was actually initialised
                if (instance_.isInitialized())
                {
                    // Check if the script timeout should be changed
                    if (scriptTimeout > 0)
                    {
                        // Convert timeout from seconds to milli seconds
                        instance_.setScriptTimeout(scriptTimeout * 1000);
                    }
                    
                    // Execute initScripts
                    try
                    {
                        // Loop over all initScripts
                        for (int i = 0; i < initScripts.length; i++)
                        {
                            // Scripts run in key order. The first failure stops the remaining
                            // scripts and disables the executor, after which every verify call
                            // returns without running. A relative path resolves against the
                            // working directory.
                            String initScriptName = initScripts[i];
                            
                            // Create a File object to pass to the evm for execution. 
                            File script = new File(initScriptName);
                            
                            // Let the evm actually execute the script.
                            instance_.runScript(script);
                        }
                    }
                    catch (EVMException e)
                    {
                        // Log error
                        stdlog_.debug("EVM Init Script execution error: " + e.getMessage());
                        
                        // Disable since the init scripts failed
                        instance_.disable("Init script execution error: " + e.getMessage());
                    }
                }
                else
                {
                    // Log error message
                    stdlog_.debug("EVM Initialition error: " + instance_.getStatusString());
                }
            }
            else
            {
                // No drivers configured, so this application has no working EVM.
                evmConfigured_ = false;
            }
        }
    }
    
    
    //-------------------------------------------------------------------
    /**
     * Extract the script names from the configuration
     *
     * @param config OHSConfig instance
     * @return the names of the initialization scripts for the EVM. 
     * If configuration item is missing then an empty array is returned  
     */
    private static String[] extractScripts(OHSConfig config)
    {
        // The result keeps key order. With no SCRIPTING.SETUP.1 value the result is an empty
        // array.
        Vector initScriptsContainer = new Vector();
        String initScript;
        String[] scripts;
        
        for(int i = 1;
        ; i++)
        {
            // Isolate one init script from the given pattern.
            initScript = config.getValue(initScriptKeyword + i);
            // An empty value ends the list; later numbers are not read.
            if (initScript.length() == 0)
            // No more init scripts to fetch
            {
                break;
            }
            else
            {
                initScriptsContainer.addElement(initScript);
            }
        }
        
        // Create array of init scripts
        scripts = new String[initScriptsContainer.size()];
        for (int i=0; i<scripts.length; i++)
        {
            scripts[i] = (String)initScriptsContainer.elementAt(i);
        }
        
        return scripts;
    }
    
    
    //-------------------------------------------------------------------
    /**
     * Extract the driver names from the configuration
     *
     * @param config OHSConfig instance
     * @return the list of drivers to be used by the EVM. If configuration item is missing
     * then an empty array is returned  
     */
    private static String[] extractDrivers(OHSConfig config)
    {
        Vector driversContainer = new Vector();
        String driver;
        String[] scripts;
        
        for(int i = 1;
        ; i++)
        {
            // Isolate one driver from the given pattern.
            driver = config.getValue(driverKeyword + i);
            if (driver.length() == 0)
            // No more drivers to fetch
            {
                break;
            }
            else
            {
                driversContainer.addElement(driver);
            }
        }
        
        // Create array of drivers
        scripts = new String[driversContainer.size()];
        for (int i=0; i<scripts.length; i++)
        {
            scripts[i] = (String)driversContainer.elementAt(i);
        }
        
        return scripts;
    }
    
    
    //-------------------------------------------------------------------
    /**
     * Extract the timeout value from the configuration
     *
     * @param config OHSConfig instance
     * @return the script execution timeout in seconds to be used by the EVM. If configuration item
     * is missing or not a valid number then -1 is returned 
     */
    private static long extractTimeout(OHSConfig config)
    {
        String timeoutString;
        // The result is -1 when the key is missing or not a whole number. Long.parseLong rejects
        // surrounding spaces, so " 30" also gives -1.
        long retcode = -1;
        
        // Get timeout value as string
        timeoutString = config.getValue(timeoutKeyword);
        if (timeoutString.length() != 0)
        {
            try
            {
                // try conversion
                retcode = Long.parseLong(timeoutString);
            }
            catch (NumberFormatException e)
            {
                // not valid
                retcode = -1;
            }
        }
        return retcode;
    }
    
    //-------------------------------------------------------------------
    /**
     * Verify the given CalibrationBlock by executing it's verification script.
     * The algorithm implemented is as follows:
     * - all outputs from the script are collected and returned as parameters
     *
     * @param calBlock The actual block for verification.
     * @param messageBuffer the StringBuffer which will contain the vervification messages.
     * @param warningBuffer the StringBuffer which will contain the vervification warnings.
     * @param errorBuffer the StringBuffer which will contain the vervification errros.
     * @param headerBuffer the StringBuffer which will contain the vervification header.
     * @param footerBuffer the StringBuffer which will contain the vervification footer.
     */
    public synchronized void verify(CalibrationBlock calBlock,
    StringBuffer messageBuffer,
    StringBuffer warningBuffer,
    StringBuffer errorBuffer,
    StringBuffer headerBuffer,
    StringBuffer footerBuffer)
    {
        // When the EVM is not initialised, all buffers are left untouched. A fresh listener is
        // attached for this call only; because this method and verify(CalibrationBlock[]) both
        // lock this executor, no other verification runs while it is attached.
        P2PPEvmMessageListener evmListener;
        CalibrationBlock[] blockArray;
        
        // Verify if evm is initialised
        if ( isInitialized() )
        {
            evmListener = new P2PPEvmMessageListener();
            addEVMMessageListener(evmListener);
            try
            {
                // Verify given block
                blockArray = new CalibrationBlock[1];
                blockArray[0] = calBlock;
                // This resolves to EVMExecutor.verify(CalibrationBlock[]), the overload taking an
                // array.
                this.verify(blockArray);
                
                // Add results to buffers
                messageBuffer.append(evmListener.getMessages());
                warningBuffer.append(evmListener.getWarnings());
                errorBuffer.append(evmListener.getErrors());
            }
            catch (EVMException e)
            {
                messageBuffer.append(evmListener.getMessages());
                warningBuffer.append(evmListener.getWarnings());
                // The newline separates the collected script errors from the exception text that
                // follows.
                errorBuffer.append(evmListener.getErrors() + "\n");
                errorBuffer.append("Exception in verification: " + e.getMessage());
            }
            String header = evmListener.getHeader();
            if (header !=  null)
            {
                headerBuffer.append(header);
            }
            String footer = evmListener.getFooter();
            if (footer !=  null)
            {
                footerBuffer.append(footer);
            }
            removeEVMMessageListener(evmListener);
        }
    }
    
    
    //-------------------------------------------------------------------
    /**
     * Verify the given CalibrationBlock by executing it's verification script.
     * The algorithm implemented is as follows:
     * - all outputs from the script are collected and returned as parameters
     * - the overall vervification status is returned
     *
     * @param calBlock the CalibrationBlock to be verified
     * @param messageBuffer the StringBuffer which will contain the vervification messages.
     * @param headerBuffer the StringBuffer which will contain the vervification header.
     * @param footerBuffer the StringBuffer which will contain the vervification footer.
     */
    public synchronized boolean verify(
    CalibrationBlock calBlock,
    StringBuffer messageBuffer,
    StringBuffer headerBuffer,
    StringBuffer footerBuffer)
    {
        StringBuffer errorBuffer;
        P2PPEvmMessageListener evmListener;
        CalibrationBlock[] blockArray;
        
        errorBuffer = new StringBuffer();
        
        // The result starts as true, so when the EVM is not initialised every block passes.
        boolean validated = true;
        
        // Verify if evm is initialised
        if ( isInitialized() )
        {
            evmListener = new P2PPEvmMessageListener();
            addEVMMessageListener(evmListener);
            try
            {
                
                // Verify given block
                blockArray = new CalibrationBlock[1];
                blockArray[0] = calBlock;
                this.verify(blockArray);
                
                // Add results to buffers
                String header = evmListener.getHeader();
                if (header !=  null)
                {
                    headerBuffer.append(header);
                }
                messageBuffer.append(evmListener.getAllMessages());
                String footer = evmListener.getFooter();
                if (footer !=  null)
                {
                    footerBuffer.append(footer);
                }
                errorBuffer.append(evmListener.getErrors());
                // Errors made only of whitespace do not fail the block.
                if (errorBuffer.toString().trim().length() > 0)
                {
                    validated = false;
                }
            }
            catch (EVMException e)
            {
                String header = evmListener.getHeader();
                if (header !=  null)
                {
                    headerBuffer.append(header);
                }
                messageBuffer.append(evmListener.getAllMessages());
                messageBuffer.append("Exception in verification: " + e.getMessage());
                errorBuffer.append(evmListener.getErrors());
                errorBuffer.append("Exception in verification: " + e.getMessage());
                String footer = evmListener.getFooter();
                if (footer !=  null)
                {
                    footerBuffer.append(footer);
                }
                // Any verification exception fails the block, whatever errors were collected.
                removeEVMMessageListener(evmListener);
                return false;
            }
            removeEVMMessageListener(evmListener);
        }
        return validated;
    }
    
    
    //-------------------------------------------------------------------
    /**
     * Verify the given CalibrationBlock by executing it's verification script.
     * The algorithm implemented is as follows:
     * - all error outputs from the script are collected and ignored
     * - only the overall vervification status is returned
     *
     * @param calBlock the CalibrationBlock to be verified
     * @return true or false
     */
    public synchronized boolean verify(CalibrationBlock calBlock)
    {
        P2PPEvmMessageListener evmListener;
        CalibrationBlock[] blockArray;
        // Errors are collected only to decide the result; they are not handed back to the caller.
        StringBuffer errorBuffer = new StringBuffer();
        boolean validated = true;
        
        // Verify if evm is initialised
        if ( isInitialized() )
        {
            evmListener = new P2PPEvmMessageListener();
            addEVMMessageListener(evmListener);
            try
            {
                // Verify given block
                blockArray = new CalibrationBlock[1];
                blockArray[0] = calBlock;
                this.verify(blockArray);
                
                // Add results to buffers
                errorBuffer.append(evmListener.getErrors());
                if (errorBuffer.toString().trim().length() > 0)
                {
                    validated = false;
                }
            }
            catch (EVMException e)
            {
                errorBuffer.append(evmListener.getErrors());
                errorBuffer.append("Exception in verification: " + e.getMessage());
                removeEVMMessageListener(evmListener);
                return false;
            }
            removeEVMMessageListener(evmListener);
        }
        return validated;
    }
}
