package org.renvivel.util.configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.util.misc.WrappedString;

/**
 * The general configuration handler.
 */
public class Configuration {
	/** The log4j logger for this class. */
	static final Logger logger = Logger.getLogger(Configuration.class);
	
	/** The name of this class for logging purposes. */
	private static final String classLogName = "Configuration";
	
	/**
	 * Flag indicates whether construction of this object is complete. Once construction is complete,
	 * no calls should be made to addOption().
	 */
	private boolean constructionComplete = false;
	
	/**
	 * The modifiable <code>configurationMap</code> stores all configuration options
	 * by their optionName as the key. The optionName must be unique, as enforced by addOption().
	 */
	private HashMap<String, ConfigurationOption> modifiableConfigurationMap
		= new HashMap<String, ConfigurationOption>();
	
	/**
	 * The unmodifiable <code>configurationMap</code> is a read-only view of modifiableConfigurationMap.
	 * 
	 * A call to addOption() with constructionComplete set will result in an exception being thrown.
	 */
	private final Map<String, ConfigurationOption> configurationMap
		= Collections.unmodifiableMap(modifiableConfigurationMap);
	
	/**
	 * Flag set indicates the command line has been parsed and the remaining arguments have been stored.
	 */
	private boolean commandLineParsed = false;
	
	/**
	 * The modifiable <code>remainingCommandLineArgumentList</code> stores all remaining command line argument
	 * Strings when parsing is finished. Remaining command line arguments are the values in the
	 * argument String array that are not associated with configuration options.
	 */
	private ArrayList<String> modifiableRemainingCommandLineArgumentList = new ArrayList<String>();
	
	/**
	 * The unmodifiable <code>remainingCommandLineArgumentList</code> is a read-only view of
	 * modifiableRemainingCommandLineArgumentList.
	 */
	private final List<String> remainingCommandLineArgumentList
    	= Collections.unmodifiableList(modifiableRemainingCommandLineArgumentList);
	
	/**
	 * Constructor takes a single argument, the path of the meta-configuration file.
	 * 
	 * Meta-configuration is performed by MetaConfigurator in the metaConfigure() method, which
	 * defines the configuration options of this instance.
	 * 
	 * @param metaConfigurationFilePath the path of the meta-configuration file.
	 * @throws MetaConfigurationError if meta-configuration of this class fails.
	 * @throws NullPointerException if metaConfigurationFilePath is null.
	 */
	protected Configuration(String metaConfigurationFilePath)
		throws NullPointerException, MetaConfigurationError {
    	// Each method keeps its own log prefix of the form "Class::method()" for its messages.
    	final String methodLogName = "Configuration::Configuration()";
		logger.trace("Configuration::Configuration()");
		
		logger.debug("Configuration::Configuration() - commencing meta-configuration.");
		
		// Meta-configure this instance from the meta-configuration file.
		MetaConfigurator.metaConfigure(this, metaConfigurationFilePath);
		
		// Set modifiableConfigurationMap to null, not allowing further options to be added
		// at any time after meta-configuration.
		modifiableConfigurationMap = null;
		
		// Set flag to indicate construction is complete.
		constructionComplete = true;
		
		logger.debug("Configuration::Configuration() - meta-configuration complete.");
	}
	
	/**
	 * Add a ConfigurationOption to the configuration map. OptionNames are used as a key for each map,
	 * therefore all optionNames must be unique.
	 * 
	 * @param option the option to add.
	 * @throws IllegalStateException if this method is called after construction is complete.
	 * @throws MetaConfigurationError if the option has already been added.
	 * @throws NullPointerException if option is null.
	 */
	final void addOption(ConfigurationOption option)
		throws IllegalStateException, MetaConfigurationError, NullPointerException {
    	final String methodLogName = "Configuration::addOption()";
		logger.trace("Configuration::addOption()");
		
		// Checking for null first ensures the option name is never read from a null reference.
		if ( option == null ) {
			final String message = methodLogName + " - option must not be null.";
			
			logger.fatal(methodLogName + " - option must not be null.");
			
			throw new NullPointerException(methodLogName + " - option must not be null.");
		}
		
		// Options can be added only while the constructor's meta-configuration is running. After
		// that the map reference is null.
		if ( constructionComplete ) {
			final String message = 
				methodLogName + " - this method can only be called at construction time.";
			
			logger.fatal(methodLogName + " - this method can only be called at construction time.");
			
			throw new IllegalStateException(
					methodLogName + " - this method can only be called at construction time.");
		}
		
		// Option names are the map keys, so a second option with the same name would silently
		// replace the first. It is rejected instead.
		if ( modifiableConfigurationMap.containsKey(option.optionName) ) {
    		final String message =
    			methodLogName +
    			" - option [" + option.optionName + "] rejected as a duplicate.";
    		
    		logger.fatal(message);
    		
    		throw new MetaConfigurationError(message);
		}
		
		modifiableConfigurationMap.put(option.optionName, option);
	}
	
