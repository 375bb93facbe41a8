package org.renvivel.dataorganiser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.configuration.Configuration;
import org.renvivel.util.filesystem.Directory;
import org.renvivel.util.filesystem.FileSystemOperations;

/**
 *  Class encapsulating the configuration options for a Data Organiser run. In addition to
 * <code>Configuration</code> functionality, it can instantiate and return <code>DOInstrumentConfiguration</code>
 * objects.
 *
 *  Sub-classes should extend the DO's meta-configuration file (<code>DOMetaConfiguration.properties</code>) to add any
 * new configuration options they may require.
 *
 * @see Configuration
 * @see DOInstrumentConfiguration
 */
class DOConfiguration extends Configuration
{
	/**
	 *  The Log4J logger. See <i>http://logging.apache.org</i> for more details.
	 */
	final static Logger logger = Logger.getLogger(DOConfiguration.class);

	/**
	 *  A string representing this class's name, for use in log messages.
	 */
	private static final String classLogName = "DOConfiguration";

	/**
	 *  The absolute path to the meta-configuration file, specified as a system resource path.
	 */
	private static final String META_CONFIGURATION_PATH = "org/renvivel/dataorganiser/DOMetaConfiguration.properties";

	/**
	 *  A flag indicating whether this DOConfiguration instance has already been run through the configure() method.
	 */
	private boolean configureCalled = false;

	/**
	 *  A flag indicating whether this <code>DOConfiguration</code> instance has been configured, or not. Initially
	 * false, this is set within the configure() method, and guarded by the <code>this</code> lock.
	 */
	private volatile boolean isConfigured = false;

	/**
	 *  A Map associating instrument name Strings with <code>DOInstrumentConfiguration</code> instances. Contains a set
	 * of instrument-specific configuration for the Data Organiser setup for this run.
	 */
	private HashMap<String, DOInstrumentConfiguration> modifiableInstrumentConfigurationMap = new HashMap<String, DOInstrumentConfiguration>();

	/**
	 *  An unmodifiable view of the instrument configurations stored in this DO configuration. This is what external
	 * classes ought to be accessing.
	 */
	private final Map<String, DOInstrumentConfiguration> instrumentConfigurationMap = Collections
			.unmodifiableMap(this.modifiableInstrumentConfigurationMap);

	/*
	 * Variables used by the performInternalSetup() method.
	 */

	/**
	 *  The number of seconds in a minute.
	 */
	private final static int SECONDS_PER_MINUTE = 60;

	/**
	 *  The number of seconds in an hour.
	 */
	private final static int SECONDS_PER_HOUR = DOConfiguration.SECONDS_PER_MINUTE * 60;

	/**
	 *  The number of seconds in a day.
	 */
	private final static int SECONDS_PER_DAY = DOConfiguration.SECONDS_PER_HOUR * 24;

	/**
	 *  The statistics accumulation intervals required for this DO run, stored in seconds.
	 * <p>
	 *  Once <code>performInternalSetup()</code> has been called, this reference is cleared and only the unmodifiable
	 * view remains.
	 */
	private ArrayList<Integer> modifiableStatsAccumulationIntervals = new ArrayList<Integer>(0);

	/**
	 * This must stay below modifiableStatsAccumulationIntervals, because field initialisers run in
	 * order and wrapping an unassigned field would pass null. The view holds the list itself, so
	 * it stays readable after performInternalSetup() clears the modifiable reference.
	 */
	final List<Integer> statsAccumulationIntervals = Collections.unmodifiableList(this.modifiableStatsAccumulationIntervals);

	/*------------ begin org.renvivel.util.configuration.Configuration implementation -------*/

	/**
	 * Instantiates a Data Organiser configuration. The Data Organiser-specific meta-configuration file is passed to
	 * the parent constructor.
	 */
	DOConfiguration()
	{
		super(DOConfiguration.META_CONFIGURATION_PATH);

		logger.trace("DOConfiguration::DOConfiguration()");

		/*
		 * Everything happens in the configure method.
		 */
	}

