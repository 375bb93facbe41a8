package org.renvivel.rbscheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.rbscheduler.reductionblock.ReductionBlock;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.filesystem.Directory;
import org.renvivel.util.filesystem.FileSystemOperations;

/** The RBS configuration.
 *  This class provides the configuration parameters for the RB Scheduler.
 */

class RBSConfiguration extends Configuration {

    /** The RBS configuration log. */
    static final Logger logger = Logger.getLogger( RBSConfiguration.class );

    /** The class name used in log messages. */
    private static final String classLogName = "RBSConfiguration";

    /** The resource path of the RBS meta-configuration, relative to the classpath. */
    private static final String META_CONFIGURATION_PATH =
        "org/renvivel/rbscheduler/RBSMetaConfiguration.properties";

    /** The filename of the RBS primary configuration template. */
    private static final String PRIMARY_TEMPLATE_CONFIGURATION_FILENAME =
        "RBSConfiguration.properties";

    /** The filename of the template RBS instrument configuration. */
    private static final String INSTRUMENT_TEMPLATE_CONFIGURATION_FILENAME =
        "RBSInstrumentConfiguration.properties";

	/** <i>RBSConfiguration::configure()</i> can only be called once per <i>RBSConfiguration</i> instance. */
	private boolean configureCalled = false;

	/** Is the RBS properly configured and ready to execute? */
	private volatile boolean isConfigured = false;

    /** The instrument-specific configurations, mapped to their instrument names.
     *  This map is modifiable during the configuration phase and discarded thereafter.
     */
	private HashMap<String,RBSInstrumentConfiguration> modifiableInstrumentConfigurationMap =
        new HashMap<String,RBSInstrumentConfiguration>();

    /** Unmodifiable view of the instrument-specific configurations, mapped to their instrument names. */
    private final Map<String,RBSInstrumentConfiguration> instrumentConfigurationMap =
        Collections.unmodifiableMap( modifiableInstrumentConfigurationMap );

    /** The default instrument's configuration. */
	private RBSInstrumentConfiguration defaultInstrumentConfiguration = null;

    /** The tokens permitted by default in a command line. */
    private static final boolean[] permittedTokens = new boolean[ 13 ];

    /** The tokens permitted in the RB symbolic link creation command line. */
    private static final boolean[] permittedLinkCommandTokens = new boolean[ 13 ];

    /** The tokens permitted in the recursive deletion command line. */
    private static final boolean[] permittedRecursiveDeletionCommandTokens =
        new boolean[ 13 ];

    // Static initialisers for the above permitted token arrays.
    static {

        // Allow all tokens by default, except the filesystem path list token (1), the filesystem path token (2) and token 12.
        Arrays.fill( permittedTokens, true );
        permittedTokens[ 1 ] = false;
        permittedTokens[ 2 ] = false;
        permittedTokens[ 12 ] = false;

        // The link command may only use tokens 0 and 1 (the filesystem path list token).
        permittedLinkCommandTokens[ 0 ] = true;
        permittedLinkCommandTokens[ 1 ] = true;

        // The recursive deletion command may only use tokens 0 and 2 (the filesystem path token).
        permittedRecursiveDeletionCommandTokens[ 0 ] = true;
        permittedRecursiveDeletionCommandTokens[ 2 ] = true;
    }

    /** The parsed version of the setup job command line. */
    private ArrayList<CommandToken> modifiableSetupJobCommand = new ArrayList<CommandToken>(0);

    /** An unmodifiable view onto the parsed version of the setup job command line. */
    private final List<CommandToken> setupJobCommand = Collections.unmodifiableList( modifiableSetupJobCommand );

    /** The parsed version of the cleanup job command line. */
    private ArrayList<CommandToken> modifiableCleanupJobCommand = new ArrayList<CommandToken>(0);

    /** An unmodifiable view onto the parsed version of the cleanup job command line. */
    private final List<CommandToken> cleanupJobCommand = Collections.unmodifiableList( modifiableCleanupJobCommand );

    /** The parsed version of the symbolic link creation command line. */
    private ArrayList<CommandToken> modifiableLinkCommand = new ArrayList<CommandToken>(0);

    /** An unmodifiable view onto the parsed version of the symbolic link creation command line. */
    private final List<CommandToken> linkCommand = Collections.unmodifiableList( modifiableLinkCommand );

    /** The parsed version of the recursive deletion command line. */
    private ArrayList<CommandToken> modifiableRecursiveDeletionCommand = new ArrayList<CommandToken>(0);

    /** An unmodifiable view onto the parsed version of the recursive deletion command line. */
    private final List<CommandToken> recursiveDeletionCommand = Collections.unmodifiableList( modifiableRecursiveDeletionCommand );

    /** The number of seconds in each of the obvious time units. */
    private static final int SECONDS_PER_MINUTE = 60,
                             SECONDS_PER_HOUR   = 60 * SECONDS_PER_MINUTE,
                             SECONDS_PER_DAY    = 24 * SECONDS_PER_HOUR;

    /** The intervals to be used when accumulating runtime statistics (in seconds). */
    private ArrayList<Integer> modifiableStatsAccumulationIntervals = new ArrayList<Integer>(0);