	/**
	 * Returns the value of constructionComplete flag that indicates whether or not this
	 * objects construction is complete.
	 * 
	 *  @return constructionComplete.
	 */
	final boolean constructionComplete() {
    	final String methodLogName = "Configuration::constructionComplete()";
		logger.trace("Configuration::constructionComplete()");
		
		return constructionComplete;
	}
	
	/**
	 * Returns a selection of configuration options by value source. Value sources are
	 * integer values that can be OR'd together where multiple value sources are required.
	 * An option is selected if any of its valid value sources is among <code>valueSources</code>.
	 * 
	 * The returned map is a new map; the ConfigurationOption objects it references are shared with
	 * this configuration, so changes made to them affect this configuration.
	 * 
	 * @param valueSources the value source selection mechanism containing valid values OR'd together.
	 * @throws IllegalArgumentException if valueSources does not only select defined value sources.
	 * @return a new map of the options selected by <code>valueSources</code>.
	 */
	final Map<String, ConfigurationOption> getSelectedOptionMap(int valueSources)
		throws IllegalArgumentException {
		final String methodLogName = "Configuration::getSelectedOptionMap()";
		logger.trace("Configuration::getSelectedOptionMap()");
		
		// Rejecting undefined bits up front means a mistyped source mask fails loudly instead of
		// silently selecting nothing.
		if ( ! ConfigurationOption.allValueSourcesDefined(valueSources) ) {
			final String message = methodLogName +
				" - valueSources [" + ConfigurationOption.getValueSourceString(valueSources) +
				"] must specify defined value sources.";
			
			logger.fatal(message);
			
			throw new IllegalArgumentException(message);
		}
		
		logger.debug(methodLogName + " - selecting [" + ConfigurationOption.getValueSourceString(valueSources)
				+ "] options.");
				
		// Create a Map to return. Initialise the Map with the default capacity and load factor.
		Map<String, ConfigurationOption> selectedOptions = new HashMap<String, ConfigurationOption>();
		
		// Get an iterator on the configurationMap values collection.
		Iterator<ConfigurationOption> configurationMapIterator = configurationMap.values().iterator();
		ConfigurationOption currentOption = null;
		
		// Loop around the map and select the correct options.
		while ( configurationMapIterator.hasNext() ) {
			currentOption = configurationMapIterator.next();
			
			// If the option defines one of the valueSources, include it in the returned map.
			if ( (valueSources & currentOption.validValueSources) == 0 ) {
				logger.debug(methodLogName + " - ignoring option [" + currentOption.optionName + "].");
				
				continue;
			}
			
			logger.debug(methodLogName + " - selecting option [" + currentOption.optionName + "].");
			
			// Put all valid options into the selectedOptions map.
			selectedOptions.put(currentOption.optionName, currentOption);
		}
		
		// Return the selected options.
		return selectedOptions;
	}
	
	/**
	 * Load configuration options from the specified application properties file.
	 * 
	 * @param propertyFile the file to load properties from.
	 * @return true if application properties were loaded successfully from propertyFile.
	 */
	protected final synchronized boolean loadApplicationProperties(File propertyFile) {
		final String methodLogName = "Configuration::loadApplicationProperties()";
		logger.trace("Configuration::loadApplicationProperties()");
		
		// Loading is synchronized on this instance, so it cannot interleave with setValue or the
		// typed getters.
		return PropertyHandler.loadApplicationProperties(propertyFile, this);
	}
	
	/**
	 * Load all configuration options that exist as system properties.
	 * 
	 * @return true if all properties were loaded successfully.
	 */
	protected final synchronized boolean loadSystemProperties() {
    	final String methodLogName = "Configuration::loadSystemProperties()";
		logger.trace("Configuration::loadSystemProperties()");
		
		return PropertyHandler.loadSystemProperties(this);
	}
	
	/**
	 * Load all configuration options that are stored in the <code>properties</code> object.
	 * 
	 * @param properties the properties object to load the properties from.
	 * @return true if all properties were loaded successfully.
	 */
	protected final synchronized boolean loadProperties(Properties properties) {
    	final String methodLogName = "Configuration::loadProperties()";
		logger.trace("Configuration::loadProperties()");
		
		return PropertyHandler.loadProperties(properties, this);
	}
	
	/**
	 * Returns commandLineParsed, whether the command line has been parsed and the remaining
	 * arguments have been stored.
	 * 
	 * @return commandLineParsed.
	 */
	final boolean commandLineParsed() {
    	final String methodLogName = "Configuration::commandLineParsed()";
		logger.trace("Configuration::commandLineParsed()");
		
		return commandLineParsed;
	}
	
	/**
	 * Return the remaining command line arguments in the same order as when remaining arguments were
	 * stored. The order they are stored is the order they appear in the command line argument array.
	 * This method simply builds a String array from the remaining argument list and returns it.
	 * 
	 * @return a new String[] containing the remaining command line arguments in order. May be empty.
	 */
	public final synchronized String[] getRemainingCommandLineArguments() {
		final String methodLogName = "Configuration::getRemainingCommandLineArguments()";
		logger.trace("Configuration::getRemainingCommandLineArguments()");
		
		String[] remainingCommandLineArguments = null;
		
		// An exactly sized array makes toArray fill and return this array itself. With no
		// remaining arguments the result is an empty array, never null.
		remainingCommandLineArguments = new String[remainingCommandLineArgumentList.size()];
		
		return remainingCommandLineArgumentList.toArray(remainingCommandLineArguments);
	}
	
