package org.renvivel.util.configuration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 *	This class provides the functionality to meta-configure a Configuration
 *	object.
 */
final class MetaConfigurator {

    /**
     *	The logger used by this class.
     */
    static final Logger logger = Logger.getLogger(MetaConfigurator.class);

    /**
     *	Class name used in log file messages.
     */
    static private final String classLogName = "MetaConfigurator";

    /**
     *	List of mandatory meta-configuration properties.
     */
    static final List<String> mandatoryMetaConfigurationProperties;

    static {
	List<String> list = new ArrayList<String>();
	list.add("application.name");
	list.add("application.command");
	list.add("application.version");
	list.add("application.help.header.text");
	list.add("application.help.footer.text");
	// The list is unmodifiable, so the set of mandatory properties is fixed for every caller and
	// cannot be changed at run time.
	mandatoryMetaConfigurationProperties = Collections.unmodifiableList(list);
    }

    /**
     *	List of option meta-configuration properties.
     *
     *	Property names will be of form: optionName + "." + optionProperty
     */
    static private final List<String> optionMetaConfigurationProperties;

    static {
	List<String> list = new ArrayList<String>();
	list.add("type");
	list.add("sources");
	list.add("command.line.name");
	list.add("command.line.char");
	list.add("property.name");
	list.add("default.value");
	list.add("help.text");
	// Order matters: findOptionPropertyNames uses element 0, "type", as the suffix that marks an
	// option. Moving another entry to the front changes which options are discovered.
	optionMetaConfigurationProperties = Collections.unmodifiableList(list);
    }

    /**
     *	Default constructor.
     */
    private MetaConfigurator() {
	super();

	final String methodLogName = "MetaConfigurator::MetaConfigurator()";
	logger.trace(methodLogName);
    }

