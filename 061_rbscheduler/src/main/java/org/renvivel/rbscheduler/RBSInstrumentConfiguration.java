package org.renvivel.rbscheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;

/**
RBSInstrumentConfiguration represents the instrument values specific
to an instance of the RBS when it is being used to schedule Reduction
 Blocks for one instrument.

This class is only used internally to RBSConfiguration, other classes
requiring access to any RBSInstrumentConfiguration values must use methods
in RBSConfiguration to do so.

The list of keys in the instrument properties and meta properties files
must be precisely the same.

In summary,
<ul>
<li>
<i>Instrument properties</i> - these are the values set according to a
 particular instrument's requirements. They come from an Instrument
 Property File.
</li>
<li>
<i>Instrument meta properties</i> - these are the details of property keys
 which can appear in an Instrument properties file, as well as details of
 reasonableness criteria that limit the values an instrument properties
 file can use for each key. Meta properties details are obtained from the
 Instrument Meta Properties File, at
 org/renvivel/rbscheduler/RBSInstrumentMetaConfiguration.properties.
</li>
</ul>

Instances of this class must be configured by calling configure(), which is
 separate from construction. A check is made to ensure that configure()
 is called only once.

@see org.renvivel.rbscheduler.RBSConfiguration
 */

class RBSInstrumentConfiguration extends Configuration {
    
    /**
    Logger for this class.
    */
    static final Logger logger =
        Logger.getLogger(RBSInstrumentConfiguration.class);
    
    /**
    The $name, for use in log messages.
    */
    private static final String classLogName = "RBSInstrumentConfiguration";

    /**
    The file name of the instrument meta configuration properties resource.
    */
    private static final String META_CONFIGURATION_PATH =
        "org/renvivel/rbscheduler/RBSInstrumentMetaConfiguration.properties";
    
    /**
    Primed by the first call to configure().
    */
    private boolean configureCalled = false;
    
    /**
    True only if RBS is correctly configure for the instrument.
    */
    private volatile boolean isConfigured = false;
    
    /**
    Tokens permitted in the opening and closing job commands.
    */
    private static final boolean[] permittedTokens =
                                            new boolean[13];
    
    /**
    Tokens permitted in the main job command.
    */
    private static final boolean[] permittedMainJobTokens =
                                            new boolean[13];
    
    /*
    Initialise {@link #permittedTokens} and {@link #permittedMainJobTokens}.
    */
    static {
        
        // For some commands, none of the tokens are required...
        java.util.Arrays.fill(permittedTokens, true);
        
        // ...but some are inappropriate.
        permittedTokens[1] = false;
        // Token indices 1 and 2 are refused in both the opening/closing and the main job commands;
        // each array has 13 slots, so any index used here must stay between 0 and 12.
        permittedTokens[2] = false;
        // Token 12 is refused only for opening and closing jobs. Leaving it out of
        // permittedMainJobTokens below is the one difference between the two tables.
        permittedTokens[12] = false;
        
        // The main job has the same restrictions, except that token 12
        // is permitted.
        java.util.Arrays.fill(permittedMainJobTokens, true);
        // permittedMainJobTokens gets the same refusals as permittedTokens except index 12, which
        // is left true. If a token is refused above, it must be refused here too unless the main
        // job really needs it.
        permittedMainJobTokens[1] = false;
        permittedMainJobTokens[2] = false;
    }
    
    /**
    Used while configuring.
    */
    private ArrayList<CommandToken> modifiableOpeningJobCommand
                                            = new ArrayList<CommandToken>(0);
    
    /**
    Final form of openingJobCommand returned by getOpeningJobCommand().
    */
    private final List<CommandToken> openingJobCommand =
                Collections.unmodifiableList(modifiableOpeningJobCommand);
    
    /**
    Used while configuring.
    */
    private ArrayList<CommandToken> modifiableMainJobCommand
                                            = new ArrayList<CommandToken>(0);
    
    /**
    Final form of mainJobCommand returned by getMainJobCommand().
    */
    private final List<CommandToken> mainJobCommand =
                Collections.unmodifiableList(modifiableMainJobCommand);
    
    /**
    Used while configuring.
    */
    private ArrayList<CommandToken> modifiableClosingJobCommand
                                            = new ArrayList<CommandToken>(0);
    