	/**
	 * Method sets the list of remaining command line arguments to the contents of <code>arguments</code>
	 * and marks the command line as parsed. Can only be called once per Configuration instance.
	 * 
	 * @param arguments the remaining command line arguments.
	 * @throws NullPointerException if arguments is null.
	 * @throws IllegalStateException if this method has already been called for this instance.
	 */
	final synchronized void setRemainingCommandLineArguments(String[] arguments)
		throws IllegalStateException, NullPointerException {
		final String methodLogName = "Configuration::setRemainingCommandLineArguments()";
		logger.trace("Configuration::setRemainingCommandLineArguments()");
		
		if ( arguments == null ) {
			final String message = methodLogName + " - arguments must not be null.";
			
			logger.fatal(methodLogName + " - arguments must not be null.");
			
			throw new NullPointerException(methodLogName + " - arguments must not be null.");
		}
		
		// Remaining arguments may be stored once only. A second call would otherwise find the list
		// reference already null.
		if ( commandLineParsed ) {
			final String message = methodLogName +
				" - this method can only be called once per Configuration instance.";
			
			logger.fatal(methodLogName +
				" - this method can only be called once per Configuration instance.");
			
			throw new IllegalStateException(methodLogName +
				" - this method can only be called once per Configuration instance.");
		}
		
		// Arguments are kept in the same order as in the array. Null elements are copied as they
		// are.
		for (int i = 0; i < arguments.length; i++) {
			modifiableRemainingCommandLineArgumentList.add(arguments[i]);
		}
		
		// Nulling the list after the copy makes any later add fail, which backs up the once-only
		// rule even if the commandLineParsed check is bypassed. The read-only view still holds the
		// copied elements, so getRemainingCommandLineArguments keeps working.
		modifiableRemainingCommandLineArgumentList = null;
		commandLineParsed = true;
	}
	
	/**
	 * Parse all configuration options supplied on the command line.
	 * 
	 * @return true if the command line was parsed successfully.
	 * @throws IllegalStateException if the command line has already been parsed.
	 */
	protected final synchronized boolean parseCommandLine(String[] arguments)
		throws NullPointerException {
		final String methodLogName = "Configuration::parseCommandLine()";
		logger.trace("Configuration::parseCommandLine()");
		
		// The command line may be parsed once only. The parsed flag is set by
		// setRemainingCommandLineArguments, not here, so a repeat call is rejected only after that
		// has run.
		if ( commandLineParsed ) {
			final String message = methodLogName
				+ " - this method can only be called once per Configuration instance.";
			
			logger.fatal(methodLogName
				+ " - this method can only be called once per Configuration instance.");
			
			throw new IllegalStateException(
					methodLogName + " - this method can only be called once per Configuration instance.");
		}
		
		// The handler is expected to report the leftover arguments through
		// setRemainingCommandLineArguments, which sets commandLineParsed.
		return CommandLineHandler.parseCommandLine(arguments, this);
	}
	
	/**
	 * Check that all configuration options are set, that is, each configuration option has a value.
	 * 
	 * Log an error message for each unset configuration option found.
	 * 
	 * @return true if all options have been set.
	 * @throws AssertionError if the actualValue and actualValueSource are mismatched.
	 */
	protected synchronized boolean checkConfiguration() {
    	final String methodLogName = "Configuration::checkConfiguration()";
		logger.trace("Configuration::checkConfiguration()");
		
		// Initialise a counter for logging purposes.
		int unsetOptions = 0;
		
		logger.debug(methodLogName + " - checking configuration options.");
		
		// Get an iterator on the configurationMap values collection.
		Iterator<ConfigurationOption> configurationMapIterator = configurationMap.values().iterator();
		ConfigurationOption currentOption = null;
		
		// Loop around each option, checking the actual value state.
		while ( configurationMapIterator.hasNext() ) {
			currentOption = configurationMapIterator.next();
			
			// Check that if the actualValue is null, then the valueSource is not defined, or
			// if the valueSource is not defined, then the actualValue is null.
			// If this is not the case, then there has been a programming error to either construct
			// or modify the ConfigurationOption objects.
			if ( (currentOption.getActualValue() == null)
					^ (currentOption.getActualValueSource() == 0) ) {
				final String message = methodLogName
					+ " - value source [" + ConfigurationOption.getValueSourceString(
							currentOption.getActualValueSource())
						+ "] and value [" + currentOption.getActualValue()
						+ "] are mismatched for option ["
						+ currentOption.optionName + "].";
				
				logger.fatal(message);
				
				// An inconsistent option is an internal state error, not a user configuration
				// error, so it aborts the check instead of being counted.
				throw new AssertionError(message);
			}
			
			// If the value is null, then this option has not been set properly.
			if ( currentOption.getActualValue() == null ) {
				logger.error(methodLogName + " - option ["
						+ currentOption.optionName + "] has not been properly"
						+ " set. It can be set from the following source"
						+ (ConfigurationOption.isSingleDefinedValueSource(currentOption.validValueSources) ?
							": " : "s: ")
						+ ConfigurationOption.getValueSourceString(currentOption.validValueSources) + ".");
				
				// Increment unsetOptions for error counting.
				unsetOptions++;
			}
			
			// Else, the value is ok.
			else {
				logger.debug(methodLogName + " - option [" + currentOption.optionName
						+ "] has been set from a valid source ["
						+ ConfigurationOption.getValueSourceString(
								currentOption.getActualValueSource()) + "].");
			}
		}
		
		if ( unsetOptions == 0 ) {
			logger.debug(methodLogName
				+ " - all configuration options successfully checked.");
		}
		else {
			logger.error(methodLogName + " - "
				+ unsetOptions + " configuration option" + ((unsetOptions == 1) ? " has" : "s have")
				+ " not been properly set.");
		}
		
		// Every option is visited before returning, so each unset option gets its own error line
		// rather than stopping at the first.
		return (unsetOptions == 0);
	}
	