	/**
	 * Configures this <code>DOConfiguration</code>. The command line is parsed; the <code>performInternalSetup</code>
	 * method is called; the configuration is checked; the directory specifications are compared against the file
	 * system; and the instrument-specific configurations are created. This method can only be called once per
	 * instance, and must either succeed, return false, or throw an exception.
	 * 
	 * @param argumentArray the command line arguments passed to this Data Organiser run.
	 * 
	 * @return <code>true</code> if the initialisation succeeded; <code>false</code> otherwise.
	 * 
	 * @throws IllegalStateException if this method is called more than once on the same <code>DOConfiguration</code>
	 *        instance.
	 * @throws NullPointerException if <code>argumentArray</code> is <code>null</code>.
	 * 
	 * @see org.renvivel.util.filesystem.FileSystemOperations#checkForDirectories(Directory[]) FileSystemOperations.<code>checkForDirectories()</code>
	 */
	final synchronized boolean configure(final String[] argumentArray) throws IllegalStateException,
			NullPointerException
	{
		logger.trace("DOConfiguration::configure()");

		if (this.configureCalled)
		{
			/*
			 * Only allow this method to be called once per DOConfiguration instance.
			 */

			logger
					.fatal("DOConfiguration::configure() - this method can only be called once per DOConfiguration instance.");
			throw new IllegalStateException(
					"DOConfiguration::configure() - this method can only be called once per DOConfiguration instance.");
		}

		// Set before the null check, so a call with a null array still uses up the single
		// permitted call.
		this.configureCalled = true;

		if (argumentArray == null)
		{
			logger.fatal("DOConfiguration::configure() - arguments must not be null.");
			throw new NullPointerException(
					"DOConfiguration::configure() - arguments must not be null.");
		}

		/*
		 * Log the version and the command-line arguments.
		 */

		this.logVersionMessage(Level.INFO);

		// With an empty argument array the logged line ends at "options:".
		String message = " - command line options:";

		for (int i = 0; i < argumentArray.length; i++)
		{
			message += " " + argumentArray[i];
		}

		logger.info("DOConfiguration::configure()" + message);

		/*
		 * Parse the command line.
		 */

		if (!this.parseCommandLine(argumentArray))
		{
			logger.error("DOConfiguration::configure() - command line parsing failed.");
			this.printCommandLineHelpMessage();

			return false;
		}

		logger.info("DOConfiguration::configure() - command line parsing complete.");

		/*
		 * If using the "-help" or "-version" switches, print the relevant messages and exit.
		 */

		boolean exitRequested = false;

		if (this.getBoolean("do.version").booleanValue())
		{
			logger.info("DOConfiguration::configure() - version message requested.");

			exitRequested = true;
			this.printVersionMessage();
		}

		if (this.getBoolean("do.help").booleanValue())
		{
			logger.info("DOConfiguration::configure() - command line help message requested.");

			exitRequested = true;
			this.printVersionMessage();
			this.printCommandLineHelpMessage();
		}

		if (exitRequested)
		{
			logger.info("Data Organiser: exiting normally.");
			// Ends the JVM with status 0 before internal setup, so no directory checks or
			// instrument configuration run. If both flags are set, each branch prints the version
			// message.
			System.exit(0);
		}

		/*
		 * Perform any additional setup within the instance.
		 */

		if (!this.performInternalSetup())
		{
			logger.error("DOConfiguration::configure() - unable to perform internal setup.");
			return false;
		}

		// Internal setup must come before requireDirectories(), which reads the do.daemon.mode
		// value set there.
		logger.info("DOConfiguration::configure() - internal setup complete.");

		/*
		 * Perform any general tests on the configuration then log it.
		 */

		if (!this.checkConfiguration())
		{
			logger.error("DOConfiguration::configure() - initial configuration check failed.");
			return false;
		}

		logger.info("DOConfiguration::configure() - initial configuration check passed.");

		logger.info("DOConfiguration::configure() - logging configuration at level [DEBUG].");
		this.logConfiguration(Level.DEBUG);

		/*
		 * Check for the required directories.
		 */

		if (!this.requireDirectories())
		{
			logger.error("DOConfiguration::configure() - required directory not available.");

			return false;
		}

		logger.info("DOConfiguration::configure() - all required directories are in place.");

		/*
		 * Read in instrument-specific configuration.
		 */

		if (!this.configureInstruments())
		{
			logger
					.error("DOConfiguration::configure() - unable to perform instrument-specific configuration.");
			return false;
		}

		logger
				.info("DOConfiguration::configure() - instrument-specific configuration completed for "
						+ this.instrumentConfigurationMap.size()
						+ (this.instrumentConfigurationMap.size() != 1 ? " instruments." : " instrument."));

		/*
		 * The configuration has been generated successfully.
		 */

		this.isConfigured = true;

		// isConfigured is set only here, after every step has succeeded. Any earlier return of
		// false leaves it false, so the getters keep throwing IllegalStateException.
		logger.info("DOConfiguration::configure() - configuration complete.");

		return true;
	}