    /**
    Final form of closingJobCommand returned by getClosingJobCommand().
    */
    private final List<CommandToken> closingJobCommand =
            Collections.unmodifiableList(modifiableClosingJobCommand);
    
    
    
    // **** Public Methods ****************************************************/
    
    /**
    isConfigured() returns <code>true</code> only if this object has
    been correctly configured.

    @return <code>true</code> if this object has been configured successfully,
            <code>false</code> otherwise.
    */
    final boolean isConfigured() {
        logger.trace(classLogName + "::isConfigured()");
        
        return isConfigured;
    }
    
    
    // RBSInstrumentConfiguration();
    /**
    Instantiate a (non-singleton) RBSInstrumentConfiguration. Instantiation
    does not include configuration - a call to configure() is required
    to set the instrument-specific properties. The list of applicable
    instrument properties are defined by the instrument meta properties file.
    */
    RBSInstrumentConfiguration() {
        
        // The meta properties resource fixes which keys are valid before any instrument file is
        // loaded. configure() then checks the instrument file against them.
        super(META_CONFIGURATION_PATH);
        
        logger.trace(classLogName + "::" + classLogName + "()");
    }
    
    
    // boolean configure(File instrumentConfigurationFile);
    /**
    configure() loads <code>instrumentConfigurationFile</code>
    and checks it for correctness, returning false if any errors are encountered.

    Log at <code>FATAL</code> if a problem prevents configuration from continuing
    and throw an exception. Log at <code>ERROR</code> if an check fails.

    @param instrumentConfigurationFile - the configuration file to load.
    @return <code>true</code> if the configuration file are loaded with
            no errors, <code>false</code> otherwise.
    @throws IllegalStateException if configure() has already been called on
                                  this object.
    @throws NullPointerException if <code>instrumentConfigurationFile</code>
                                 is <code>null</code>.
    */
    boolean configure(File instrumentConfigurationFile)
    throws IllegalStateException, NullPointerException {
        
        logger.trace(classLogName + "::configure()");
        
        
        // The flag is tested and set before the null check and before any loading. So a call that
        // fails, whether with null or with a bad file, still uses up the single permitted
        // configure() call.
        if (configureCalled) {
            
            logger.fatal(
                classLogName + "::configure() - " +
                "this method can only be called once per " +
                classLogName + " instance.");
            
            throw new IllegalStateException(
                classLogName + "::configure() - " +
                "this method can only be called once per " +
                classLogName + " instance.");
        }
        
        // From this point on, further calls are not permitted.
        configureCalled = true;
        
        
        // Null is checked only after configureCalled is set. Retrying with a valid file after
        // passing null will therefore throw IllegalStateException.
        if (instrumentConfigurationFile == null) {
            
            logger.fatal(
                classLogName + "::configure() - " +
                "instrumentConfigurationFile must not be null.");
            
            throw new NullPointerException(
                classLogName + "::configure() - " +
                "instrumentConfigurationFile must not be null.");
        }
        
        
        // Store the path to this file.
        setValue("rbs.instrument.configuration.file",
                 instrumentConfigurationFile.getPath());
        
        
        // Load the instrument configuration file - note that at this stage this
        // only means the basics are covered. Further checks are performed
        // by checkConfiguration().
        if (loadApplicationProperties(instrumentConfigurationFile) == false) {
            
            logger.error(
                classLogName + "::configure() - unable to configure instrument " +
                "from file [" + instrumentConfigurationFile  + "].");
            
            return false;
        }
        
        
        // For safety, make sure we know which instrument this is for.
        String instrument = null;
        // A file can load cleanly and still lack rbs.instrument.name. Requiring the name here
        // means every later log line can say which instrument it refers to.
        if (valueAvailable("rbs.instrument.name")) {
            instrument = getString("rbs.instrument.name");
        }
        else {
            logger.error(
                classLogName + "::configure() - the contents of file " +
                "[" + instrumentConfigurationFile + "] are insufficient " +
                "to configure an instrument.");
            
            return false;
        }
        
        logger.info(
            classLogName + "::configure() - instrument configuration " +
            "file [" + instrumentConfigurationFile + "] loaded for " +
            "instrument [" + instrument + "].");
        
        
        // Have to perform an internal setup before final checks can be performed.
        if (performInternalSetup() == false) {
            
            logger.error(
                classLogName + "::configure() - unable to perform internal " +
                "setup for instrument [" + instrument + "].");
            
            return false;
        }
        logger.info(
            classLogName + "::configure() - internal setup for instrument " +
            "[" + instrument + "] complete.");
        
        
        if (checkConfiguration() == false) {
            
            logger.error(
                classLogName + "::configure() - configuration check failed for " +
                "instrument [" + instrument + "].");
            
            return false;
        }
        
        logger.info(
            classLogName + "::configure() - configuration check passed " +
            "for instrument [" + instrument + "].");
        
        
        // Dump the instrument configuration to the log.
        logger.info(
            classLogName + "::configure() - logging configuration for instrument " +
            "[" + instrument + "] at level [" + Level.DEBUG + "].");
        
        // The configuration is logged only after every check has passed, so a failed configure()
        // never dumps values.
        logConfiguration(Level.DEBUG);       

        // If this point is reached, then all is well.
        isConfigured = true;
        
        logger.info(
            classLogName + "::configure() - configuration for instrument " +
            "[" + instrument + "] complete.");
        
        return true;
    }
    
    
    // private boolean performInternalSetup();
    /**
    performInternalSetup() sets up internal member objects from the configuration
    file content according to instructions found in the configuration file.

    @return <code>true</code> if the setup is successful, <code>false</code>
            otherwise.
    */
    private boolean performInternalSetup() {
        
        // This method must run exactly once. It clears the modifiable* fields at its end, so a
        // second call would throw NullPointerException on addAll.
        logger.trace(classLogName + "::performInternalSetup()");
        
        
        //**** Effective Maximum Parallel Jobs **********************************
        
        if ((getInteger("rbs.instrument.maximum.parallel.jobs").intValue() > 1)
            && (getBoolean("rbs.instrument.allow.parallel.rbs") == false)
            && (getBoolean("rbs.instrument.allow.parallel.main.jobs") == false)) {
         
            // This only caps the value when the configured maximum is above 1 and neither RBS nor
            // main-job parallelism is allowed. For example, a maximum of 4 with both flags false
            // gives an effective value of 1. The configured key itself is left unchanged for the
            // range checks.
            logger.warn(
                classLogName + "::performInternalSetup() - both " +
                "[rbs.instrument.allow.parallel.rbs] and " +
                "[rbs.instrument.allow.parallel.main.jobs] are false. " +
                "No parallelism is possible. " +
                "Capping [rbs.instrument.maximum.parallel.jobs] from " +
                "[" + getInteger("rbs.instrument.maximum.parallel.jobs") + "] " +
                "to [1].");
            
            // Use an internal, 'effective' value.
            setValue("rbs.instrument.effective.maximum.parallel.jobs",
                     new Integer(1));
        }
        else {
            
            // Use an internal, 'effective' value.
            setValue("rbs.instrument.effective.maximum.parallel.jobs",
                     new Integer(getInteger("rbs.instrument.maximum.parallel.jobs")
                                                                    .intValue()));
        }
        
        
        
        //**** Jobs Commands ****************************************************
        boolean success = true;     // Optimism...
        
        //**** Opening Job Command *************************************************
        
        if (getBoolean("rbs.instrument.run.opening.job")) {
            
            // Opening-job parsing happens only when the opening job is enabled. Otherwise
            // openingJobCommand stays empty, and checkConfiguration() accepts that.
            try {
                
                // Tokens are added to the list that openingJobCommand wraps. The unmodifiable view
                // shows them without needing to be rebuilt.
                modifiableOpeningJobCommand.addAll(
                    CommandToken.getTokenList(
                        getString("rbs.instrument.opening.job.command"),
                        true, permittedTokens));
            }
            catch (Exception e) {
                
                // A parse failure is recorded instead of being returned straight away, so the main
                // and closing commands are still parsed and all of their errors are logged in one
                // pass.
                logger.error(
                    classLogName + "::performInternalSetup() - " +
                    "[rbs.instrument.opening.job.command] unable to parse the " +
                    "opening job command.");
                
                success = false;
            }
        }
        
        
        
        //**** Main Job Command *****************************************************
        
        if (valueAvailable("rbs.instrument.main.job.command")) {
                                  
            // The main job command is mandatory. A missing key is an error here, separate from the
            // blank-string check in checkConfiguration().
            try {
                
                modifiableMainJobCommand.addAll(
                    CommandToken.getTokenList(
                    getString("rbs.instrument.main.job.command"),
                    true, permittedMainJobTokens));
            }
            catch (Exception e) {
                
                logger.error(
                    classLogName + "::performInternalSetup() - " +
                    "[rbs.instrument.main.job.command] unable to parse the " +
                    "main job command.");
                
                success = false;
            }
        }
        else {
            
            logger.error(
                classLogName + "::performInternalSetup() - " +
                "[rbs.instrument.main.job.command] the main job command must " +
                "be specified.");
            
            success = false;
        }
        
        
        //**** Closing Job Command **************************************************
        
        if (getBoolean("rbs.instrument.run.closing.job")) {
            
            try {
                
                modifiableClosingJobCommand.addAll(
                    CommandToken.getTokenList(
                        getString("rbs.instrument.closing.job.command"),
                        true, permittedTokens));
            }
            catch (Exception e) {
                
                logger.error(
                    classLogName + "::performInternalSetup() - " +
                    "[rbs.instrument.closing.job.command] unable to parse the " +
                    "closing job command.");
                
                success = false;
            }
        }
        
        // No further updates from this point.
        modifiableOpeningJobCommand = null;
        // After these fields are nulled, the unmodifiable views are the only remaining references.
        // No code path can change the command lists after setup.
        modifiableMainJobCommand = null;
        modifiableClosingJobCommand = null;
        
        return success;
    }
    
    
    // protected synchronized boolean checkConfiguration();
    /**
    checkConfiguration() overrides Configuration's method to add additional
    instrument-specific tests for configuration correctness.

    @return <code>true</code> if the configuration is correct, <code>false</code>
            otherwise.
    @see Configuration#checkConfiguration()
    */
    @Override
    protected synchronized boolean checkConfiguration() {
        
        logger.trace(classLogName + "::checkConfiguration()");
        
        
        logger.debug(
            classLogName + "::checkConfiguration() - checking configuration.");
        
        // Every check runs even after an earlier one fails, so that all configuration errors are
        // logged together.
        boolean checksPassed = true;    // Optimism. This changes.
        
        
        // Firstly, the basic checks.
        if (super.checkConfiguration() == false) {
            
            logger.error(
                classLogName + "::checkConfiguration() - basic configuration " +
                "check failed.");
            
            checksPassed = false;
        }
        else {
            logger.debug(
                classLogName + "::checkConfiguration() - basic configuration " +
                "check passed.");
        }
        
        
        //**** Job Settings ****************************************************            
        if (getInteger("rbs.instrument.maximum.parallel.jobs").intValue() < 0) {
            
            logger.error(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.maximum.parallel.jobs] must not be negative.");
            
            checksPassed = false;
        }
        
        
        // This check uses the raw string. The later isEmpty() check covers a non-blank string that
        // parsed to no tokens.
        if (getBoolean("rbs.instrument.run.opening.job") &&
            ("".equals(getString("rbs.instrument.opening.job.command").trim()))) {
            
            logger.error(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.run.opening.job]" +
                "[rbs.instrument.opening.job.command] opening jobs are " +
                "enabled, but the command is blank.");
            
            checksPassed = false;
        }
        
        
        if (getInteger("rbs.instrument.opening.job.timeout").intValue() < 0) {
            
            logger.error(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.opening.job.timeout] must not be negative.");
            
            checksPassed = false;
        }
        
        
        if ("".equals(getString("rbs.instrument.main.job.command").trim())) {
            
            logger.error(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.main.job.command] the main job command must not " +
                "be blank.");
            