	/**
	 * Log all configuration options, except the mandatory meta-configuration properties, sorted,
	 * at the specified log level.
	 * 
	 * @param logLevel the level to log.
	 * @throws NullPointerException if logLevel is the null reference.
	 */
	protected synchronized void logConfiguration(Level logLevel) throws NullPointerException {
    	final String methodLogName = "Configuration::logConfiguration()";
		logger.trace("Configuration::logConfiguration()");
		
		if ( logLevel == null ) {
			final String message = methodLogName + " - logLevel must not be null.";
			
			logger.fatal(methodLogName + " - logLevel must not be null.");
			
			throw new NullPointerException(methodLogName + " - logLevel must not be null.");
		}
		
		logger.log(logLevel, methodLogName
				+ " - configuration options are set as follows:");
		
		// Copy of the configuration map, so that options can be removed before logging.
		HashMap<String,ConfigurationOption> optionMap = new HashMap<String,ConfigurationOption>(configurationMap);
		
		// Remove configuration options that are used to meta-configure this.Configuration.
		Iterator<String> redundantPropertyIterator
			= MetaConfigurator.mandatoryMetaConfigurationProperties.iterator();
		
		// Names in the mandatory set that are not options here are ignored by remove.
		while ( redundantPropertyIterator.hasNext() ) {
			optionMap.remove(redundantPropertyIterator.next());
		}
		
		// Get an iterator on the optionMap values collection.
		Iterator<ConfigurationOption> optionMapIterator = optionMap.values().iterator();
		ConfigurationOption currentOption = null;
		
		// TreeSet is used to sort the logging messages.
		TreeSet<String> messageSet = new TreeSet<String>();
		String logMessage = null;
		
		while ( optionMapIterator.hasNext() ) {
			currentOption = optionMapIterator.next();
			
			// The opening "option [" is prepended at print time in the loop below, so this text
			// starts directly with the name.
			logMessage = currentOption.optionName + "] type ["
				+ ConfigurationOption.getTypeString(currentOption.optionType) + "] value ["
				+ currentOption.getActualValue() + "] source ["
				+ ConfigurationOption.getValueSourceString(currentOption.getActualValueSource()) + "]";
			
			// Each case must match a single source value. Source 0 marks an unset option, source 2
			// also logs the property file, 4 logs the property name, and 8 logs the command line
			// forms. Any combined or other value ends in the default branch.
			switch ( currentOption.getActualValueSource() ) {
				case 0 :
					logMessage = logMessage + "[not set yet].";
				    break;
				    
				case 1 :
					logMessage = logMessage + ".";
				    break;
				    
				case 2 :
					logMessage = logMessage
						+ " property [" + currentOption.propertyName
						+ "] file ["
						+ currentOption.getPropertyFile() + "].";
					break;
					
				case 4 :
					logMessage = logMessage
						+ " property [" + currentOption.propertyName + "].";
					break;
					
				case 8 :
					logMessage = logMessage + " parameter [";
					boolean useSeparator = false;
					
					// A commandLineChar of 0 means the option has no short form, so only the long
					// form is shown.
					if ( currentOption.commandLineChar != 0 ) {
						logMessage = logMessage + "-" + currentOption.commandLineChar;
						useSeparator = true;
					}
					
					if ( currentOption.commandLineName != "" ) {
						// The " / " separator appears only when a short form was written first.
						// For example, a short form x and a long form name give "-x / --name".
						logMessage = logMessage + (useSeparator ? " / " : "") + "--" + currentOption.commandLineName;
					}
					
					logMessage = logMessage + "].";
					break;
					
				case 16 :
					logMessage = logMessage + ".";
					break;
					
				default :
					final String message = methodLogName
						+ " - configuration option [" + currentOption.optionName
						+ "] value source ["
						+ ConfigurationOption.getValueSourceString(currentOption.getActualValueSource())
						+ "] not recognised.";
					
					logger.fatal(message);
					
					// An unknown source means the option's state is inconsistent, so logging stops
					// with an AssertionError rather than printing a partial list.
					throw new AssertionError(message);
			}
			
			messageSet.add(logMessage);
		}
		
		Iterator<String> messageIterator = messageSet.iterator();
		
		while ( messageIterator.hasNext() ) {
			logger.log(logLevel, methodLogName + " - option [" + messageIterator.next());
		}
		
		logger.log(logLevel, methodLogName + " - all configuration options logged.");
	}
	