    /**
     *	This method populates the passed Configuration object's meta-configuration
     *	data with a meta-configuration file at the specified path on the JVM's
     *	class path.
     *
     *	It then populates configuration with problem-specific data for the
     *	given configuration problem.
     *
     *	@param	configuration				Configuration object to be meta-configured.
     *	@param	metaConfigurationFilePath		Path to meta-configuration file.
     *
     *	@throws	NullPointerException			If either argument is null.
     *	@throws	MetaConfigurationError		If configuration's meta-configuration
     *						  data has already been populated.
     *	@throws	MetaConfigurationError		If the necessary properties could not
     *						  be loaded from configurationFile.
     */
    static void metaConfigure(Configuration configuration, String metaConfigurationFilePath)
    throws NullPointerException, MetaConfigurationError {

	final String methodLogName = "MetaConfigurator::metaConfigure()";
	logger.trace(methodLogName);

	//
	// Check arguments are not null, and that the passed
	// configuration has not already been meta-configured.
	if(configuration == null
	    || metaConfigurationFilePath == null) {

	    final String message = methodLogName
		+ " - configuration [" + configuration
		+ "] and metaConfigurationFilePath [" + metaConfigurationFilePath
		+ "] must not be null.";
	    logger.fatal(message);
	    throw new NullPointerException(message);
	}
	// A configuration that reports construction as complete has already been meta-configured, and
	// loading it a second time is refused.
	if(configuration.constructionComplete()) {

	    final String message = methodLogName + " - this configuration"
		+ " has already been meta-configured.";
	    logger.fatal(message);
	    throw new MetaConfigurationError(message);
	}
	logger.debug(methodLogName + " - commencing meta-configuration.");

	//
	// Load the properties from the specified meta-configuration file.
	final InputStream metaConfigurationStream
	    = ClassLoader.getSystemResourceAsStream(metaConfigurationFilePath);
	// getSystemResourceAsStream returns null rather than throwing when the path is not on the
	// system class path, so the null check is the only not-found signal.
	if(metaConfigurationStream == null) {

	    final String message = methodLogName + " - meta-configuration file ["
			+ metaConfigurationFilePath
			+ "] could not be found on the JVM's classpath.";
	    logger.fatal(message);
	    throw new MetaConfigurationError(message);
	}
	logger.debug(methodLogName + " - opened meta-configuration file ["
		+ metaConfigurationFilePath + "].");
	final Properties metaConfigurationProperties = new Properties();
	// Properties.load reads the stream as ISO 8859-1. Any failure, including a malformed Unicode
	// escape, is wrapped so callers only see MetaConfigurationError.
	try {
	    metaConfigurationProperties.load(metaConfigurationStream);
	} catch(Exception e) {

	    final String message = methodLogName
		+ " - meta-configuration properties could not be"
		+ " loaded from file [" + metaConfigurationFilePath + "].";
	    logger.fatal(message);
	    throw new MetaConfigurationError(message, e);
	}
	logger.debug(methodLogName + " - loaded meta-configuration properties"
		+ " from file [" + metaConfigurationFilePath + "].");

	// Iterator over the mandatory meta-configuration properties.
	Iterator<String> mandatoryMetaConfigurationPropertyIterator = null;

	//
	// Check for the presence of the mandatory general
	// (i.e. non-option-specific) meta-configuration properties.
	mandatoryMetaConfigurationPropertyIterator
	    = mandatoryMetaConfigurationProperties.iterator();
	String currentMandatoryMetaConfigurationProperty = null;
	String propertyValue = null;
	while(mandatoryMetaConfigurationPropertyIterator.hasNext()) {
	    currentMandatoryMetaConfigurationProperty
		= mandatoryMetaConfigurationPropertyIterator.next();

	    propertyValue = metaConfigurationProperties
		.getProperty(currentMandatoryMetaConfigurationProperty);
	    // Only an absent key counts as missing. A key that is present with an empty value is
	    // accepted and stored as an empty string.
	    if(propertyValue == null) {

		final String message = methodLogName
		    + " - mandatory property ["
		    + currentMandatoryMetaConfigurationProperty
		    + " is missing from meta-configuration file ["
		    + metaConfigurationFilePath + "].";
		logger.fatal(message);
		throw new MetaConfigurationError(message);
	    }

	    // Store the mandatory property value in configuration.

	    // Create the mandatory option (a STRING with a default value).
	    configuration
		.addOption(new ConfigurationOption(
		    currentMandatoryMetaConfigurationProperty,
		    1,
		    1,
		    1,
		    "",
		    (char) 0,
		    "",
		    null,
		    propertyValue,
		    propertyValue,
		    ""));

	    // Debugging.
	    logger.debug(methodLogName + " - mandatory property ["
		+ currentMandatoryMetaConfigurationProperty + "]"
		+ "[" + propertyValue + "] stored in configuration.");
	}
	logger.debug(methodLogName + " - "
	    + mandatoryMetaConfigurationProperties.size()
	    + " mandatory meta-configuration propert"
	    + (mandatoryMetaConfigurationProperties.size() == 1 ? "y" : "ies")
	    + " loaded.");

	//
	// Locate all of the option-specific meta-configuration
	// properties in metaConfigurationFile and use them to
	// meta-configure the application's options.
	final String[] optionPropertyNames = findOptionPropertyNames(metaConfigurationProperties);
	ConfigurationOption currentOption = null;

	// Meta-configure each option.
	for(int i=0; i<optionPropertyNames.length; ++i) {
	    // Any invalid option aborts the whole meta-configuration with a MetaConfigurationError.
	    // Options added before it stay in the configuration.
	    currentOption = metaConfigureOption(metaConfigurationProperties, optionPropertyNames[i]);

	    // Store this option in configuration.
	    configuration.addOption(currentOption);

	    // Debugging.
	    logger.debug(methodLogName + " - application option"
		+ " [" + optionPropertyNames[i] + "] stored in configuration"
		+ " as [" + currentOption.optionName + "].");
	}

	// Debugging.
	logger.debug(methodLogName + " - meta-configured "
	    + optionPropertyNames.length + " application option"
	    + (optionPropertyNames.length == 1 ? "." : "s."));

	// Debugging.
	logger.debug(methodLogName + " - meta-configuration complete.");

	return;
    }