    /** Unmodifiable view of the intervals to be used when accumulating runtime statistics (in seconds). */
    final List<Integer> statsAccumulationIntervals =
        Collections.unmodifiableList( modifiableStatsAccumulationIntervals );

    /** Create a new RBS configuration. */
    RBSConfiguration(){

        // The superclass loads its key definitions and defaults from the meta-configuration
        // resource on the classpath, so every key read in this class must be declared there.
        super( META_CONFIGURATION_PATH );

        logger.trace( classLogName + "::" + classLogName + "()" );
    }

    /** Configure the RB Scheduler.
        <p>
        If the RB Scheduler successfully configures itself, it is permitted to continue running; otherwise, it logs the reason for the configuration
        failure and exits.
    	<p>
    	<i>configure()</i> may only be called once per instance of this class.
    	@param commandLineArguments The RB Scheduler's command line arguments. Must not be <i>null</i>.
        @return <i>true</i> if the RB Scheduler successfully configured itself and may continue execution, <i>false</i> otherwise.
        @throws IllegalStateException <i>configure()</i> has already been called once for this class instance.
        @throws NullPointerException <i>commandLineArguments</i> is <i>null</i>.
    */
    final synchronized boolean configure( String[] commandLineArguments ) throws IllegalStateException, NullPointerException {

        logger.trace( classLogName + "::configure()");

        // The flag is set before the null check, so a call with null arguments still uses up the
        // single permitted call.
        if( configureCalled ){

            logger.fatal( classLogName + "::configure() - this method can only be called once per " + classLogName + " instance." );

            throw new IllegalStateException( classLogName + "::configure() - this method can only be called once per " + classLogName + " instance.");
        }
        configureCalled = true;

        if( commandLineArguments == null ){

            logger.fatal( classLogName + "::configure() - arguments must not be null." );

            throw new NullPointerException( classLogName + "::configure() - arguments must not be null." );
        }

        // The version is logged before any parsing, so it appears in the log even when the command
        // line is rejected.
        logVersionMessage( Level.INFO );

        // Format and log the command line options.
        String commandLine = " - command line options:";
        for( int index = 0; index < commandLineArguments.length; index++ ){

            commandLine += " " + commandLineArguments[ index ];
        }
        logger.info( classLogName + "::configure()" + commandLine );

        // Parse the command line options.
        if( !parseCommandLine( commandLineArguments ) ){

            logger.error( classLogName + "::configure() - command line parsing failed." );

            printCommandLineHelpMessage();

            return false;
        }
        logger.info( classLogName + "::configure() - command line parsing complete." );

        // Set a flag if the version message is requested.
        boolean exitAfterMessage = false;
        // The version, help and template flags are gathered first and acted on together, so
        // several can be requested at once and the process exits only after all of them have run.
        if( getBoolean( "rbs.version" ) ){

            logger.info( classLogName + "::configure() - version message requested." );

            exitAfterMessage = true;

            printVersionMessage();
        }

        // Set a flag if the help message is requested.
        if( getBoolean( "rbs.help" ) ){

            logger.info( classLogName + "::configure() - command line help message requested." );

            exitAfterMessage = true;

            printVersionMessage();
            printCommandLineHelpMessage();
        }

        // Optionally generate template configuration files?
        if( getBoolean( "rbs.generate.template.configurations" ) ){

            logger.info( classLogName + "::configure() - template configuration files requested." );

            exitAfterMessage = true;

            File primaryPropertiesFile = new File( RBSConfiguration.PRIMARY_TEMPLATE_CONFIGURATION_FILENAME );

            // A failed template write is logged but does not stop the second template, and the
            // process still exits with status zero.
            if( !createTemplatePropertyFile( primaryPropertiesFile ) ){

                logger.error( classLogName + "::configure() - unable to write primary configuration file template to file [" + primaryPropertiesFile + "]." );

                // Continue on regardless.
            }

            RBSInstrumentConfiguration templateInstrumentConfiguration = new RBSInstrumentConfiguration();
            File instrumentPropertiesFile = new File( RBSConfiguration.INSTRUMENT_TEMPLATE_CONFIGURATION_FILENAME );

            if( !templateInstrumentConfiguration.writeTemplatePropertyFile( instrumentPropertiesFile ) ){

                logger.error( classLogName + "::configure() - unable to write instrument configuration file template to file [" + instrumentPropertiesFile + "]." );

                // Continue on regardless.
            }
        }

        // Check if the user requested the version message, the help message or template configuration files.
        if( exitAfterMessage ){

            logger.info( "RB Scheduler: exiting normally." );

            // This ends the whole JVM rather than returning false, so callers never see a result
            // for version, help or template requests.
            System.exit( 0 );
        }

        // Now, assemble the various different layers of properties...

        // Load the internal default values and system properties.
        if( !loadSystemProperties() ){

            logger.error( classLogName + "::configure() - unable to load system properties into primary configuration." );

            return false;
        }
        logger.info( classLogName + "::configure() - system properties loaded into primary configuration." );

        // A primary configuration file is mandatory; without rbs.configuration.file.path
        // configuration fails here.
        if( valueAvailable( "rbs.configuration.file.path" ) ){

            // Load the primary application configuration.
            File propertiesFile = new File( getString( "rbs.configuration.file.path" ) );

            if ( !loadApplicationProperties(propertiesFile)) {

                logger.error( classLogName + "::configure() - unable to load primary configuration from file [" + propertiesFile + "]." );

                return false;
            }
            logger.info( classLogName + "::configure() - primary configuration file [" + propertiesFile + "] loaded." );
        }
        else{

            logger.error( classLogName + "::configure() - no primary configuration file was specified." );

            return false;
        }
        
        // Perform any internal setup based on the loaded configuration values.
        if (!performInternalSetup()) {
        
            logger.error(classLogName + "::configure() - unable to perform internal setup.");
        
            return false;
        }
        logger.info(classLogName + "::configure() - internal setup complete.");

        // Check the configuration.
        if( !checkConfiguration() ){

            logger.error( classLogName + "::configure() - primary configuration check failed." );

            return false;
        }
        logger.info( classLogName + "::configure() - primary configuration check passed." );

        logger.info( classLogName + "::configure() - logging primary configuration at level [DEBUG]." );
        // The configuration is logged only after it passes its checks, so the DEBUG dump always
        // reflects a validated primary configuration.
        logConfiguration( Level.DEBUG );

        logger.info( classLogName + "::configure() - primary configuration complete." );

        // Check that the directories required by the RBS are present.
        if( !requireDirectories() ){

            logger.error( classLogName + "::configure() - required directory not available." );

            return false;
        }
        logger.info( classLogName + "::configure() - all required directories are in place." );

        // Load the instrument-specific configurations.
        if( !configureInstruments() ){

            logger.error( classLogName + "::configure() - unable to perform instrument-specific configuration." );

            return false;
        }
        logger.info( classLogName + "::configure() - instrument-specific configuration completed for " + instrumentConfigurationMap.size() + ( instrumentConfigurationMap.size() == 1 ? " instrument." : " instruments." ) );

        // Perform the combined configuration, that is, check values derived from the combination of primary and instrument configuration parameters.
        if( !performCombinedConfiguration() ){

            logger.error( classLogName + "::configure() - unable to perform combined configuration." );

            return false;
        }
        logger.info( classLogName + "::configure() - combined configuration complete." );

        // Allow the RBS to start execution.
        isConfigured = true;

        logger.info( classLogName + "::configure() - configuration complete." );

        return true;
    }

