package org.renvivel.util.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.util.filesystem.FileSystemOperations;
import org.renvivel.util.misc.WrappedString;

final class PropertyHandler {

    /**
     * Log4j logger for this class.
     */
    static final Logger logger =
        Logger.getLogger(PropertyHandler.class);

    /**
     * Printable name for this class, used in log output.
     */
    private static final String classLogName  = "PropertyHandler";


    ////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ////////////////////////////////////////////////////////////////

    /**
     * This class is final and contains only class methods,
     * therefore the constructor is private.
     */
    private PropertyHandler() {

	final String methodLogName  = classLogName + "::PropertyHandler()";
	logger.trace(methodLogName);

    }


    ////////////////////////////////////////////////////////////////
    // LOADING PROPERTIES
    ////////////////////////////////////////////////////////////////

    /**
     * Attempts to load properties from the named external property file.
     *
     * @param propertyFile the java.io.File representing the property file.
     * @param configuration the Configuration object whose options are to be loaded.
     * @throws NullPointerException if propertyFile or configuration is null.
     **/
    static boolean loadApplicationProperties(File propertyFile, Configuration configuration) throws NullPointerException {

	final String methodLogName  = classLogName + "::loadApplicationProperties()";
	logger.trace(methodLogName);

	// Make sure propertyFile and configuration are not null
	if ((propertyFile == null) || (configuration == null)) {
	    String message = methodLogName + " - propertyFile [" + propertyFile + "] and configuration [" + configuration + "] must not be null.";
	    logger.fatal(message);
	    throw(new NullPointerException(message));
	}

	// Attempt to open the given file
	FileInputStream inputStream;
	try {
	    inputStream = new FileInputStream(propertyFile);
	}
	catch (Exception e) {
	    logger.error(methodLogName + " - unable to open property file [" + propertyFile + "].");
	    return false;
	}

	// Attempt to load properties from property file
	Properties properties = new Properties();
	try {
	    properties.load(inputStream);
	}
	catch (Exception e) {
	    logger.error(methodLogName + " - unable to load properties from file [" + propertyFile + "].");
	    return false;
	}
	finally {
	    try {
		inputStream.close();
	    }
	    catch (IOException e) {
		// nothing more can be done when closing fails
	    }
	}
	    
	// Load properties into Configuration object (application property file source)
	return loadProperties(properties, 2, propertyFile, configuration);

    }

    /**
     * Loads system properties into the given Configuration.
     *
     * @param configuration the Configuration object whose options are to be loaded.
     * @throws NullPointerException if configuration is null.
     **/
    static boolean loadSystemProperties(Configuration configuration) throws NullPointerException {

	final String methodLogName  = classLogName + "::loadSystemProperties()";
	logger.trace(methodLogName);

	// Make sure configuration is not null
	if (configuration == null) {
	    String message = methodLogName + " - configuration must not be null.";
	    logger.fatal(methodLogName + " - configuration must not be null.");
	    throw(new NullPointerException(methodLogName + " - configuration must not be null."));
	}
	
	// Load system properties
	Properties systemProperties = System.getProperties();

	// Value source 4 marks system properties, which come from the running JVM rather than a file.
	return loadProperties(systemProperties, 4, null, configuration);

    }

    /**
     * Loads the given properties into the given Configuration.
     * Properties are only loaded if the Configuration knows about a
     * ConfigurationOption whose propertyName matches a property key.
     *
     * @param properties the properties to be loaded into a Configuration.
     * @param configuration the Configuration object whose options are to be loaded.
     * @throws NullPointerException if properties or configuration is null.
     **/
    static boolean loadProperties(Properties properties, Configuration configuration) throws NullPointerException {

	final String methodLogName  = classLogName + "::loadProperties(Properties, Configuration)";
	logger.trace(methodLogName);

	// Make sure properties and configuration are not null
	if ((properties == null) || (configuration == null)) {
	    String message = methodLogName + " - properties [" + properties + "] and configuration [" + configuration + "] must not be null.";
	    logger.fatal(message);
	    throw(new NullPointerException(message));
	}

	// Load properties into configuration object
	return loadProperties(properties, 16, null, configuration);

    }