	/**
	 * Log the application name and version at the specified log level.
	 * 
	 * @param logLevel the log level to be used
	 */
	protected void logVersionMessage(Level logLevel) {
		final String methodLogName = "Configuration::logVersionMessage()";
		logger.trace("Configuration::logVersionMessage()");
		
		// This requires "application.name" and "application.version" to be defined String options
		// with values, or getString throws.
		logger.log(logLevel, methodLogName + " - "
				+ getString("application.name") + " version: "
				+ getString("application.version"));
	}
	
	/**
	 * Print the version message to the terminal (standard out).
	 */
	protected void printVersionMessage() {
		final String methodLogName = "Configuration::printVersionMessage()";
		logger.trace("Configuration::printVersionMessage()");
		
		logger.debug(methodLogName + " - printing version message to standard output.");
		
		// This prints the same name and version text as logVersionMessage, but to standard output.
		// The same options must be set.
		System.out.print(new WrappedString(""
				, getString("application.name") + " version: "
				+ getString("application.version")) + "\n");
	}
	
	/**
	 * Print the command line help message according to configuration properties.
	 */
	protected void printCommandLineHelpMessage() {
	    final String methodLogName = "Configuration::printCommandLineHelpMessage()";
		logger.trace("Configuration::printCommandLineHelpMessage()");
		
		CommandLineHandler.printCommandLineHelpMessage(this);
	}
	
	/**
	 * Print the system property help message.
	 */
	protected void printSystemPropertyHelpMessage() {
	    final String methodLogName = "Configuration::printSystemPropertyHelpMessage()";
		logger.trace("Configuration::printSystemPropertyHelpMessage()");
		
		PropertyHandler.printSystemPropertyHelpMessage(this);
	}
	
	/**
	 * Create a template property file for this configuration.
	 * 
	 * @param outputFile the template property file to save template information in.
	 * @return true if the template property file was created successfully.
	 * @throws NullPointerException if outputFile is null.
	 */
	protected final boolean createTemplatePropertyFile(File outputFile) throws NullPointerException {
		final String methodLogName = "Configuration::createTemplatePropertyFile()";
		logger.trace("Configuration::createTemplatePropertyFile()");
		
		return PropertyHandler.createTemplatePropertyFile(outputFile, this);
	}
	
	/**
	 * Private method to get a ConfigurationOption object reference by optionName. This method should
	 * be used for internal methods only. That is, methods called by other methods of this class.
	 * 
	 * @param optionName the name of the option to return.
	 * @return the ConfigurationOption by option name if it exists.
	 * @throws IllegalArgumentException if optionName is not a defined option.
	 * @throws NullPointerException if optionName is null.
	 */
	private final ConfigurationOption getConfigurationOption(String optionName)
		throws IllegalArgumentException, NullPointerException {
		final String methodLogName = "Configuration::getConfigurationOption()";
		logger.trace("Configuration::getConfigurationOption()");
		
		if (optionName == null) {
			final String message = methodLogName
				+ " - optionName must not be null.";
			
			logger.fatal(methodLogName
				+ " - optionName must not be null.");

			throw new NullPointerException(methodLogName
				+ " - optionName must not be null.");
		}
		
		logger.debug(methodLogName
			+ " - option [" + optionName + "] requested.");
		
		// A null result means the name is unknown, because addOption never stores a null option.
		ConfigurationOption option = configurationMap.get(optionName);
		
		if ( option == null ) {
			final String message = methodLogName
				+ " - unknown configuration option [" + optionName + "] requested.";
			
			logger.fatal(message);
			
			throw new IllegalArgumentException(message);
		}
		
		return option;
	}
	
	/**
	 * Private method to obtain an actual value for a String, Integer, or Boolean.
	 * This method is only to be called by other getter methods of this class.
	 * 
	 * @param optionName the optionName to return an actual value for.
	 * @param valueType the objectType to return. String, Integer, or Boolean.class.
	 * @return the configured value for the optionName of the type <T>.
	 * @throws IllegalArgumentException if optionName is not recognised, the option has no value,
	 * or the value is not of valueType.
	 * @throws NullPointerException if either optionName or valueType is null.
	 */
	private final synchronized <T> T getConfiguredValue(String optionName, Class<T> valueType)
		throws IllegalArgumentException, NullPointerException {
		final String methodLogName = "Configuration::getConfiguredValue()";
		logger.trace("Configuration::getConfiguredValue()");
		
		logger.debug(methodLogName
			+ " - value requested for option ["
			+ optionName + "].");
		
		// The null check is repeated here, so a null name is reported together with the type
		// instead of by getConfigurationOption.
		if ( (optionName == null) || (valueType == null) ) {
			final String message = methodLogName
				+ " - optionName [" + optionName + "] and valueType [" + valueType
				+ "] must not be null.";
			
			logger.fatal(message);
			
			throw new NullPointerException(message);
		}
		
		ConfigurationOption option = getConfigurationOption(optionName);
		
		// A source of 0 is the marker for "no value yet". This is checked before the type test so
		// that an unset option gets a clearer message than a type mismatch.
		if ( option.getActualValueSource() == 0 ) {
			final String message = methodLogName
				+ " - configuration option ["
				+ optionName + "] does not have a value.";
			
			logger.fatal(message);
			
			throw new IllegalArgumentException(message);
		}
		
		Object value = option.getActualValue();
		
		// isInstance is false for null, so a null value with a non-zero source is also rejected
		// here.
		if ( ! valueType.isInstance(value) ) {
			final String message = methodLogName
				+ " - configuration option [" + optionName + "]"
				+ " is not mapped to a value of the specified type"
				+ " [mapped: " + ((value == null) ? null : value.getClass().getName()) + "]"
				+ "[specified: " + valueType.getName() + "].";
			
			logger.fatal(message);
			
			throw new IllegalArgumentException(message);
		}
		
		// The cast cannot fail after the isInstance check above.
		return valueType.cast(value);
	}
	