    /** Perform any internal setup based on the loaded configuration values.
        @return <i>true</i> if the internal setup completed successfully, <i>false</i> otherwise.
        @see #configure( String[] )
    */
    private boolean performInternalSetup(){

        logger.trace(classLogName + "::performInternalSetup()");

        // Select the operational mode: named-RB mode takes precedence over single-pass mode. Default to daemon mode.
        if (getBoolean("rbs.named.rb.mode")) {

            logger.info(classLogName + "::performInternalSetup() - named-RB mode selected.");

            setValue( "rbs.daemon.mode", new Boolean(false ) );
        }
        else if (getBoolean("rbs.single.pass.mode")) {

            logger.info(classLogName + "::performInternalSetup() - single-pass mode selected.");

            setValue( "rbs.daemon.mode", new Boolean(false ) );
        }
        else {

            logger.info(classLogName + "::performInternalSetup() - daemon mode selected.");

            setValue( "rbs.daemon.mode", new Boolean(true ) );
        }

        // Pass the various RB file extensions to the RB class.
        ReductionBlock.setRBFileExtensions( getString("rbs.rb.received.file.extension"),
            getString("rbs.rb.in.progress.file.extension"), getString( "rbs.rb.internal.error.file.extension" ),
            getString("rbs.rb.external.error.file.extension"), getString( "rbs.rb.successful.file.extension" ) );

        // If neither parallel RBs nor parallel main jobs are allowed, cap the effective maximum number of parallel jobs to one.
        if( getInteger("rbs.maximum.parallel.jobs" ) > 1 && !getBoolean("rbs.allow.parallel.rbs" ) && !getBoolean("rbs.allow.parallel.main.jobs" )){

            logger.warn( classLogName + "::performInternalSetup() - both [rbs.allow.parallel.rbs] and [rbs.allow.parallel.main.jobs] are false." +
                " No parallelism is possible. Capping [rbs.maximum.parallel.jobs] from [" + getInteger( "rbs.maximum.parallel.jobs" ) + "] to [" + 1 +
                "]." );

            // Only the effective maximum is changed; the requested maximum keeps its configured value.
            setValue( "rbs.effective.maximum.parallel.jobs", new Integer( 1 ) );
        }
        else{

            setValue( "rbs.effective.maximum.parallel.jobs", new Integer( getInteger( "rbs.maximum.parallel.jobs" ).intValue() ) );
        }

        // Accumulate statistics over three intervals: a day, an hour and the statistics polling interval.
        modifiableStatsAccumulationIntervals.add( Integer.valueOf( SECONDS_PER_DAY ) );
        modifiableStatsAccumulationIntervals.add( Integer.valueOf( SECONDS_PER_HOUR ) );
        modifiableStatsAccumulationIntervals.add( getInteger( "rbs.stats.polling.interval" ) );
        // The list object lives on behind statsAccumulationIntervals, so nulling the field only
        // blocks later additions through it; a second call to this method would fail here with a
        // NullPointerException, which the once-only guard in configure() prevents.
        modifiableStatsAccumulationIntervals = null;

        // Parse the setup and cleanup job command lines, if these jobs are enabled.
        boolean success = true;
        // When setup jobs are disabled, the setup token list stays empty; checkConfiguration()
        // treats an empty list as an error only when the job is enabled.
        if( getBoolean( "rbs.run.setup.job" ) ){

            try{

                modifiableSetupJobCommand.addAll( CommandToken.getTokenList( getString( "rbs.setup.job.command" ), true, permittedTokens ) );
            }
            catch( Exception exception ){

                logger.error( classLogName + "::performInternalSetup() - [rbs.setup.job.command] unable to parse RB setup job command." );

                success = false;
            }
        }

        if( getBoolean( "rbs.run.cleanup.job" ) ){

            try{

                modifiableCleanupJobCommand.addAll( CommandToken.getTokenList( getString( "rbs.cleanup.job.command" ), true, permittedTokens ) );
            }
            catch( Exception exception ){

                logger.error( classLogName + "::performInternalSetup() - [rbs.cleanup.job.command] unable to parse RB cleanup job command." );

                success = false;
            }
        }

        // Finally, parse the command lines for symbolic link creation and recursive deletion, each with its own restricted set of tokens.
        try{

            // The link and deletion commands are always parsed, whatever the job flags say. Each
            // parse failure is recorded, and parsing carries on so that all failures are logged in
            // one pass.
            modifiableLinkCommand.addAll( CommandToken.getTokenList( getString( "rbs.link.command" ), true, permittedLinkCommandTokens ) );
        }
        catch( Exception exception ){

            logger.error( classLogName + "::performInternalSetup() - [rbs.link.command] unable to parse symbolic link creation command." );

            success = false;
        }

        try{

            modifiableRecursiveDeletionCommand.addAll( CommandToken.getTokenList( getString( "rbs.recursive.deletion.command" ), true,
                permittedRecursiveDeletionCommandTokens ) );
        }
        catch( Exception exception ){

            logger.error( classLogName + "::performInternalSetup() - [rbs.recursive.deletion.command] unable to parse recursive deletion command." );

            success = false;
        }

        // The unmodifiable views keep the parsed lists alive; dropping the modifiable references
        // freezes the command lines once parsing ends. Any later add through these fields would
        // throw a NullPointerException.
        modifiableSetupJobCommand = null;
        modifiableCleanupJobCommand = null;
        modifiableLinkCommand = null;
        modifiableRecursiveDeletionCommand = null;

        return success;
    }