	/**
	 * Modifies this configuration to set up items dependent on the observing mode. These include making the run with
	 * daemon mode on or off depending on whether daytime mode is selected, and the statistics accumulation intervals.
	 * 
	 * @return <code>true</code> if the setup was successful; <code>false</code> otherwise.
	 */
	private boolean performInternalSetup()
	{
		logger.trace("DOConfiguration::performInternalSetup()");

		/*
		 * Set the daemon mode flag to !daytime mode.
		 */

		if (this.getBoolean("do.daytime.mode").booleanValue())
		{
			logger.info("DOConfiguration::performInternalSetup() - offline/daytime mode selected.");

			// Daemon mode is always the inverse of daytime mode, whatever do.daemon.mode held
			// before.
			this.setValue("do.daemon.mode", new Boolean(false));
		}
		else
		{
			logger.info("DOConfiguration::performInternalSetup() - online/daemon mode selected.");

			this.setValue("do.daemon.mode", new Boolean(true));
		}
		
		/* 
		 * Now generate a statistics accumulation structure.
		 */
		this.modifiableStatsAccumulationIntervals.add(Integer.valueOf(DOConfiguration.SECONDS_PER_DAY));
		this.modifiableStatsAccumulationIntervals.add(Integer.valueOf(DOConfiguration.SECONDS_PER_HOUR));
		// The list ends up as [86400, 3600, stats polling interval], for example [86400, 3600, 60]
		// for an interval of 60. This value is added before checkConfiguration() requires it to be
		// at least one, so a 0 can enter the list on a run that then fails.
		this.modifiableStatsAccumulationIntervals.add(this
		.getInteger("do.stats.polling.interval"));
		
		// Clearing the reference leaves statsAccumulationIntervals as the only handle on the list,
		// so its three entries can no longer change. A second run of this method would throw
		// NullPointerException at the first add.
		this.modifiableStatsAccumulationIntervals = null;
		return true;
	}

