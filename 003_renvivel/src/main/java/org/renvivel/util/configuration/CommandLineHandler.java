/*
 * Bridges the command line and a Configuration. It reads the options whose selected source is the
 * command line (source 8) and registers each with a jargs CmdLineParser according to its type.
 * After parsing, it writes back each supplied value unless the option already holds a value from a
 * source that 8 may not override, and it hands leftover arguments to the configuration. The same
 * selected options drive the help text: each option becomes a text block, sorted into a mandatory
 * or an additional group, and printed between header and footer text taken from the configuration.
 * Both methods are static and share only the logger and log-name prefix.
 */
package org.renvivel.util.configuration;

import jargs.gnu.CmdLineParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.util.misc.WrappedString;

final class CommandLineHandler
{

	// ////////////////////////////////////////////////////////////////////////////
	// Class fields
	// ////////////////////////////////////////////////////////////////////////////

	static final Logger logger = Logger.getLogger(CommandLineHandler.class);

	/**
	 * Prefix for every log message, combined with the method name as Class::method().
	 */
	private static final String classLogName = "CommandLineHandler";

	// ////////////////////////////////////////////////////////////////////////////
	// Constructor
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Private constructor. All methods in this class are static.
	 */
	private CommandLineHandler()
	{
		String methodLogName = classLogName + "::" + "CommandLineHandler()";
		logger.trace(methodLogName);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Class methods
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Parses the command line arguments passed in arguments, setting the values
	 * of the options with CommandLine source in configuration.
	 *
	 * @param arguments
	 *            Command line arguments.
	 * @param configuration
	 *            Configuration to set.
	 * @return True if parsing was successful, otherwise false.
	 * @throws NullPointerException
	 *             arguments or configuration are null.
	 */
	static boolean parseCommandLine(String[] arguments, Configuration configuration) throws NullPointerException
	{
		String methodLogName = classLogName + "::" + "parseCommandLine()";
		logger.trace(methodLogName);

		// Parameter checks
		if (arguments == null || configuration == null) {
			String message = methodLogName + " - arguments [" + arguments + "] and configuration [" + configuration
					+ "] must not be null.";
			logger.fatal(message);
			throw new NullPointerException(message);
		}

		logger.debug(methodLogName + " - preparing command line parser.");
		CmdLineParser parser = new CmdLineParser();

		// Keeps the parser handle created for each option so its value can be fetched after
		// parsing; every option must be registered before parse() is called.
		HashMap<ConfigurationOption, CmdLineParser.Option> optionMap = new HashMap<ConfigurationOption, CmdLineParser.Option>();
		// 8: command line value source
		Map<String, ConfigurationOption> configurationMap = configuration.getSelectedOptionMap(8);
		Iterator<ConfigurationOption> configurationMapIterator = configurationMap.values().iterator();

		// Add command line options...
		ConfigurationOption currentOption = null;
		while (configurationMapIterator.hasNext()) {
			currentOption = configurationMapIterator.next();
			// Types 1, 2 and 3 map to string, boolean and integer parser options; any other type
			// aborts with AssertionError rather than being skipped.
			switch(currentOption.optionType) {
			case 1: // string
				optionMap.put(currentOption, parser.addStringOption(currentOption.commandLineChar, currentOption.commandLineName));
				break;

			case 2: // boolean
				optionMap.put(currentOption, parser.addBooleanOption(currentOption.commandLineChar, currentOption.commandLineName));
				break;

			case 3: // integer
				optionMap.put(currentOption, parser.addIntegerOption(currentOption.commandLineChar, currentOption.commandLineName));
				break;

			default:
				String message = methodLogName + " - configuration option [" + currentOption.optionName + "] type ["
						+ ConfigurationOption.getTypeString(currentOption.optionType) + "] not recognised.";
				logger.fatal(message);
				throw new AssertionError(message);
			}
			logger.debug(methodLogName + " - added option [" + currentOption.optionName + "] to the command line parser.");
		}

		// Parse command line...
		logger.debug(methodLogName + " - parsing command line options.");
		// On a parse failure the error goes to standard output and the method returns false before
		// any option value or remaining argument is written, so the configuration keeps its
		// earlier values.
		try {
			parser.parse(arguments);
		} catch (Exception e) {
			System.out.print("Error parsing command line: " + e.getMessage() + "\n");
			logger.error(methodLogName + " - error parsing command line: " + e.getMessage());
			return false;
		}

		// Retrieve command line option values...
		Iterator<Map.Entry<ConfigurationOption, CmdLineParser.Option>> optionMapIterator = optionMap.entrySet().iterator();
		Map.Entry<ConfigurationOption, CmdLineParser.Option> currentOptionMapEntry = null;
		Object currentOptionValue = null;
		while (optionMapIterator.hasNext()) {
			currentOptionMapEntry = optionMapIterator.next();
			currentOption = currentOptionMapEntry.getKey();
			currentOptionValue = parser.getOptionValue(currentOptionMapEntry.getValue());
			// A null value means the option did not appear on the command line, so the option
			// keeps whatever value it already had.
			if (currentOptionValue == null) {
				logger.debug(methodLogName + " - the command line does not provide a value for option [" + currentOption.optionName + "].");
				continue;
			}
			// If command line contains an option already processed (for example, from a configuration
			// file or from the default value), override it (only if, of course, the priority of the
			// actual value source is lower).
			if (ConfigurationOption.canOverrideValueSource(8, currentOption.getActualValueSource())) {
				logger.debug(methodLogName + " - setting option [" + currentOption.optionName + "] from the command line.");
				// Recording 8 as the actual source means any later canOverrideValueSource check
				// for this option compares against the command line.
				currentOption.setActualValue(currentOptionValue, 8, null);
			} else {
				logger.debug(methodLogName + " - ignoring option [" + currentOption.optionName + "] which already has a higher priority ["
						+ ConfigurationOption.getValueSourceString(currentOption.getActualValueSource()) + "] value than ["
						+ ConfigurationOption.getValueSourceString(8) + "].");
			}
		}

		// Set remaining command line arguments...
		configuration.setRemainingCommandLineArguments(parser.getRemainingArgs());

		logger.debug(methodLogName + " - command line parsing successfully completed.");
		return true;
	}

	/**
	 * Prints a help message to standard output. The help message is based on
	 * configuration.
	 *
	 * @param configuration
	 *            Configuration to use.
	 * @throws NullPointerException
	 *             configuration is null.
	 */
	static void printCommandLineHelpMessage(Configuration configuration) throws NullPointerException
	{
		String methodLogName = classLogName + "::" + "printCommandLineHelpMessage()";
		logger.trace(methodLogName);

		// Parameter checks
		if (configuration == null) {
			String message = methodLogName + " - configuration must not be null.";
			logger.fatal(methodLogName + " - configuration must not be null.");
			throw new NullPointerException(methodLogName + " - configuration must not be null.");
		}

		logger.debug(methodLogName + " - printing command line help message to standard output.");

		// 8: command line value source
		Map<String, ConfigurationOption> optionMap = configuration.getSelectedOptionMap(8);
		Iterator<ConfigurationOption> optionMapIterator = optionMap.values().iterator();

		// TreeSets sort the finished text blocks, so options print in string order of their first
		// line; a long-name-only block such as "--x" sorts before "-a" because '-' precedes
		// letters, and identical blocks collapse into one.
		TreeSet<String> mandatorySet = new TreeSet<String>();
		TreeSet<String> additionalSet = new TreeSet<String>();

		ConfigurationOption currentOption = null;
		String currentText = null;
		String parameterTypeString = null;
		while (optionMapIterator.hasNext()) {
			currentOption = optionMapIterator.next();
			currentText = "";
			// String and integer options show their type name after the flag; boolean options take
			// no parameter, so their type string is empty.
			switch(currentOption.optionType) {
			case 1: // string
			case 3: // integer
				parameterTypeString = ConfigurationOption.getTypeString(currentOption.optionType);
				break;
			case 2: // boolean
				parameterTypeString = "";
				break;
			default:
				String message = methodLogName + " - configuration option [" + currentOption.optionName + "] type ["
						+ ConfigurationOption.getTypeString(currentOption.optionType) + "] not recognised.";
				logger.fatal(message);
				throw new AssertionError(message);
			}

			if (currentOption.commandLineChar != 0) {
				// For a boolean with short character 'v' and long name "verbose" the block starts
				// "-v \n--verbose\n": the short form keeps a trailing space before the empty type,
				// while the long form adds the space only when a type exists.
				currentText += "-" + currentOption.commandLineChar + " " + parameterTypeString + "\n";
			}

			if (currentOption.commandLineName != "") {
				currentText += "--" + currentOption.commandLineName + (parameterTypeString.equals("") ? "" : " " + parameterTypeString) + "\n";
			}

			// An option selected for the command line but with neither a short character nor a
			// long name could never be typed, so it is treated as a configuration error.
			if (currentText.equals("")) {
				String message = methodLogName + " - configuration option [" + currentOption.optionName + "] is marked as accepting source"
						+ (ConfigurationOption.isSingleDefinedValueSource(currentOption.validValueSources) ? " [" : "s [")
						+ ConfigurationOption.getValueSourceString(currentOption.validValueSources) + "] but does not have a short character or long name"
						+ " to use on the command line.";
				logger.fatal(message);
				throw new AssertionError(message);
			}

			// 1: default value source
			if (currentOption.optionType != 2 && ConfigurationOption.isValidValueSource(1, currentOption.validValueSources)) {
				currentText += new WrappedString("  ", "Default value [" + currentOption.defaultValue + "].") + "\n";
			}
			if (!currentOption.helpText.equals("")) {
				currentText += new WrappedString("    ", currentOption.helpText) + "\n";
			}

			// Options settable only from the command line are mandatory
			if (currentOption.validValueSources == 8) {
				// Only an option whose valid sources are exactly 8 lands here; one that also
				// allows another source goes to the additional group.
				mandatorySet.add(currentText);
			} else {
				additionalSet.add(currentText);
			}
		}

		boolean mandatoryOptions = !mandatorySet.isEmpty();
		boolean additionalOptions = !additionalSet.isEmpty();

		// The usage line ends with " OPTIONS" only when at least one option exists, and an empty
		// header or footer text is left out entirely.
		System.out.print("\nUsage: " + configuration.getString("application.command"));

		// Normal output; print help message to standard output...

		if (mandatoryOptions || additionalOptions) {
			System.out.print(" OPTIONS");
		}
		System.out.print("\n\n");

		if (!configuration.getString("application.help.header.text").equals("")) {
			System.out.print(new WrappedString("", configuration.getString("application.help.header.text")) + "\n\n");
		}

		if (mandatoryOptions) {
			System.out.print("Mandatory options:\n\n");
			for (Iterator<String> mandatoryIterator = mandatorySet.iterator(); mandatoryIterator.hasNext();) {
				System.out.print(mandatoryIterator.next() + "\n");
			}
		}

		if (additionalOptions) {
			// The "Additional options:" heading appears only when a mandatory group precedes it;
			// otherwise the options are listed without a heading.
			if (mandatoryOptions) {
				System.out.print("Additional options:\n\n");
			}
			for (Iterator<String> additionalIterator = additionalSet.iterator(); additionalIterator.hasNext();) {
				System.out.print(additionalIterator.next() + "\n");
			}
		}

		// System property help comes between the options and the footer, so moving this call
		// changes the layout of the message.
		PropertyHandler.printSystemPropertyHelpMessage(configuration);

		if (!configuration.getString("application.help.footer.text").equals("")) {
			System.out.print(new WrappedString("", configuration.getString("application.help.footer.text")) + "\n\n");
		}

		logger.debug(methodLogName + " - successfully printed command line help message to standard output.");
	}
}