    /** Check the RB Scheduler configuration parameters.
        @return <i>true</i> if the RBS primary configuration passed all checks, <i>false</i> otherwise.
        @see Configuration#checkConfiguration()
    */
    @Override
    protected synchronized boolean checkConfiguration(){

        logger.trace(classLogName + "::checkConfiguration()");

        logger.debug(classLogName + "::checkConfiguration() - checking configuration.");

        boolean configurationOK = true;

        // Each check records its failure and carries on rather than returning early, so a single
        // run reports every configuration error.
        if ( !super.checkConfiguration() ){

            logger.error( classLogName + "::checkConfiguration() - basic configuration check failed." );

            configurationOK = false;
        }
        logger.debug(classLogName + "::checkConfiguration() - basic configuration check passed.");

        // The single-pass and named-RB modes cannot be enabled simultaneously.
        if (getBoolean("rbs.single.pass.mode") && getBoolean("rbs.named.rb.mode")) {

            logger.error(classLogName + "::checkConfiguration()" + " - [rbs.single.pass.mode]" + "[rbs.named.rb.mode]" + " the single-pass and named-RB modes cannot be enabled simultaneously.");

            configurationOK = false;
        }

        // The RB directory must be specified in single-pass and daemon modes.
        if (
            "".equals(getString("rbs.rb.directory" ) ) &&
            (getBoolean("rbs.single.pass.mode") || getBoolean("rbs.daemon.mode")
        )) {

            logger.error(classLogName + "::checkConfiguration()" + " - " + "[rbs.rb.directory]" + " must be specified in " + (getBoolean("rbs.single.pass.mode") ? "single-pass" : "daemon") + " mode.");

            configurationOK = false;
        }

        // For the named RB mode, there should be named RBs present on the command line, otherwise the special mode isn't useful. It doesn't
        // make sense to expect non-option arguments when not in named RB mode.
        if (getBoolean("rbs.named.rb.mode")) {

            // In named-RB mode, the arguments left after option parsing are the RB names, so at
            // least one is required.
            if (getRemainingCommandLineArguments().length == 0) {

                logger.error(classLogName + "::checkConfiguration()" + " - " + "[rbs.named.rb.mode]" + " the RBS is in named-RB mode, but no RBs were specified on the command line.");

                configurationOK = false;
            }
        }
        else {

            // Issue a complaint if command line options were not recognised.
            if (getRemainingCommandLineArguments().length != 0) {

                // Print out each argument received.
                String[] remainingArguments = getRemainingCommandLineArguments();
                String unrecognisedArguments = remainingArguments[ 0 ];
                for (int index = 1; index < remainingArguments.length; index++) {

                    unrecognisedArguments += " " + remainingArguments[ index ];
                }

                logger.error(classLogName + "::checkConfiguration() - command line arguments [" + unrecognisedArguments + "] were not recognised.");

                configurationOK = false;
            }
        }

        // The various time periods must have a minimum permitted value.
        if (getInteger("rbs.rb.directory.polling.interval").intValue() < 1) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.rb.directory.polling.interval]" + " must be at least one second.");