    /**
     * Loads the given properties into the given Configuration.
     * Properties are only loaded if the Configuration knows about a
     * ConfigurationOption whose propertyName matches a property key,
     * and whose validValueSources bitmask includes the given valueSource.
     *
     * @param properties the properties to be loaded into a Configuration.
     * @param valueSource the source of the parameter values being loaded, as defined in ConfigurationOption.
     * @param propertyFile if the value source is an application property file, this records which file each value loaded on this pass comes from.
     * @param configuration the Configuration object whose options are to be loaded.
     * @throws IllegalArgumentException if valueSource is not valid.
     * @throws NullPointerException if properties or configuration is null.
     **/
    private static boolean loadProperties(Properties properties, int valueSource, File propertyFile, Configuration configuration) throws IllegalArgumentException, NullPointerException {

	final String methodLogName  = classLogName + "::loadProperties(Properties, int, File, Configuration)";
	logger.trace(methodLogName);

	// Make sure properties and configuration are not null
	if ((properties == null) || (configuration == null)) {
	    String message = methodLogName + " - properties [" + properties + "] and configuration [" + configuration + "] must not be null.";
	    logger.fatal(message);
	    throw(new NullPointerException(message));
	}

	// Make sure valueSource is valid: application property file (2),
	// system property (4) or property (16)
	final int acceptableValueSources = 22;
	// The mask 22 is 2|4|16, so the first test rejects values carrying none of these bits and the
	// second rejects combined masks such as 6; only one defined source may be loaded per pass so
	// each option records a single actual source.
	if (((valueSource & acceptableValueSources) == 0) || (!ConfigurationOption.isSingleDefinedValueSource(valueSource))) {
	    String message = methodLogName + " - valueSource [" + ConfigurationOption.getValueSourceString(valueSource) + "] must be one of: " + ConfigurationOption.getValueSourceString(acceptableValueSources) + ".";
	    logger.fatal(message);
	    throw(new IllegalArgumentException(message));
	}

	logger.debug(methodLogName + " - loading properties.");

	// Get ConfigurationOptions that might receive values from these properties
	Map<String,ConfigurationOption> optionMap = configuration.getSelectedOptionMap(valueSource);
	Iterator<ConfigurationOption> optionIterator = optionMap.values().iterator();
	ConfigurationOption currentOption = null;
	String propertyValue              = null;
	Object optionValue                = null;

	// Loop through ConfigurationOptions looking for property values
	while (optionIterator.hasNext()) {

	    currentOption = optionIterator.next();

	    // Ignore configuration options which already have a blessed
	    // value from a higher priority source
	    if (!ConfigurationOption.canOverrideValueSource(valueSource, currentOption.getActualValueSource())) {
		logger.debug(methodLogName + " - ignoring option [" + currentOption.optionName + "] which already has a higher priority [" + ConfigurationOption.getValueSourceString(currentOption.getActualValueSource()) + "] value than [" + ConfigurationOption.getValueSourceString(valueSource) + "].");
		continue;
	    }
	    
	    // Extract value from properties
	    propertyValue = properties.getProperty(currentOption.propertyName);

	    // If no property value exists, go on to the next ConfigurationOption
	    if (propertyValue == null) {
		logger.debug(methodLogName + " - these properties do not provide a value for option [" + currentOption.optionName + "].");
		continue;
	    }
		
	    // chomp off leading and trailing whitespace
	    propertyValue = propertyValue.trim();

	    // Convert strings to appropriate types and attempt to
	    // load value into ConfigurationOption
	    switch (currentOption.optionType) {

	    case 1: // string
		optionValue = propertyValue;
		break;

	    case 2: // boolean
		// Boolean.valueOf never fails: any text other than a case-insensitive "true", including an
		// empty value, becomes false.
		optionValue = (Boolean.valueOf(propertyValue));
		break;

	    case 3: // integer
		// Try to parse String as Integer
		try {
		    optionValue = (Integer.valueOf(propertyValue));
		}
		catch (NumberFormatException nfe) {
		    logger.error(methodLogName + " - the value [" + propertyValue + "] specified by property [" + currentOption.propertyName + "] from source [" + ConfigurationOption.getValueSourceString(valueSource) + "] could not be parsed [" + nfe.getMessage() + "] as a value of type [" + ConfigurationOption.getTypeString(currentOption.optionType) + "] for option [" + currentOption.optionName + "].");
		    // A single unparsable integer aborts the whole pass with false, yet options already
		    // set earlier in this loop keep their new values, because iteration order over the map
		    // decides which were reached first.
		    return false;
		}
		break;

	    default:
	    {
		String message = methodLogName + " - configuration option [" + currentOption.optionName + "] type [" + ConfigurationOption.getTypeString(currentOption.optionType) + "] not recognised.";
		logger.fatal(message);
		// An unknown type means the option table itself is inconsistent, so this is treated as a
		// programming error and thrown rather than reported by return value.
		throw(new AssertionError(message));
	    }

	    }

	    logger.debug(methodLogName + " - setting option [" + currentOption.optionName + "] from property [" + currentOption.propertyName + "].");
	    // The file is recorded with the value so a later query can tell which application property
	    // file supplied it; for system properties and plain properties it is null.
	    currentOption.setActualValue(optionValue, valueSource, propertyFile);

	}

	logger.debug(methodLogName + " - all relevant properties successfully loaded.");
	return true;
	
    }