	/**
	 * Checks this <code>Configuration</code> for invalid or missing configuration options. In addition to the
	 * behaviour specified in <code>Configuration.checkConfiguration()</code>, this method checks for options that are
	 * not available in offline/daytime mode, along with several DO-specific options.
	 * 
	 * @return <code>true</code> if the configuration is complete and correct; <code>false</code> if it is not.
	 */
	@Override
	protected synchronized boolean checkConfiguration()
	{
		// Every check runs and only clears this flag, so all defects are logged in one pass rather
		// than just the first.
		boolean valid = true;

		logger.trace("DOConfiguration::checkConfiguration()");

		logger.debug("DOConfiguration::checkConfiguration() - checking configuration.");

		/*
		 * Check for standard configuration defects first.
		 */

		if (!super.checkConfiguration())
		{
			logger.error("DOConfiguration::checkConfiguration() - basic configuration check failed.");
			valid = false;
		}

		logger.debug("DOConfiguration::checkConfiguration() - basic configuration check passed.");

		/*
		 * Check for irrelevant options set in offline/daytime mode.
		 */

		if (this.getBoolean("do.daytime.mode").booleanValue())
		{
			// do.polling.interval is still required below to be at least one, even in daytime
			// mode.
			final String[] irrelevantKeys = { "do.erase.processed.files", "do.no.frame.recovery",
					"do.polling.interval", };

			for (int i = 0; i < irrelevantKeys.length; i++)
			{
				/*
				 * Reject the option unless its value comes from value source 1.
				 */

				if (this.getActualValueSource(irrelevantKeys[i]) != 1)
				{
					logger
							.error("DOConfiguration::checkConfiguration() - ["
									+ irrelevantKeys[i]
									+ "] is not available in offline/daytime mode.");
					valid = false;
				}
			}
		}

		/*
		 * Check for non-filename-switch command line arguments.
		 */

		if (this.getRemainingCommandLineArguments().length != 0)
		{
			// Joined with single spaces, so ["foo", "bar"] is logged as [foo bar].
			final String[] remainingCommandLineArguments = this.getRemainingCommandLineArguments();

			String unrecognisedArguments = remainingCommandLineArguments[0];

			for (int i = 1; i < remainingCommandLineArguments.length; i++)
			{
				unrecognisedArguments = unrecognisedArguments + " " + remainingCommandLineArguments[i];
			}

			logger.error("DOConfiguration::checkConfiguration() - command line arguments ["
					+ unrecognisedArguments + "] were not recognised.");

			valid = false;
		}

		/*
		 * Check for a blank instrument name list.
		 */

		if ("".equals(this.getString("do.instruments").trim()))
		{
			// A value made only of spaces also counts as blank because of the trim().
			logger
					.error("DOConfiguration::checkConfiguration() -"
							+ " [do.instruments] must specify at least one instrument.");
			valid = false;
		}

		/*
		 * Check that the virtual product persistence period is not negative.
		 */

		if (this.getInteger("do.virtual.product.persistence.period").intValue() < 0)
		{
			logger
					.error("DOConfiguration::checkConfiguration()"
							+ " - [do.virtual.product.persistence.period] must not be negative.");
			valid = false;
		}

		/*
		 * Check that the maximum number of virtual product recursions is not negative.
		 */

		if (this.getInteger("do.maximum.virtual.product.recursions").intValue() < 0)
		{
			logger
					.error("DOConfiguration::checkConfiguration()"
							+ " - [do.maximum.virtual.product.recursions] must not be negative.");
			valid = false;
		}

		/*
		 * Ensure that the polling intervals are at least one second.
		 */

		if (this.getInteger("do.polling.interval").intValue() < 1)
		{
			logger.error("DOConfiguration::checkConfiguration()"
					+ " - [do.polling.interval] must be at least one second.");
			valid = false;
		}
		
		if (this.getInteger("do.stats.polling.interval").intValue() < 1)
		{
			logger.error("DOConfiguration::checkConfiguration()"
					+ " - [do.stats.polling.interval] must be at least one second.");
			valid = false;
		}

		return valid;
	}

	/**
	 * Ensures that the directories required for this Data Organiser run exist. This method is called from
	 * <code>configure()</code> after the internal setup of this class has been completed.
	 * <p>
	 * The directories managed are: the raw file directory, the calibration file root, the reduction block directory,
	 * the product directory, and the processed file, processing and rejected file sub-directories of the raw file
	 * directory.
	 * 
	 * @return <code>true</code> if the required directories are available; <code>false</code> otherwise.
	 * 
	 * @see org.renvivel.util.filesystem.FileSystemOperations#checkForDirectories(Directory[]) FileSystemOperations.checkForDirectories()
	 */
	private boolean requireDirectories()
	{
		logger.trace("DOConfiguration::requireDirectories()");

		// do.daemon.mode is set by performInternalSetup(), so this method must run after it.
		final boolean daemonMode = this.getBoolean("do.daemon.mode").booleanValue();

		// The processed file entry passes true as its third argument only in daemon mode with
		// do.erase.processed.files off. That is the one case in which DOCompletionTask moves links
		// there. The processing and rejected entries pass daemonMode.
		final Directory[] requiredDirectoryArray = {
				new Directory(new File(this.getString("do.raw.directory")), "raw file", true, false),
				new Directory(new File(this.getString("do.calibration.directory")),
						"calibration file root", true, false),
				new Directory(new File(this.getString("do.rb.directory")), "reduction block", true, false),
				new Directory(new File(this.getString("do.product.directory")), "product", true, false),
				new Directory(new File(this.getString("do.raw.directory"), this
						.getString("do.processed.subdirectory")), "processed file", daemonMode
						&& !this.getBoolean("do.erase.processed.files").booleanValue(), true),
				new Directory(new File(this.getString("do.raw.directory"), this
						.getString("do.processing.subdirectory")), "processing", daemonMode, true),
				new Directory(new File(this.getString("do.raw.directory"), this
						.getString("do.rejected.subdirectory")), "rejected file", daemonMode, true) };

		return FileSystemOperations.checkForDirectories(requiredDirectoryArray);
	}