            checksPassed = false;
        }
        
        
        if (getInteger("rbs.instrument.main.job.timeout").intValue() < 0) {
            
            logger.error(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.main.job.timeout] must not be negative.");
            
            checksPassed = false;
        }
        
        
        // Zero main jobs per RB is rejected, even though zero is allowed for the timeout values
        // below.
        if (getInteger("rbs.instrument.main.jobs.per.rb").intValue() < 1) {
                        
            logger.error(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.main.jobs.per.rb] must be at least one.");
            
            checksPassed = false;
        }
        
        
        if (getBoolean("rbs.instrument.run.closing.job") &&
            ("".equals(getString("rbs.instrument.closing.job.command").trim()))) {
            
            logger.error(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.run.closing.job]" +
                "[rbs.instrument.closing.job.command] closing jobs are " +
                "enabled, but the command is blank.");
            
            checksPassed = false;
        }
        
        
        if (getInteger("rbs.instrument.closing.job.timeout").intValue() < 0) {
            
            logger.error(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.closing.job.timeout] must not be negative.");
            
            checksPassed = false;
        }
        
        
        if (getBoolean("rbs.instrument.delete.temporary.files.on.rb.failure")) {

            logger.warn(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.delete.temporary.files.on.rb.failure] " +
                "deleting temporary files after an RB fails may make it harder " +
                "to debug the failure.");
        }
        
        
        //**** Jobs & Commands **************************************************
        // Check that the parsed job commands are usable.
        
        boolean failed = (getBoolean("rbs.instrument.run.opening.job") &&
                          (openingJobCommand.isEmpty()));
        
        if (failed) {
            logger.error(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.run.opening.job] opening jobs are enabled, " +
                "but [rbs.instrument.opening.job.command] does not specify " +
                "a valid command.");
            
            checksPassed = false;
        }
        
        
        // An empty list here covers a missing key, a failed parse, or a command that yielded no
        // tokens.
        if (mainJobCommand.isEmpty()) {
            
            logger.error(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.main.job.command] does not specify a valid " +
                "command.");
            
            checksPassed = false;
        }
        
        
        
        failed = (getBoolean("rbs.instrument.run.closing.job") &&
                  (closingJobCommand.isEmpty()));
        
        if (failed) {
            logger.error(
                classLogName + "::checkConfiguration() - " +
                "[rbs.instrument.run.closing.job] closing jobs are enabled, " +
                "but [rbs.instrument.closing.job.command] does not specify " +
                "a valid command.");
            
            checksPassed = false;
        }
        
        
        return checksPassed;
    }
    
    
    // List<CommandToken> getOpeningJobCommand();
    /**
    getOpeningJobCommand() returns an unmodifiable list of commands and command
    options to run an opening job. The list is shared across all opening jobs.

    @return an unmodifiable List of commands and command tokens.
    @see CommandToken
    */
    List<CommandToken> getOpeningJobCommand() {
        
        logger.trace(classLogName + "::getOpeningJobCommand()");
        
        return openingJobCommand;
    }
    
    
    // List<CommandToken> getMainJobCommand();
    /**
    getMainJobCommand() returns an unmodifiable list of commands and command tokens
    to run the main data reduction job. The list is shared across all jobs.

    @return an unmodifiable List of commands and command tokens.
    @see CommandToken
    */
    List<CommandToken> getMainJobCommand() {
        
        logger.trace(classLogName + "::getMainJobCommand()");
        
        return mainJobCommand;
    }
    
    
    // List<CommandToken> getClosingJobCommand();
    /**
    getClosingJobCommand() returns an unmodifiable list of commands and command
    options to run an closing job. The list is shared across all closing jobs.

    @return an unmodifiable List of commands and command tokens.
    @see CommandToken
    */
    List<CommandToken> getClosingJobCommand() {
        
        logger.trace(classLogName + "::getClosingJobCommand()");
        
        return closingJobCommand;
    }
    
    
    boolean writeTemplatePropertyFile(File propertyFile)
    throws NullPointerException, UnsupportedOperationException {
        
        logger.trace(classLogName + "::writeTemplatePropertyFile()");
        
        
        // Make sure the call came from RBSConfiguration. All
        // configuration has to go through that class, not this.
        // (Knowledge of this method call should be regarded
        // as _private_ to the configuration classes.)
        Throwable t = new Throwable();
        // The caller is read from the stack. Index 0 is this method and index 1 is its direct
        // caller. An indirect call through any other class, including a subclass or helper, is
        // refused.
        t.fillInStackTrace();
        StackTraceElement[] stack = t.getStackTrace();
        
        String className = null;
        // If the stack has one frame or none, className stays null. The equals test below then
        // fails, and the call is refused.
        if (stack.length > 1) {
            className = stack[1].getClassName();
        }
        
        if (RBSConfiguration.class.getName().equals(className) == false) {
        
            logger.fatal(
                classLogName + "::writeTemplatePropertyFile() - " +
                "this method can only be called from an RBSConfiguration method.");
            
            throw new UnsupportedOperationException(
                classLogName + "::writeTemplatePropertyFile() - " +
                "this method can only be called from an RBSConfiguration method.");
        }
        
        
        return createTemplatePropertyFile(propertyFile);
    }
    
}