    ////////////////////////////////////////////////////////////////
    // PRINTING PROPERTY FILES AND HELP MESSAGES
    ////////////////////////////////////////////////////////////////

    /**
     * Attempts to print to standard output a help message for
     * system properties which can be set for this application
     * through the given Configuration.
     *
     * @param configuration the Configuration from which system property names and help messages shall be obtained.
     * @throws NullPointerException if configuration is null.
     **/
    static void printSystemPropertyHelpMessage(Configuration configuration) throws NullPointerException {

	final String methodLogName  = classLogName + "::printSystemPropertyHelpMessage()";
	logger.trace(methodLogName);

	// Make sure configuration is not null
	if (configuration == null) {
	    String message = methodLogName + " - configuration must not be null.";
	    logger.fatal(methodLogName + " - configuration must not be null.");
	    throw(new NullPointerException(methodLogName + " - configuration must not be null."));
	}

	logger.debug(methodLogName + " - printing system property help message to standard output.");

	// Iterate over a map of ConfigurationOptions which are
	// allowed as system properties.
	Map<String,ConfigurationOption> optionMap = configuration.getSelectedOptionMap(4);
	Iterator<ConfigurationOption> optionMapIterator = optionMap.values().iterator();

	// Use sorted sets to print these options out in
	// alphabetical order.
	TreeSet<String> mandatorySet = new TreeSet<String>();
	TreeSet<String> additionalSet = new TreeSet<String>();
	ConfigurationOption currentOption = null;
	String currentText                = null;
	String parameterTypeString        = null;

	// Iterate over ConfigurationOptions formatting help message
	// for each.
	while (optionMapIterator.hasNext()) {

	    currentOption = optionMapIterator.next();
	    currentText = "";

	    // Print property name
	    currentText = currentText + currentOption.propertyName + "=";

	    // Print the type of the expected value
	    // (true/false for boolean)
	    switch (currentOption.optionType) {

	    case 1: // string
	    case 3: // integer
		currentText = currentText + ConfigurationOption.getTypeString(currentOption.optionType) + "\n";
		break;

	    case 2: // boolean
		currentText = currentText + "true|false\n";
		break;

	    default:
	    {
		String message = methodLogName + " - configuration option [" + currentOption.optionName + "] type [" + ConfigurationOption.getTypeString(currentOption.optionType) + "] not recognised.";
		logger.fatal(message);
		throw(new AssertionError(message));
	    }

	    }
	    
	    // Print default value if the option has one
	    if (ConfigurationOption.isValidValueSource(1, currentOption.validValueSources)) {
		currentText = currentText + new WrappedString("  ", "Default value [" + currentOption.defaultValue + "].") + "\n";
	    }

	    // Print help text for option
	    if (!currentOption.helpText.equals("")) {
		currentText = currentText + new WrappedString("    ", currentOption.helpText) + "\n";
	    }

	    // Separate options into 'mandatory' and 'additional' by
	    // whether they can be loaded only from system properties
	    if (currentOption.validValueSources == 4) {
		mandatorySet.add(currentText);
	    }
	    else {
		additionalSet.add(currentText);
	    }

	}

	boolean mandatoryProperties = !mandatorySet.isEmpty();
	boolean additionalProperties = !additionalSet.isEmpty();

	// Print heading
	System.out.print("SYSTEM PROPERTIES");

	// If there are no available options then indicate that this
	// application has no relevant system properties.
	if (!(mandatoryProperties || additionalProperties)) {
	    System.out.print(": this application has no system properties.");
	}
	System.out.print("\n\n");

	// Print message displaying all available properties.
	// Print mandatory properties first.
	if (mandatoryProperties) {
	    System.out.print("Mandatory properties:\n\n");
	    Iterator<String> mandatoryIterator = mandatorySet.iterator();
	    while (mandatoryIterator.hasNext()) {
		System.out.print(mandatoryIterator.next() + "\n");
	    }
	}

	// Print additional properties
	if (additionalProperties) {
	    // The "Additional properties" heading appears only when a mandatory group precedes it, so
	    // a single group prints without a subheading.
	    if (mandatoryProperties) {
		System.out.print("Additional properties:\n\n");
	    }
	    Iterator<String> additionalIterator = additionalSet.iterator();
	    while (additionalIterator.hasNext()) {
		System.out.print(additionalIterator.next() + "\n");
	    }
	}

	logger.debug(methodLogName + " - successfully printed system property help message to standard output.");

    }