	/* ------------ end org.renvivel.util.configuration.Configuration implementation -------*/

	/**
	 * Performs configuration of the instruments to monitor for this DO run. It is assumed that the set of instruments
	 * as specified by the configuration does not change between checking this configuration for correctness and
	 * calling this method.
	 * 
	 * @return <code>true</code> if all listed instruments were configured and at least one was; <code>false</code>
	 *        otherwise.
	 */
	private boolean configureInstruments()
	{
		logger.trace("DOConfiguration::configureInstruments()");

		/*
		 * Obtain a list of instruments, and create <code>DOInstrumentConfiguration</code> objects for each of them.
		 */

		final String[] instrumentNameArray = this.getString("do.instruments").split(",");

		// String.split drops trailing empty strings, so a value made only of commas, such as ",,",
		// yields an empty array, while a blank value yields one empty name. Names are not trimmed,
		// so "A, B" gives "A" and " B".
		if (instrumentNameArray.length < 1)
		{
			logger
					.error("DOConfiguration::configureInstruments() - no instrument names could be extracted from the list ["
							+ this.getString("do.instruments") + "].");

			return false;
		}

		/*
		 * Obtain the list of instruments for which virtual products should be created. Note that we use a binary
		 * search, so sort the array in place.
		 */

		final String[] virtualProductInstrumentArray = this.getString("do.virtual.product.instruments")
				.split(",");

		// Arrays.binarySearch needs a sorted array. Matching is exact and case-sensitive, so a
		// name with surrounding spaces finds no match.
		Arrays.sort(virtualProductInstrumentArray);

		boolean valid = true;
		DOInstrumentConfiguration doInstrumentConfiguration = null;

		for (int i = 0; i < instrumentNameArray.length; i++)
		{
			// A fresh configuration is built for each name. A duplicate name replaces the earlier
			// entry in the map, so the map can hold fewer entries than names listed.
			doInstrumentConfiguration = new DOInstrumentConfiguration();

			doInstrumentConfiguration.setValue("do.instrument.name",
					instrumentNameArray[i]);

			doInstrumentConfiguration.setValue("do.instrument.use.virtual.products",
					Arrays.binarySearch(virtualProductInstrumentArray, instrumentNameArray[i]) >= 0);

			if (!doInstrumentConfiguration.configure(this))
			{
				logger
						.error("DOConfiguration::configureInstruments()"
								+ " - unable to create an instrument-specific configuration for instrument '"
								+ instrumentNameArray[i] + "'.");

				// A failed instrument is left out and the rest are still configured, but the
				// method as a whole reports failure.
				valid = false;
			}
			else
			{
				this.modifiableInstrumentConfigurationMap.put(instrumentNameArray[i],
						doInstrumentConfiguration);
			}
		}
		
		// The unmodifiable view keeps the entries, and any later put through this field would
		// throw NullPointerException, so the map is fixed from here on.
		this.modifiableInstrumentConfigurationMap = null;

		// Covers the case where every instrument failed, which valid already reflects, by logging
		// the empty result.
		if (this.instrumentConfigurationMap.isEmpty())
		{
			logger.error("DOConfiguration::configureInstruments()"
					+ " - no instruments could be configured from the list [" + this.getString("do.instruments")
					+ "].");

			valid = false;
		}

		return valid;
	}

	/**
	 * Returns the number of instruments that were successfully configured.
	 * 
	 * @return the number of instruments that were successfully configured.
	 * 
	 * @throws IllegalStateException if this <code>DOConfiguration</code> has not had <code>configure()</code> called on
	 *        it.
	 */
	final synchronized int getNumberOfInstrumentConfigurations() throws IllegalStateException
	{
		logger.trace("DOConfiguration::getNumberOfInstrumentConfigurations()");

		// configure() only succeeds when every listed instrument was configured. Once this check
		// passes, the count therefore equals the number of distinct names in do.instruments.
		if (!this.isConfigured)
		{
			logger.fatal("DOConfiguration::getNumberOfInstrumentConfigurations()"
					+ " - this DOConfiguration has not been configured.");

			throw new IllegalStateException("DOConfiguration::getNumberOfInstrumentConfigurations()"
					+ " - this DOConfiguration has not been configured.");
		}

		return this.instrumentConfigurationMap.size();
	}