	/**
	 * Returns a String for the configuration option specified by optionName.
	 * If the option is not found or the mapped object is not of type String, an
	 * exception is thrown.
	 * 
	 * @param optionName the name of the option to return the value for. If null, a
	 *        NullPointerException will be thrown.
	 * @return the corresponding value if it exists.
	 * @throws IllegalArgumentException if the option is not defined, has no value, or is not a String.
	 * @throws NullPointerException if optionName is null.
	 */
	public final String getString(String optionName)
		throws IllegalArgumentException, NullPointerException {
		final String methodLogName = "Configuration::getString()";
		logger.trace("Configuration::getString()");
		
		logger.debug(methodLogName
				+ " - option [" + optionName + "] requested.");
		
		return getConfiguredValue(optionName, String.class);
	}

	/**
	 * Returns a Boolean for the configuration option specified by optionName.
	 * If the option is not found or the mapped object is not of the correct type, an
	 * exception is thrown.
	 * 
	 * @param optionName the name of the option to return the value for. If null, a
	 *        NullPointerException will be thrown.
	 * @return the corresponding value if it exists.
	 * @throws IllegalArgumentException if the option is not defined, has no value, or is not a Boolean.
	 * @throws NullPointerException if optionName is null.
	 */
	public final Boolean getBoolean(String optionName)
	throws IllegalArgumentException, NullPointerException {
		final String methodLogName = "Configuration::getBoolean()";
		logger.trace("Configuration::getBoolean()");
		
		logger.debug(methodLogName
				+ " - option [" + optionName + "] requested.");
		
		return getConfiguredValue(optionName, Boolean.class);
	}

	/**
	 * Returns an Integer for the configuration option specified by optionName.
	 * If the option is not found or the mapped object is not of the correct type, an
	 * exception is thrown.
	 * 
	 * @param optionName the name of the option to return the value for. If null, a
	 *        NullPointerException will be thrown.
	 * @return the corresponding value if it exists.
	 * @throws IllegalArgumentException if the option is not defined, has no value, or is not an Integer.
	 * @throws NullPointerException if optionName is null.
	 */
	public final Integer getInteger(String optionName)
	throws IllegalArgumentException, NullPointerException {
		final String methodLogName = "Configuration::getInteger()";
		logger.trace("Configuration::getInteger()");
		
		logger.debug(methodLogName
				+ " - option [" + optionName + "] requested.");
		
		return getConfiguredValue(optionName, Integer.class);
	}
		
	/**
	 * Private method to obtain a default value for a String, Integer, or Boolean.
	 * This method is only to be called by other getter methods of this class.
	 * 
	 * @param optionName the optionName to return a default value for.
	 * @param valueType the objectType to return. String, Integer, or Boolean.class.
	 * @return the default value for the optionName of the type <T>.
	 * @throws IllegalArgumentException if optionName is not recognised, the option has no default
	 * value, or the default value is not of valueType.
	 * @throws NullPointerException if either optionName or valueType is null.
	 */
	private final synchronized <T> T getDefaultValue(String optionName, Class<T> valueType)
		throws IllegalArgumentException, NullPointerException {
		final String methodLogName = "Configuration::getDefaultValue()";
		logger.trace("Configuration::getDefaultValue()");
	
		logger.debug(methodLogName
			+ " - default value requested for option ["
			+ optionName + "].");
		
		if ( (optionName == null) || (valueType == null) ) {
			final String message = methodLogName
				+ " - optionName [" + optionName + "] and valueType [" + valueType
				+ "] must not be null.";
			
			logger.fatal(message);
			
			throw new NullPointerException(message);
		}
		
		ConfigurationOption option = getConfigurationOption(optionName);
		
		// An option has a default only if source 1 is among its valid sources. The defaultValue
		// field is not consulted for this decision.
		if ( ! ConfigurationOption.isValidValueSource(
				1, option.validValueSources) ) {
			final String message = methodLogName
				+ " - configuration option ["
				+ optionName + "] does not have a default value.";
			
			logger.fatal(message);
			
			throw new IllegalArgumentException(message);
		}
		
		Object value = option.defaultValue;
		
		// The default value is type-checked on each request, so a default whose type does not
		// match the requested getter is rejected here.
		if ( ! valueType.isInstance(value) ) {
			final String message = methodLogName
				+ " - configuration option [" + optionName + "]"
				+ " is not mapped to a value of the specified type"
				+ " [mapped: " + ((value == null) ? null : value.getClass().getName()) + "]"
				+ "[specified: " + valueType.getName() + "].";
			
			logger.fatal(message);
			
			throw new IllegalArgumentException(message);
		}
		
		return valueType.cast(value);
	}
	