    /**
     *	Private method to parse a Properties object and return a list of the names
     *	of the properties which specify meta-configuration data for the application's
     *	options.
     *
     *	@param	metaConfigurationProperties		The Properties object to be searched
     *							  for option property names.
     *
     *	@return	String[]  					A String array containing the
     *							  discovered option property names.
     *	@throws NullPointerException			If metaConfigurationProperties
     *							  is null.
     */
    static private String[] findOptionPropertyNames(Properties metaConfigurationProperties)
    throws NullPointerException {

	final String methodLogName = "MetaConfigurator::findOptionPropertyNames()";
	logger.trace(methodLogName);

	// Check for null argument.
	if(metaConfigurationProperties == null) {
	    final String message = methodLogName + " - metaConfigurationProperties must not be null.";
	    logger.fatal(methodLogName + " - metaConfigurationProperties must not be null.");
	    throw new NullPointerException(methodLogName
		+ " - metaConfigurationProperties must not be null.");
	}

	// Copy all of the metaConfigurationProperties' names into a list.
	final Enumeration allPropertyNames = metaConfigurationProperties.propertyNames();
	// Only the first option property, "type", is used to discover options: a property such as
	// "foo.type" yields the option name "foo". Options with no ".type" entry are never found, even
	// if their other properties are present.
	final String sampleSuffix = "." + optionMetaConfigurationProperties.get(0);
	// A sorted set removes duplicate names and makes the options come out in alphabetical order,
	// so they are added to the configuration in the same order on every run.
	final SortedSet<String> optionPropertyNames = new TreeSet<String>();
	String currentPropertyName = null;
	while(allPropertyNames.hasMoreElements()) {
	    currentPropertyName = (String) allPropertyNames.nextElement();

	    // Add this property name to optionPropertyNames
	    // if it ends with sampleSuffix.
	    if(currentPropertyName.endsWith(sampleSuffix)) {
		// Strip the suffix: "log.level.type" becomes "log.level". The name may itself contain
		// dots; only the final ".type" is removed.
		currentPropertyName = currentPropertyName.substring(
		    0, currentPropertyName.length() - sampleSuffix.length());

		optionPropertyNames.add(currentPropertyName);

		// Debugging.
		logger.debug(methodLogName
		    + " - discovered option property name [" + currentPropertyName + "].");
	    }
	}

	// Debugging.
	logger.debug(methodLogName + " - " + optionPropertyNames.size() + " option property name"
	    + (optionPropertyNames.size() == 1 ? "" : "s") + " discovered.");

	// Copy optionPropertyNames to an array and return it.
	final String[] optionPropertyNameArray = new String[optionPropertyNames.size()];
	return optionPropertyNames.toArray(optionPropertyNameArray);
    }