	/**
	 * Returns the list of instruments to be monitored by this Data Organiser run. These names will correspond to those
	 * submitted as a comma-separated list in the "do.instruments" property.
	 * 
	 * @return an unmodifiable list of the instruments to be monitored by this Data Organiser run.
	 * 
	 * @throws IllegalStateException if this <code>DOConfiguration</code> has not had <code>configure()</code> called on
	 *        it.
	 */
	final synchronized List<String> getInstrumentNames() throws IllegalStateException
	{
		logger.trace("DOConfiguration::getInstrumentNames()");

		if (!this.isConfigured)
		{
			logger.fatal("DOConfiguration::getInstrumentNames()"
					+ " - this DOConfiguration has not been configured.");

			throw new IllegalStateException("DOConfiguration::getInstrumentNames()"
					+ " - this DOConfiguration has not been configured.");
		}

		// The order follows HashMap iteration, not the order given in do.instruments.
		final ArrayList<String> instrumentNameList = new ArrayList<String>(this.instrumentConfigurationMap
				.size());

		for (final DOInstrumentConfiguration doInstrumentConfiguration : this.instrumentConfigurationMap
				.values())
		{
			instrumentNameList.add(doInstrumentConfiguration.getString("do.instrument.name"));
		}

		/*
		 * The String objects inside the list cannot be modified. However, if the list itself is modifiable, it could
		 * be converted into a list containing different instrument names.
		 */

		return Collections.unmodifiableList(instrumentNameList);
	}

	/**
	 * Returns a <code>DOInstrumentConfiguration</code> instance containing a configuration for the given instrument.
	 * 
	 * @param instrumentName the name of the instrument for which configuration is required. This must be the name
	 *        listed in the "do.instruments" property of this configuration.
	 * 
	 * @return a valid configuration for <code>instrumentName</code>.
	 * 
	 * @throws IllegalArgumentException if <code>instrumentName</code> did not correspond to a configured instrument.
	 * @throws IllegalStateException if this <code>DOConfiguration</code> has not had <code>configure()</code> called on
	 *        it.
	 * @throws NullPointerException if <code>instrumentName</code> is <code>null</code>.
	 */
	final synchronized DOInstrumentConfiguration getInstrumentConfiguration(final String instrumentName)
			throws IllegalArgumentException, IllegalStateException, NullPointerException
	{
		logger.trace("DOConfiguration::getInstrumentConfiguration()");

		// The null check comes first, so a null name raises NullPointerException even before
		// configure() has succeeded.
		if (instrumentName == null)
		{
			logger.fatal("DOConfiguration::getInstrumentConfiguration()"
					+ " - instrumentName must not be null.");
			throw new NullPointerException("DOConfiguration::getInstrumentConfiguration()"
					+ " - instrumentName must not be null.");
		}

		if (!this.isConfigured)
		{
			logger.fatal("DOConfiguration::getInstrumentConfiguration()"
					+ " - this DOConfiguration has not been configured.");

			throw new IllegalStateException("DOConfiguration::getInstrumentConfiguration()"
					+ " - this DOConfiguration has not been configured.");
		}

		final DOInstrumentConfiguration instrumentConfiguration = this.instrumentConfigurationMap
				.get(instrumentName);

		// Names must match exactly as split from do.instruments, including any spaces.
		if (instrumentConfiguration == null)
		{
			final String message = "DOConfiguration::getInstrumentConfiguration()" + " - instrument '"
					+ instrumentName + "' has not been configured.";

			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}

		logger.debug("DOConfiguration::getInstrumentConfiguration()"
				+ " - retrieved configuration for instrument [" + instrumentName + "].");

		return instrumentConfiguration;
	}