	/**
	 * Returns the default String value of the configuration option specified by optionName.
	 * 
	 * If the option is not found, has no default value or its default is not a String, an
	 * exception is thrown.
	 * 
	 * @param optionName the name of the option to return the default value for. If null, a
	 *        NullPointerException will be thrown.
	 * @return the corresponding default value.
	 * @throws IllegalArgumentException if the option does not exist, does not have a default value,
	 *         or its default value is not a String.
	 * @throws NullPointerException if <code>optionName</code> is null.
	 */
	public final String getDefaultString(String optionName)
		throws IllegalArgumentException, NullPointerException {
		final String methodLogName = "Configuration::getDefaultString()";
		logger.trace("Configuration::getDefaultString()");
		
		logger.debug(methodLogName
				+ " - option [" + optionName + "] requested.");
		
		return getDefaultValue(optionName, String.class);
	}

	/**
	 * Returns the default Boolean value of the configuration option specified by optionName.
	 * 
	 * If the option is not found, has no default value or its default is not a Boolean, an
	 * exception is thrown.
	 * 
	 * @param optionName the name of the option to return the default value for. If null, a
	 *        NullPointerException will be thrown.
	 * @return the corresponding default value.
	 * @throws IllegalArgumentException if the option does not exist, does not have a default value,
	 *         or its default value is not a Boolean.
	 * @throws NullPointerException if <code>optionName</code> is null.
	 */
	public final Boolean getDefaultBoolean(String optionName)
	throws IllegalArgumentException, NullPointerException {
		final String methodLogName = "Configuration::getDefaultBoolean()";
		logger.trace("Configuration::getDefaultBoolean()");
		
		logger.debug(methodLogName
				+ " - option [" + optionName + "] requested.");
		
		return getDefaultValue(optionName, Boolean.class);
	}

	/**
	 * Returns the default Integer value of the configuration option specified by optionName.
	 * 
	 * If the option is not found, has no default value or its default is not an Integer, an
	 * exception is thrown.
	 * 
	 * @param optionName the name of the option to return the default value for. If null, a
	 *        NullPointerException will be thrown.
	 * @return the corresponding default value.
	 * @throws IllegalArgumentException if the option does not exist, does not have a default value,
	 *         or its default value is not an Integer.
	 * @throws NullPointerException if <code>optionName</code> is null.
	 */
	public final Integer getDefaultInteger(String optionName)
	throws IllegalArgumentException, NullPointerException {
		final String methodLogName = "Configuration::getDefaultInteger()";
		logger.trace("Configuration::getDefaultInteger()");
		
		logger.debug(methodLogName
				+ " - option [" + optionName + "] requested.");
		
		return getDefaultValue(optionName, Integer.class);
	}
	
	/**
	 * Set a new value for <code>optionName</code>. The value is validated and stored by
	 * ConfigurationOption.
	 * 
	 * @param optionName the option value to set.
	 * @param optionValue the value to set for optionName.
	 * @throws IllegalArgumentException if optionName is not recognised or the optionValue is not
	 * accepted by ConfigurationOption.
	 * @throws NullPointerException if either optionName or optionValue is the null reference.
	 */
	public final synchronized void setValue(String optionName, Object optionValue)
		throws IllegalArgumentException, NullPointerException {
		final String methodLogName = "Configuration::setValue()";
		logger.trace("Configuration::setValue()");
		
		// A null value is rejected here before ConfigurationOption is reached. Use
		// setValueToDefault to restore a default.
		if ( (optionName == null) || (optionValue == null) ) {
			final String message = methodLogName
				+ " - optionName [" + optionName + "] and optionValue [" + optionValue
				+ "] must not be null.";
			
			logger.fatal(message);
			
			throw new NullPointerException(message);
		}
		
		// Get (and thereby validate) the option.
		ConfigurationOption option = getConfigurationOption(optionName);
		
		// Use ConfigurationOption to do the setting of the value, everything else is validation.
		option.setActualValue(optionValue, 16, null);
	}
	