    /**
     * Attempts to create a template configuration property file for
     * this application from the options in the given configuration.
     *
     * @param outputFile the java.io.File to which the template should be written.
     * @param configuration the Configuration from which property names and help messages shall be obtained.
     * @throws NullPointerException if outputFile or configuration is null.
     **/
    static boolean createTemplatePropertyFile(File outputFile, Configuration configuration) throws NullPointerException {

	final String methodLogName  = classLogName + "::createTemplatePropertyFile()";
	logger.trace(methodLogName);

	// Make sure outputFile and configuration are not null
	if ((outputFile == null) || (configuration == null)) {
	    String message = methodLogName + " - outputFile [" + outputFile + "] and configuration [" + configuration + "] must not be null.";
	    logger.fatal(message);
	    throw(new NullPointerException(message));
	}

	// Make sure the given file doesn't already exist
	if (FileSystemOperations.exists(outputFile)) {
	    logger.error(methodLogName + " - file [" + outputFile + "] already exists.");
	    return false;
	}

	logger.debug(methodLogName + " - generating template property file [" + outputFile + "].");

	// Iterate over the ConfigurationOptions selected for
	// application property files.
	Map<String,ConfigurationOption> optionMap = configuration.getSelectedOptionMap(2);
	Iterator<ConfigurationOption> optionIterator = optionMap.values().iterator();

	// Use sorted maps to print these options out in
	// alphabetical order (by property).
	TreeMap<String,String> mandatoryMap = new TreeMap<String,String>();
	TreeMap<String,String> additionalMap = new TreeMap<String,String>();
	ConfigurationOption currentOption = null;
	String currentText		  = null;

	// Iterate over ConfigurationOptions formatting a section for
	// each in the output file.
	while (optionIterator.hasNext()) {
	    
	    currentOption = optionIterator.next();
	    currentText = "";

	    // Ignore options that do not have the property file as a
	    // valid value source.
	    if (!ConfigurationOption.isValidValueSource(2, currentOption.validValueSources)) {
		logger.debug(methodLogName + " - ignoring non-property file option [" + currentOption.optionName + "].");
		continue;
	    }

	    // Output description of the option
	    if (!currentOption.helpText.equals("")) {
		currentText = currentText + currentOption.helpText + "\n\n";
	    }

	    // Show default value for the option
	    if (ConfigurationOption.isValidValueSource(1, currentOption.validValueSources)) {
		currentText = currentText + "Default value [" + currentOption.defaultValue + "].\n\n";
	    }

	    // Name of the property along with some dummy text
	    // showing the type required for that property.  Note
	    // that no value is provided.
	    currentText = currentText + currentOption.propertyName + "=";
	    switch (currentOption.optionType) {

	    case 1: // string
	    case 3: // integer
		currentText = currentText + ConfigurationOption.getTypeString(currentOption.optionType);
		break;

	    case 2: // boolean
		currentText = currentText + "true|false";
		break;

	    default:
	    {
		String message = methodLogName + " - configuration option [" + currentOption.optionName + "] type [" + ConfigurationOption.getTypeString(currentOption.optionType) + "] not recognised.";
		logger.fatal(message);
		throw(new AssertionError(message));
	    }

	    }
	    
	    // Separate options into 'mandatory' and 'additional' by
	    // whether they can be loaded only from property files
	    if (currentOption.validValueSources == 2) {
		// Keying by property name sorts the template alphabetically, and every line is prefixed
		// with "# " so the generated file sets no properties until a line is uncommented.
		mandatoryMap.put(currentOption.propertyName, new WrappedString("# ", currentText) + "\n\n");
	    }
	    else {
		additionalMap.put(currentOption.propertyName, new WrappedString("# ", currentText) + "\n\n");
	    }

	}

	boolean mandatoryProperties = !mandatoryMap.isEmpty();
	boolean additionalProperties = !additionalMap.isEmpty();

	// Formulate header message
	currentText = "TEMPLATE CONFIGURATION FILE\n\n" + configuration.getString("application.name") + " version: " + configuration.getString("application.version") + "\n\n";
	currentText = currentText + "This file was generated with all properties commented out.";
	if (!configuration.getString("application.help.header.text").equals("")) {
	    currentText = currentText + "\n\n" + configuration.getString("application.help.header.text");
	}
	if (!configuration.getString("application.help.footer.text").equals("")) {
	    currentText = currentText + "\n\n" + configuration.getString("application.help.footer.text");
	}
	StringBuffer templateBuffer = new StringBuffer();
	templateBuffer.append(new WrappedString("# ", currentText) + "\n\n");

	// Print mandatory properties first
	if (mandatoryProperties) {
	    templateBuffer.append(new WrappedString("# ", "MANDATORY PROPERTIES") + "\n\n");
	    Iterator<String> mandatoryIterator = mandatoryMap.values().iterator();
	    while (mandatoryIterator.hasNext()) {
		templateBuffer.append(mandatoryIterator.next());
	    }
	}

	// Then print additional properties
	if (additionalProperties) {
	    if (mandatoryProperties) {
		templateBuffer.append(new WrappedString("# ", "ADDITIONAL PROPERTIES") + "\n\n");
	    }
	    Iterator<String> additionalIterator = additionalMap.values().iterator();
	    while (additionalIterator.hasNext()) {
		templateBuffer.append(additionalIterator.next());
	    }
	}

	// Now write the template to the required file
	if (!FileSystemOperations.writeStringToFile(templateBuffer.toString(), false, outputFile)) {
	    logger.error(methodLogName + " - unable to write template property file [" + outputFile + "].");
	    return false;
	}
	logger.debug(methodLogName + " - successfully generated template property file [" + outputFile + "].");
	return true;

    }

}