	/**
	 * Returns the value of an instrument-specific configuration parameter, where possible. This method is identical
	 * to <code>getBoolean()</code> save for its use of the instrument-specific configuration.
	 * 
	 * @param instrumentName the name of the instrument for which configuration is required. This must be the name
	 *        listed in the "do.instruments" property of this configuration.
	 * @param key the key of the desired configuration parameter.
	 * 
	 * @return the <code>Boolean</code> value of <code>key</code> in the configuration of <code>instrumentName</code>.
	 * 
	 * @throws IllegalArgumentException if <code>instrumentName</code> did not correspond to a configured instrument.
	 * @throws IllegalStateException if this <code>DOConfiguration</code> has not had <code>configure()</code> called on
	 *        it.
	 * @throws NullPointerException if <code>instrumentName</code> is <code>null</code>.
	 * 
	 * @see #getBoolean(String)
	 */
	public final synchronized Boolean getInstrumentBoolean(final String instrumentName, final String key)
			throws IllegalArgumentException, IllegalStateException, NullPointerException
	{
		logger.trace("DOConfiguration::getInstrumentBoolean()");

		if (!this.isConfigured)
		{
			logger.fatal("DOConfiguration::getInstrumentBoolean()"
					+ " - this DOConfiguration has not been configured.");

			throw new IllegalStateException("DOConfiguration::getInstrumentBoolean()"
					+ " - this DOConfiguration has not been configured.");
		}

		// The nested call re-enters the same monitor, which Java allows, and repeats the state
		// check. A null instrumentName surfaces there as NullPointerException.
		return this.getInstrumentConfiguration(instrumentName).getBoolean(key);
	}

	/**
	 * Returns the value of an instrument-specific configuration parameter, where possible. This method is identical
	 * to <code>getInteger()</code> save for its use of the instrument-specific configuration.
	 * 
	 * @param instrumentName the name of the instrument for which configuration is required. This must be the name
	 *        listed in the "do.instruments" property of this configuration.
	 * @param key the name of the configuration parameter to be retrieved.
	 * 
	 * @return the <code>Integer</code> value of <code>key</code> in the configuration of <code>instrumentName</code>.
	 * 
	 * @throws IllegalArgumentException if <code>instrumentName</code> did not correspond to a configured instrument.
	 * @throws IllegalStateException if this <code>DOConfiguration</code> has not had <code>configure()</code> called on
	 *        it.
	 * @throws NullPointerException if <code>instrumentName</code> is <code>null</code>.
	 * 
	 * @see #getInteger(String)
	 */
	public final synchronized Integer getInstrumentInteger(final String instrumentName, final String key)
			throws IllegalArgumentException, IllegalStateException, NullPointerException
	{
		logger.trace("DOConfiguration::getInstrumentInteger()");

		if (!this.isConfigured)
		{
			logger.fatal("DOConfiguration::getInstrumentInteger()"
					+ " - this DOConfiguration has not been configured.");

			throw new IllegalStateException("DOConfiguration::getInstrumentInteger()"
					+ " - this DOConfiguration has not been configured.");
		}

		// Delegates exactly as getInstrumentBoolean() does, including its null and
		// unknown-instrument behaviour.
		return this.getInstrumentConfiguration(instrumentName).getInteger(key);
	}

	/**
	 * Returns the value of an instrument-specific configuration parameter, where possible. This method is identical
	 * to <code>getString()</code> save for its use of the instrument-specific configuration.
	 * 
	 * @param instrumentName the name of the instrument for which configuration is required. This must be the name
	 *        listed in the "do.instruments" property of this configuration.
	 * @param key the name of the configuration parameter to be retrieved.
	 * 
	 * @return the <code>String</code> value of <code>key</code> in the configuration of <code>instrumentName</code>.
	 * 
	 * @throws IllegalArgumentException if <code>instrumentName</code> did not correspond to a configured instrument.
	 * @throws IllegalStateException if this <code>DOConfiguration</code> has not had <code>configure()</code> called on
	 *        it.
	 * @throws NullPointerException if <code>instrumentName</code> is <code>null</code>.
	 * 
	 * @see #getString(String)
	 */
	public final synchronized String getInstrumentString(final String instrumentName, final String key)
			throws IllegalArgumentException, IllegalStateException, NullPointerException
	{
		logger.trace("DOConfiguration::getInstrumentString()");

		if (!this.isConfigured)
		{
			logger.fatal("DOConfiguration::getInstrumentString()"
					+ " - this DOConfiguration has not been configured.");

			throw new IllegalStateException("DOConfiguration::getInstrumentString()"
					+ " - this DOConfiguration has not been configured.");
		}

		// Delegates exactly as getInstrumentBoolean() does, including its null and
		// unknown-instrument behaviour.
		return this.getInstrumentConfiguration(instrumentName).getString(key);
	}

} /* class DOConfiguration */