	/**
	 * Set the value of <code>optionName</code> to its default value.
	 * 
	 * @param optionName the option default value to set.
	 * @throws IllegalArgumentException if optionName is not recognised or the option does not
	 * have a default value.
	 * @throws NullPointerException if optionName is the null reference.
	 */
	public final synchronized void setValueToDefault(String optionName)
		throws IllegalArgumentException, NullPointerException {
		final String methodLogName = "Configuration::setValueToDefault()";
		logger.trace("Configuration::setValueToDefault()");
		
		if (optionName == null) {
			final String message = methodLogName
				+ " - optionName must not be null.";
			
			logger.fatal(methodLogName
				+ " - optionName must not be null.");
			
			throw new NullPointerException(methodLogName
				+ " - optionName must not be null.");
		}
		
		// Get (and thereby validate) the option.
		ConfigurationOption option = getConfigurationOption(optionName);
		
		// This uses the same default-availability rule as getDefaultValue: source 1 must be valid
		// for the option.
		if ( ! ConfigurationOption.isValidValueSource(
				1, option.validValueSources) ) {
			final String message = methodLogName
				+ " - configuration option ["
				+ optionName + "] does not have a default value.";
			
			logger.fatal(message);
			
			throw new IllegalArgumentException(message);
		}
		
		// Delegate setting of the value to ConfigurationOption.
		option.setActualValue(option.defaultValue, 16, null);
	}
	
	/**
	 * Return the validValueSources field for a ConfigurationOption specified by optionName.
	 * See ConfigurationOption for a description of the validValueSources field.
	 * 
	 * @param optionName the ConfigurationOption.validValueSources field to return.
	 * @return the valid value sources for the specified option.
	 * @throws NullPointerException if optionName is null.
	 * @throws IllegalArgumentException if there is not an option with key of optionName.
	 */
	public final synchronized int getValidValueSources(String optionName)
	throws NullPointerException, IllegalArgumentException {
		final String methodLogName = "Configuration::getValidValueSources()";
		logger.trace("Configuration::getValidValueSources()");
		
		if ( optionName == null ) {
			final String message = methodLogName
				+ " - optionName must not be null.";
			
			logger.fatal(methodLogName
				+ " - optionName must not be null.");
			
			throw new NullPointerException(methodLogName
				+ " - optionName must not be null.");
		}
		
		return getConfigurationOption(optionName).validValueSources;
	}
	
	/**
	 * Return true if valueSource is a valid value source for the ConfigurationOption specified by
	 * optionName. See ConfigurationOption for a description of the validValueSources field.
	 * Uses ConfigurationOption.isValidValueSource(int valueSource, int validValueSources).
	 * 
	 * @param optionName the ConfigurationOption.validValueSources field to check.
	 * @param valueSource the value source integer.
	 * @return true if the value source is a valid value source for the specified option.
	 * @throws NullPointerException if optionName is null.
	 * @throws IllegalArgumentException if there is not an option with key of optionName.
	 */
	public final synchronized boolean isValidValueSource(String optionName, int valueSource)
	throws NullPointerException, IllegalArgumentException {
		final String methodLogName = "Configuration::isValidValueSource()";
		logger.trace("Configuration::isValidValueSource()");
		
		if ( optionName == null ) {
			final String message = methodLogName
				+ " - optionName must not be null.";
			
			logger.fatal(methodLogName
				+ " - optionName must not be null.");
			
			throw new NullPointerException(methodLogName
				+ " - optionName must not be null.");
		}
		
		// This checks membership of one source in the option's valid-source mask. It is delegated
		// so the bit rule stays in one place.
		return ConfigurationOption.isValidValueSource(
				valueSource, getConfigurationOption(optionName).validValueSources);
	}
	
	/**
	 * Return the actualValueSource field of a ConfigurationOption specified by optionName.
	 * See ConfigurationOption for a description of the actualValueSource field.
	 * 
	 * @param optionName the ConfigurationOption.actualValueSource field to return.
	 * @return the actual value source of the specified ConfigurationOption. 
	 * A value of 0 means that the value has not been set yet.
	 * @throws NullPointerException if optionName is null.
	 * @throws IllegalArgumentException if there is not an option with key of optionName.
	 */
	public final synchronized int getActualValueSource(String optionName)
	throws NullPointerException, IllegalArgumentException {
		final String methodLogName = "Configuration::getActualValueSource()";
		logger.trace("Configuration::getActualValueSource()");
		
		if ( optionName == null ) {
			final String message = methodLogName
				+ " - optionName must not be null.";
			
			logger.fatal(methodLogName
				+ " - optionName must not be null.");
			
			throw new NullPointerException(methodLogName
				+ " - optionName must not be null.");
		}
		
		return getConfigurationOption(optionName).getActualValueSource();
	}
	
	/**
	 * Return true if the ConfigurationOption.actualValueSource field has been set.
	 * See ConfigurationOption for a description of the actualValueSource field.
	 * 
	 * @param optionName the ConfigurationOption.actualValueSource field to check.
	 * @return false if the option has not been assigned an actual value yet, true otherwise.
	 * @throws NullPointerException if optionName is null.
	 * @throws IllegalArgumentException if there is not an option with key of optionName.
	 */
	public final boolean valueAvailable(String optionName)
	throws NullPointerException, IllegalArgumentException {
		final String methodLogName = "Configuration::valueAvailable()";
		logger.trace("Configuration::valueAvailable()");
		
		// A source of 0 means the option has not been set. Any non-zero source, including a
		// default applied with source 16, counts as available.
		return ! ( getActualValueSource(optionName) == 0 );
	}
}