    /**
     *	This static method is used to meta-configure a single option.
     *
     *	@param metaConfigurationProperties		The Properties object containing
     *							  the meta-configuration data for this
     *							  option.
     *
     *	@param optionName				The name that will be used to refer
     *							  to the option.
     *	@throws	NullPointerException			If metaConfigurationProperties
     *							  is null.
     *	@throws	MetaConfigurationError			If the data specified in
     *							  metaConfigurationProperties is invalid.
     */
    static private ConfigurationOption metaConfigureOption(
	Properties metaConfigurationProperties, String optionName)
	throws NullPointerException, MetaConfigurationError {

	final String methodLogName = "MetaConfigurator::metaConfigureOption()";
	logger.trace(methodLogName);

	//
	// Check arguments are not null.
	if(metaConfigurationProperties == null
	    || optionName == null) {

	    final String message = methodLogName
		+ " - metaConfigurationProperties [" + metaConfigurationProperties + "]"
		+ " and optionName [" + optionName + "] must not be null.";
	    logger.fatal(message);
	    throw new NullPointerException(message);
	}

	// The option name must not be blank and it must also
	// not contain whitespace.
	if(optionName.equals("")) {
	    final String message = methodLogName + " - the application option name"
		+ " must not be blank.";
	    logger.fatal(methodLogName + " - the application option name must not be blank.");
	    throw new MetaConfigurationError(methodLogName
		+ " - the application option name must not be blank.");
	}
	// An option name is taken from the property key, and whitespace in it is refused here. An
	// escaped space in the key would otherwise become part of the name.
	if(optionName.matches(".*\\s.*")) {
	    final String message = methodLogName + " - the application option name"
		+ " [" + optionName + "] must not contain whitespace.";
	    logger.fatal(message);
	    throw new MetaConfigurationError(message);
	}

	//
	// Generate a map from meta-configuration property suffixes
	// to the complete meta-configuration property names for this
	// option.
	final Map<String, String> propertyNameMap = new HashMap<String, String>();
	Iterator<String> optionMetaConfigurationPropertyIterator = null;
	optionMetaConfigurationPropertyIterator = optionMetaConfigurationProperties.iterator();
	String currentOptionMetaConfigurationProperty = null;
	while(optionMetaConfigurationPropertyIterator.hasNext()) {
	    currentOptionMetaConfigurationProperty = optionMetaConfigurationPropertyIterator.next();
	    propertyNameMap.put(
		currentOptionMetaConfigurationProperty,
		optionName + "." + currentOptionMetaConfigurationProperty);
	}

	//
	// Extract the data required to meta-configure this option
	// from metaConfigurationProperties.
	String optionTypeString			 = metaConfigurationProperties.getProperty(
	    propertyNameMap.get("type"), "").trim();
	String validValueSourcesString		 = metaConfigurationProperties.getProperty(
	    propertyNameMap.get("sources"), "").trim();
	String commandLineName			 = metaConfigurationProperties.getProperty(
	    propertyNameMap.get("command.line.name"), "").trim();
	String commandLineCharString	 	 = metaConfigurationProperties.getProperty(
	    propertyNameMap.get("command.line.char"), "").trim();
	String propertyName		 	 = metaConfigurationProperties.getProperty(
	    propertyNameMap.get("property.name"), "").trim();
	String defaultValueString	 	 = metaConfigurationProperties.getProperty(
	    propertyNameMap.get("default.value"), "").trim();
	String helpText		 	 	 = metaConfigurationProperties.getProperty(
	    propertyNameMap.get("help.text"), "").trim();

	//
	// Parse and validate the values extracted from metaConfigurationProperties.
	int			optionType		= 0;
	int			validValueSources	= 0;
	int			actualValueSource	= 0;
	char		commandLineChar			= 0;
	Object		defaultValue		= null;

	// The type must be one of STRING (1), BOOLEAN (2) and INTEGER (3).
	if(optionTypeString.equals("")) {
	    final String message = methodLogName + " - meta-configuration property"
		+ " [" + propertyNameMap.get("type") + "] must specify"
		+ " a valid data type.";
	    logger.fatal(message);
	    throw new MetaConfigurationError(message);
	}
	// The type keyword is case-insensitive, so "string", "String" and "STRING" all give type 1.
	if(optionTypeString.equalsIgnoreCase("STRING")) {
	    optionType = 1;
	}
	else if(optionTypeString.equalsIgnoreCase("BOOLEAN")) {
	    optionType = 2;
	}
	else if(optionTypeString.equalsIgnoreCase("INTEGER")) {
	    optionType = 3;
	}
	else {
	    final String message = methodLogName + " - meta-configuration property"
		+ " [" + propertyNameMap.get("type") + "]"
		+ " specified an unknown data type [" + optionTypeString + "].";
	    logger.fatal(message);
	    throw new MetaConfigurationError(message);
	}
	logger.debug(methodLogName + " - application option"
	    + " [" + optionName + "] has data type"
	    + " [" + optionTypeString.toUpperCase() + "].");

	// The sources specified must be one or more of DefaultValue (1),
	// ApplicationProperty (2), SystemProperty (4), CommandLine (8) and
	// InternalConfiguration (0x10), or AllSources.
	String[] validValueSourceArray = validValueSourcesString.split(",");
	for(int i=0; i<validValueSourceArray.length; ++i) {
	    // An empty sources value splits to a single "" element. That element matches no keyword
	    // and is reported as an unknown source before the zero check below is reached.
	    validValueSourceArray[i] = validValueSourceArray[i].trim();

	    if(validValueSourceArray[i].equalsIgnoreCase("DefaultValue")) {
		validValueSources |= 1;
	    }
	    else if(validValueSourceArray[i].equalsIgnoreCase("ApplicationProperty")) {
		validValueSources |= 2;
	    }
	    else if(validValueSourceArray[i].equalsIgnoreCase("SystemProperty")) {
		validValueSources |= 4;
	    }
	    else if(validValueSourceArray[i].equalsIgnoreCase("CommandLine")) {
		validValueSources |= 8;
	    }
	    else if(validValueSourceArray[i].equalsIgnoreCase("InternalConfiguration")) {
		validValueSources |= 0x10;
	    }
	    else if(validValueSourceArray[i].equalsIgnoreCase("AllSources")) {
		validValueSources |= 0x1f;
	    }
	    else {
		final String message = methodLogName + " - meta-configuration property [" + propertyNameMap.get("sources") + "]" + " specified an unknown source [" + validValueSourceArray[i] + "] for the option's value.";
		logger.fatal(message);
		throw new MetaConfigurationError(message);
	    }
	}
	// The mask can only stay zero if no element was processed. The check is kept as a guard that
	// every option has at least one permitted source.
	if(validValueSources == 0) {
	    final String message = methodLogName + " - meta-configuration property [" + propertyNameMap.get("sources") + "]" + " must specify at least one permissible source for the option's value.";
	    logger.fatal(message);
	    throw new MetaConfigurationError(message);
	}
	logger.debug(methodLogName + " - application option" + " [" + optionName + "] can be set by [" + ConfigurationOption.getValueSourceString(validValueSources) + "].");

	//
	// If COMMAND_LINE is permitted, commandLineName and/or commandLineChar
	// must be specified, and commandLineChar if specified must be a
	// single character.
	if(ConfigurationOption.isValidValueSource(
	    8,
	    validValueSources)) {

	    if(commandLineName.equals("")
		&& commandLineCharString.equals("")) {

		final String message = methodLogName + " - application option"
		    + " [" + optionName + "]"
		    + " is a command line option."
		    + " At least one of the meta-configuration properties"
		    + " [" + propertyNameMap.get("command.line.name") + "]"
		    + " and [" + propertyNameMap.get("command.line.char") + "]"
		    + " must be specified.";
		logger.fatal(message);
		throw new MetaConfigurationError(message);
	    }

	    // The length is taken after trimming, so " x " is accepted as 'x'. A name longer than one
	    // character is refused rather than cut short.
	    if(commandLineCharString.length() > 1) {
		final String message = methodLogName + " - meta-configuration property"
		    + " [" + propertyNameMap.get("command.line.char") + "]"
		    + " may only specify a single character.";
		logger.fatal(message);
		throw new MetaConfigurationError(message);
	    }

	    if(commandLineCharString.length() == 1) {
		// If no short name is given, commandLineChar stays as (char) 0, which means the option has
		// no single-character form.
		commandLineChar = commandLineCharString.charAt(0);
	    }

	    // Debugging.
	    logger.debug(methodLogName + " - application option"
		+ " [" + optionName + "] is a command line"
		+ " option with long name [" + commandLineName + "]"
		+ " and short name [" + commandLineChar + "].");
	}

	// If COMMAND_LINE is not permitted, commandLineName and
	// commandLineChar are redundant. Warn if either is present.
	else if(!commandLineName.equals("")
	    || !commandLineCharString.equals("")) {

	    logger.warn(methodLogName + " - application option"
		+ " [" + optionName + "]"
		+ " is not a command line option."
		+ " The meta-configuration properties"
		+ " [" + propertyNameMap.get("command.line.name") + "]"
		+ " and [" + propertyNameMap.get("command.line.char") + "]"
		+ " are redundant.");
	}

	//
	// If SYSTEM_PROPERTY or APPLICATION_PROPERTY is permitted,
	// propertyName should be specified.
	if(ConfigurationOption.isValidValueSource(
	    2,
	    validValueSources)
	    || ConfigurationOption.isValidValueSource(
	    4,
	    validValueSources)) {

	    // Set propertyName if it was not specified.
	    if(propertyName.equals("")) {
		// If a property source is allowed and no property name is given, the option name is used
		// as the property name. For example, option "foo" is read from property "foo".
		propertyName = optionName;
	    }

	    logger.debug(methodLogName + " - application option"
		+ " [" + optionName + "] is a system or"
		+ " application property with name [" + propertyName + "].");
	}

	// If SYSTEM_PROPERTY or APPLICATION_PROPERTY is not permitted,
	// propertyName is redundant.  Warn if it is present.
	else if(!propertyName.equals("")) {

	    logger.warn(methodLogName + " - application option"
		+ " [" + optionName + "]"
		+ " is not a system or application property."
		+ " The meta-configuration property"
		+ " [" + propertyNameMap.get("property.name") + "]"
		+ " is redundant.");
	}

	//
	// If DEFAULT_VALUE is permitted, defaultValue should be
	// specified. If a value is supplied, parse it according to
	// the option's type. Otherwise, warn if defaultValue is
	// present.
	if(ConfigurationOption.isValidValueSource(
	    1,
	    validValueSources)) {

	    // Verify that an unspecified defaultValue is
	    // acceptable for type STRING.
	    if(defaultValueString.equals("")
		&& (optionType != 1
		|| metaConfigurationProperties.getProperty(propertyNameMap.get("default.value")) == null)) {

		final String message = methodLogName + " - application option"
		    + " [" + optionName + "] should have a default value."
		    + "The meta-configuration property"
		    + " [" + propertyNameMap.get("default.value") + "]"
		    + " must be used to specify one.";
		logger.fatal(message);
		throw new MetaConfigurationError(message);
	    }

	    // Parse the specified default value.
	    switch(optionType) {
		case 1: // STRING
		    defaultValue = defaultValueString;
		    break;

		case 2: // BOOLEAN
		    // Boolean.valueOf never throws. Any text other than "true", in any case, parses as
		    // false, so a typo in a BOOLEAN default silently becomes false.
		    defaultValue = Boolean.valueOf(defaultValueString);
		    break;

		case 3: // INTEGER
		    try {
			// Integer.valueOf accepts an optional sign and decimal digits within the int range.
			// "12" gives 12, while "1.5", "0x10" or "3000000000" are refused.
			defaultValue = Integer.valueOf(defaultValueString);
		    }
		    catch(NumberFormatException nfe) {
			final String message = methodLogName + " - the default value"
			    + " [" + defaultValueString + "]"
			    + " specified by meta-configuration property"
			    + " [" + propertyNameMap.get("default.value") + "]"
			    + " could not be parsed as an INTEGER value"
			    + " [" + nfe.getMessage() + "].";
			logger.fatal(message);
			throw new MetaConfigurationError(message);
		    }
		    break;

		// This branch cannot be reached, because optionType was already limited to 1 to 3 above.
		// It raises an AssertionError rather than a configuration error.
		default:
		    final String message = methodLogName + " - invalid optionType"
			+ " [" + ConfigurationOption.getTypeString(optionType) + "]"
			+ " encountered whilst processing meta-configuration"
			+ " property"
			+ " [" + propertyNameMap.get("default.value") + "].";
		    logger.fatal(message);
		    throw new AssertionError(message);
	    }

	    // The actual source is set to DefaultValue only when a default exists. Otherwise it stays
	    // 0, meaning the option has no value yet.
	    actualValueSource = 1;

	    // Debugging.
	    logger.debug(methodLogName + " - application option"
		+ " [" + optionName + "] has default value"
		+ " [" + defaultValueString + "], parsed as"
		+ " [" + defaultValue + "].");
	}

	// DEFAULT_VALUE is not permitted. If a default value has
	// been specified, it is redundant. Warn if present.
	else if(!defaultValueString.equals("")) {

	    logger.warn(methodLogName + " - application option"
		+ " [" + optionName + "] does not have a default value."
		+ " The meta-configuration property"
		+ " [" + propertyNameMap.get("default.value") + "]"
		+ " is redundant.");
	}

	// Create and return a new ConfigurationOption object.
	return new ConfigurationOption(
	    optionName,
	    optionType,
	    validValueSources,
	    actualValueSource,
	    commandLineName,
	    commandLineChar,
	    propertyName,
	    null,
	    defaultValue,
	    defaultValue,
	    helpText);
    }
}