            configurationOK = false;
        }

        if (getInteger("rbs.required.file.polling.interval").intValue() < 1) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.required.file.polling.interval]" + " must be at least one second.");

            configurationOK = false;
        }

        if (getInteger("rbs.stats.polling.interval").intValue() < 1) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.stats.polling.interval]" + " must be at least one second.");

            configurationOK = false;
        }

        // Anything below one is forbidden.
        if (getInteger("rbs.maximum.parallel.jobs").intValue() < 1) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.maximum.parallel.jobs]" + " must be at least one.");

            configurationOK = false;
        }

        if (getBoolean("rbs.use.process.wrapper.command") && "".equals(getString("rbs.process.wrapper.command").trim())) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.use.process.wrapper.command]" + " [rbs.process.wrapper.command]" + " the process wrapper command is enabled, but the command is blank.");

            configurationOK = false;
        }

        // Check the setup job command.
        if (getBoolean("rbs.run.setup.job") && "".equals(getString("rbs.setup.job.command").trim())) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.run.setup.job]" + "[rbs.setup.job.command]" + " setup jobs are enabled, but the command is blank.");

            configurationOK = false;
        }

        // Zero is accepted for every job and command timeout; only negative values are rejected.
        if (getInteger("rbs.setup.job.timeout").intValue() < 0) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.setup.job.timeout]" + " must not be negative.");

            configurationOK = false;
        }
        // The setup command is only parsed if setup jobs are enabled.
        if (getBoolean("rbs.run.setup.job") && setupJobCommand.isEmpty()) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.run.setup.job]" + " setup jobs are enabled, but " + "[rbs.setup.job.command]" + " does not specify a valid command.");

            configurationOK = false;
        }

        // Check the cleanup job command.
        if (getBoolean("rbs.run.cleanup.job") && "".equals(getString("rbs.cleanup.job.command").trim())) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.run.cleanup.job]" + "[rbs.cleanup.job.command]" + " cleanup jobs are enabled, but the command is blank.");

            configurationOK = false;
        }

        if (getInteger("rbs.cleanup.job.timeout").intValue() < 0) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.cleanup.job.timeout]" + " must not be negative.");

            configurationOK = false;
        }
        // As above with setup jobs, the cleanup command is only parsed if cleanup jobs are enabled.
        if (getBoolean("rbs.run.cleanup.job") && cleanupJobCommand.isEmpty()) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.run.cleanup.job]" + " cleanup jobs are enabled, but " + "[rbs.cleanup.job.command]" + " does not specify a valid command.");

            configurationOK = false;
        }

        if ("".equals(getString("rbs.link.command").trim())) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.link.command]" + " must not be blank.");

            configurationOK = false;
        }

        if (getInteger("rbs.link.command.timeout").intValue() < 0) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.link.command.timeout]" + " must not be negative.");

            configurationOK = false;
        }

        // Finally, check the list of tokens available for the linking command.
        if (linkCommand.isEmpty()) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.link.command]" + " does not specify a valid command.");

            configurationOK = false;
        }

        // The link command must contain the filesystem path list token (type 1).
        boolean containsPathListToken = false;
        // Token type 1 is the filesystem path list token. Only tokens 0 and 1 are permitted in the
        // link command, and this requires type 1 to actually appear.
        for( CommandToken commandToken : linkCommand ){

            if( commandToken.getTokenType() == 1 ){

                containsPathListToken = true;
                break;
            }
        }
        if( !containsPathListToken ){

            logger.error( classLogName + "::checkConfiguration() - " + "[rbs.link.command]" + " must use the $FILESYSTEM_PATH_LIST variable." );

            configurationOK = false;
        }

        if ("".equals(getString("rbs.recursive.deletion.command").trim())) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.recursive.deletion.command]" + " must not be blank.");

            configurationOK = false;
        }

        if (getInteger("rbs.recursive.deletion.command.timeout").intValue() < 0) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.recursive.deletion.command.timeout]" + " must not be negative.");

            configurationOK = false;
        }

        // The deletion command list must not be empty and it must use the filesystem path variable.
        if (recursiveDeletionCommand.isEmpty()) {

            logger.error(classLogName + "::checkConfiguration() - " + "[rbs.recursive.deletion.command]" + " does not specify a valid command.");

            configurationOK = false;
        }

        // The deletion command must contain the filesystem path token (type 2).
        boolean containsPathToken = false;
        // Token type 2 is the filesystem path token, the only token besides 0 permitted in the
        // deletion command, and it must appear.
        for( CommandToken commandToken : recursiveDeletionCommand ){

            if( commandToken.getTokenType() == 2 ){

                containsPathToken = true;
                break;
            }
        }
        if( !containsPathToken ){

            logger.error( classLogName + "::checkConfiguration() - " + "[rbs.recursive.deletion.command]" + " must use the $FILESYSTEM_PATH variable." );

            configurationOK = false;
        }

        return configurationOK;
    }

    /** Check that the directories required by the RBS are available.
        @return <i>true</i> if all directories which should be available are, <i>false</i> otherwise.
        @see #configure( String[] )
    */
    private boolean requireDirectories(){

        logger.trace( classLogName + "::requireDirectories()" );

        // The third constructor argument marks whether the directory is required. The RB directory
        // is required only outside named-RB mode, using the derived daemon flag.
        Directory[] requiredDirectories = { new Directory( new File( getString( "rbs.instrument.directory" ) ),
                                                "instrument-specific configuration", true, false),

                                            // The reduction block directory is only required in single-pass or daemon mode.
                                            new Directory( new File( getString( "rbs.rb.directory" ) ), "reduction block",
                                                getBoolean("rbs.single.pass.mode") || getBoolean("rbs.daemon.mode"), false),

                                            new Directory( new File( getString("rbs.rb.root.working.directory")), "RB root working",
                                                true, false),

                                            new Directory( new File( getString( "rbs.olas.directory" )), "OLAS",
                                                true, false)
                                          };

        return( FileSystemOperations.checkForDirectories( requiredDirectories ) );
    }

    /** Configure the RBS for each instrument in the instrument configuration directory.
        <p>
        The mapping between the instrument's name and the instrument's specific configuration is created. Each plain file in
        <i>rbs.instrument.directory</i> is treated as an instrument configuration.
        </p>
        <p>
        <i>configureInstruments()</i> will discover when two files specify the same instrument. This is an error, regardless of whether
        <i>rbs.ignore.instrument.directory.clutter</i> is true or not.
        </p>
        <p>
        After configuring all of the instruments, the entry for the default instrument in <i>instrumentConfigurationMap</i> is stored
        in <i>defaultInstrumentConfiguration</i>.
        </p>
        @return <i>true</i> if all instruments were successfully configured, <i>false</i> otherwise.
        @see #requireDirectories()
        @see #configure( String[] )
    */
    private boolean configureInstruments(){

        logger.trace( classLogName + "::configureInstruments()" );

        // Read the instrument configuration files. Note that java.io.File.listFiles() does not return files in any specific order.
        File instrumentConfigurationDirectory = new File( getString( "rbs.instrument.directory" ) );

        // listFiles() returns null when the path is not a readable directory. The order of entries
        // is unspecified, so which of two duplicate files is reported first can vary between runs.
        File[] files = instrumentConfigurationDirectory.listFiles();

        if( files == null ){

            logger.error( classLogName + "::configureInstruments() - unable to list files in instrument-specific configuration directory [" +
                    instrumentConfigurationDirectory + "]." );

            return false;
        }

        // Read each instrument-specific configuration file in turn.
        boolean success = true,
                ignoreClutter = getBoolean( "rbs.ignore.instrument.directory.clutter" );

        RBSInstrumentConfiguration instrumentConfiguration = null;

        String instrumentName = null;

        for( int index = 0; index < files.length; index++ ){

            File file = files[ index ];

            // Ignore everything which is not a file. All files in the directory are treated as instrument configurations.
            if( !FileSystemOperations.isFile( file ) ){

                logger.debug( classLogName + "::configureInstruments() - ignoring non-file [" + file + "]." );

                continue;
            }

            // Now, try and morph the file into an actual instrument configuration entry.
            instrumentConfiguration = new RBSInstrumentConfiguration();

            // A file that fails to parse is a warning when clutter is ignored, and an error
            // otherwise.
            if( !instrumentConfiguration.configure( file ) ){

                String errorMessage = classLogName + "::configureInstruments() - unable to create an instrument-specific configuration from file ["
                        + file + "].";

                if( ignoreClutter ){

                    logger.warn( errorMessage );
                }
                else{

                    logger.error( errorMessage );

                    success = false;
                }
            }
            else{

                instrumentName = instrumentConfiguration.getString( "rbs.instrument.name" );

                // Check whether this instrument has been configured yet.
                if( instrumentConfigurationMap.containsKey( instrumentName ) ){

                    logger.error( classLogName + "::configureInstruments() - duplicate configurations [" + file + "][" +
                            instrumentConfiguration.getString( "rbs.instrument.configuration.file" ) + "] detected for instrument [" + instrumentName + "]." );

                    success = false;
                }
                else{

                    modifiableInstrumentConfigurationMap.put( instrumentName, instrumentConfiguration );
                }
            }
        }
        // From here on the map can only be read through instrumentConfigurationMap, so every
        // instrument must already have been added above; nothing may put entries after this line.
        modifiableInstrumentConfigurationMap = null;

        // Check whether all went to plan.
        if( instrumentConfigurationMap.isEmpty() ){

            logger.error( classLogName + "::configureInstruments() - directory [" + instrumentConfigurationDirectory +
                "] does not contain any instrument configurations." );

            success = false;
        }

        // Attempt to find the default instrument.
        defaultInstrumentConfiguration = instrumentConfigurationMap.get( getString( "rbs.default.instrument.name" ) );

        if( defaultInstrumentConfiguration == null ){

            logger.error( classLogName + "::configureInstruments() - no configuration could be found for the default instrument [" +
                getString( "rbs.default.instrument.name" ) + "]." );

            success = false;
        }
        else{

            logger.info( classLogName + "::configureInstruments() - instrument [" + getString( "rbs.default.instrument.name" ) +
                "] selected as the default instrument." );
        }

        return success;
    }

    /** Perform parameter configuration requiring information from the primary and instrument configurations.
        <p>
        For each instrument configuration, the maximum number of parallel jobs (<i>rbs.instrument.effective.maximum.parallel.jobs</i>) is
        defaulted or capped to the primary maximum, and the primary maximum is capped to the combined instrument maximum.
        </p>
        @return <i>true</i> if all checks passed, <i>false</i> otherwise.
        @see #configure( String[] )
    */
    private boolean performCombinedConfiguration(){

        logger.trace( classLogName + "::performCombinedConfiguration()" );

        boolean success = true;

        int maximumParallelJobs = getInteger( "rbs.effective.maximum.parallel.jobs" );

        int combinedMaximumInstrumentParallelJobs = 0;

        // On a per-instrument basis...
        for( RBSInstrumentConfiguration instrumentConfiguration : instrumentConfigurationMap.values() ){

            String instrumentName = instrumentConfiguration.getString( "rbs.instrument.name" );
            int maximumInstrumentParallelJobs = instrumentConfiguration.getInteger( "rbs.instrument.effective.maximum.parallel.jobs" );

            // A value of zero means the instrument hasn't capped its number of jobs, so it gets the maximum permitted.
            if( maximumInstrumentParallelJobs == 0 ){

                logger.debug( classLogName + "::performCombinedConfiguration() - configuring instrument [" + instrumentName +
                    "][rbs.instrument.maximum.parallel.jobs] to the maximum value of [" + maximumParallelJobs + "]." );

                maximumInstrumentParallelJobs = maximumParallelJobs;

                instrumentConfiguration.setValue( "rbs.instrument.effective.maximum.parallel.jobs", new Integer( maximumInstrumentParallelJobs ) );
            }

            if( maximumInstrumentParallelJobs > maximumParallelJobs ){

                logger.warn( classLogName + "::performCombinedConfiguration() - capping instrument [" + instrumentName +
                    "][rbs.instrument.maximum.parallel.jobs] from [" + maximumInstrumentParallelJobs + "] to the maximum value of [" +
                    maximumParallelJobs + "]." );

                maximumInstrumentParallelJobs = maximumParallelJobs;

                instrumentConfiguration.setValue( "rbs.instrument.effective.maximum.parallel.jobs", new Integer( maximumInstrumentParallelJobs ) );
            }

            // Update the maximum parallelism for the instruments.
            combinedMaximumInstrumentParallelJobs += maximumInstrumentParallelJobs;
        }

        // See whether all of the maximum allowed jobs can be used.
        if( maximumParallelJobs > combinedMaximumInstrumentParallelJobs ){

            logger.warn( classLogName + "::performCombinedConfiguration() - all instruments combined can only produce [" +
                combinedMaximumInstrumentParallelJobs + "] parallel jobs between them. Capping [rbs.maximum.parallel.jobs] from [" +
                maximumParallelJobs + "] to [" + combinedMaximumInstrumentParallelJobs + "]." );

            setValue( "rbs.effective.maximum.parallel.jobs", new Integer( combinedMaximumInstrumentParallelJobs ) );
        }

        return success;
    }

    /** The number of instrument-specific configurations which have been successfully configured. */
    final synchronized int getNumberOfInstrumentConfigurations(){

        logger.trace( classLogName + "::getNumberOfInstrumentConfigurations()" );

        return instrumentConfigurationMap.size();
    }

    /** Obtain a list of the instrument names for which configurations have been successfully loaded. */
    final synchronized List<String> getInstrumentNames(){

        logger.trace( classLogName + "::getInstrumentNames()" );

        // A fresh list is built on each call. Its order follows the HashMap's iteration order,
        // which is unspecified.
        ArrayList<String> namesList = new ArrayList<String>( instrumentConfigurationMap.size() );

        for( RBSInstrumentConfiguration instrumentConfiguration : instrumentConfigurationMap.values() ){

            namesList.add( instrumentConfiguration.getString( "rbs.instrument.name" ) );
        }

        // Return an immutable view of the list.
        return Collections.unmodifiableList( namesList );
    }

    /** Obtain the configuration parameters for an instrument.
        @param instrumentName The instrument name for which configuration is requested. Must not be <i>null</i>.
        @return The configuration for the specified instrument if it exists, or the configuration for the default instrument otherwise.
        @throws NullPointerException <i>instrumentName</i> is <i>null</i>.
    */
    final synchronized RBSInstrumentConfiguration getInstrumentConfiguration( String instrumentName ) throws NullPointerException {

        logger.trace( classLogName + "::getInstrumentConfiguration()" );

        if( instrumentName == null ){

            logger.fatal( classLogName + "::getInstrumentConfiguration() - instrumentName must not be null." );

            throw new NullPointerException( classLogName + "::getInstrumentConfiguration() - instrumentName must not be null." );
        }

        // Any name without its own entry, including a mistyped one, silently gets the default
        // instrument's configuration with only a warning. Before configure() succeeds, the default
        // is null and this path fails with a NullPointerException.
        RBSInstrumentConfiguration instrumentConfiguration = instrumentConfigurationMap.get( instrumentName );

        // Return the configuration for the default instrument if this instrument has no explicit configuration.
        if( instrumentConfiguration == null ){

            instrumentConfiguration = defaultInstrumentConfiguration;

            logger.warn( classLogName + "::getInstrumentConfiguration() - instrument [" + instrumentName + "] has not been explicitly configured. Falling" +
                " back to" + " default instrument configuration [" + instrumentConfiguration.getString( "rbs.instrument.name" ) + "]." );
        }
        else{

            logger.debug( classLogName + "::getInstrumentConfiguration() - retrieved configuration for instrument [" + instrumentName + "]." );
        }

        return instrumentConfiguration;
    }

    /** Obtain a boolean configuration parameter for an instrument.
        <p>
        This is a wrapper around <i>Configuration.getBoolean( String )</i>, applied to the instrument's configuration or, if the instrument has
        no explicit configuration, to the default instrument's configuration.
        </p>
        @param instrumentName The instrument name for which configuration is requested. Must not be <i>null</i>.
        @param key The key to look up in the instrument's configuration.
        @throws IllegalArgumentException the value associated with <i>key</i> is not a <i>java.lang.Boolean</i> instance.
        @throws NullPointerException <i>instrumentName</i> is <i>null</i>.
        @see RBSInstrumentConfiguration#getBoolean( String )
    */
    public final synchronized Boolean getInstrumentBoolean( String instrumentName, String key ) throws IllegalArgumentException, NullPointerException {

        logger.trace( classLogName + "::getInstrumentBoolean()" );

        // A null key or a value of the wrong type is handled by the instrument configuration's own
        // getter, not here.
        return getInstrumentConfiguration( instrumentName ).getBoolean( key );
    }

    /** Obtain an integer configuration parameter for an instrument.
        <p>
        This is a wrapper around <i>Configuration.getInteger( String )</i>.
        <p>
        The caveats attached to <i>getInstrumentBoolean()</i> are equally applicable to this method.
        </p>
        @param instrumentName The instrument name for which configuration is requested. Must not be <i>null</i>.
        @param key The key to look up in the instrument's configuration.
        @throws IllegalArgumentException the value associated with <i>key</i> is not a <i>java.lang.Integer</i> instance.
        @throws NullPointerException <i>instrumentName</i> is <i>null</i>.
        @see RBSInstrumentConfiguration#getInteger( String )
    */
    public final synchronized Integer getInstrumentInteger( String instrumentName, String key ) throws IllegalArgumentException, NullPointerException {

        logger.trace( classLogName + "::getInstrumentInteger()" );

        return getInstrumentConfiguration( instrumentName ).getInteger( key );
    }

    /** Obtain a string configuration parameter for an instrument.
        <p>
        This is a wrapper around <i>Configuration.getString( String )</i>.
        <p>
        The caveats attached to <i>getInstrumentBoolean()</i> are equally applicable to this method.
        </p>
        @param instrumentName The instrument name for which configuration is requested. Must not be <i>null</i>.
        @param key The key to look up in the instrument's configuration.
        @throws IllegalArgumentException the value associated with <i>key</i> is not a <i>java.lang.String</i> instance.
        @throws NullPointerException <i>instrumentName</i> is <i>null</i>.
        @see RBSInstrumentConfiguration#getString( String )
    */
    public final synchronized String getInstrumentString( String instrumentName, String key ) throws IllegalArgumentException, NullPointerException {

        logger.trace( classLogName + "::getInstrumentString()" );

        return getInstrumentConfiguration( instrumentName ).getString( key );
    }

    /** Obtain an unmodifiable list of tokens representing the setup job command line. */
    List<CommandToken> getSetupJobCommand(){

        // These getters are not synchronized. The lists are only filled during configure(), so
        // callers should read them only after configure() has returned true.
        logger.trace( classLogName + "::getSetupJobCommand()" );

        // Return an unmodifiable view of the underlying list.
        return setupJobCommand;
    }

    /** Obtain an unmodifiable list of tokens representing the cleanup job command line. */
    List<CommandToken> getCleanupJobCommand(){

        logger.trace( classLogName + "::getCleanupJobCommand()" );

        return cleanupJobCommand;
    }

    /** Obtain an unmodifiable list of tokens representing the symbolic link creation command line. */
    List<CommandToken> getLinkCommand(){

        logger.trace( classLogName + "::getLinkCommand()" );

        return linkCommand;
    }

    /** Obtain an unmodifiable list of tokens representing the recursive deletion command line. */
    List<CommandToken> getRecursiveDeletionCommand(){

        logger.trace( classLogName + "::getRecursiveDeletionCommand()" );

        return recursiveDeletionCommand;
    }
}
