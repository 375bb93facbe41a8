package org.renvivel.util.configuration;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * A class for encapsulating a single configuration option: its name, type, valid value
 * sources, command line and property names, default value, actual value and help text.
 */
public final class ConfigurationOption {
	
	/**
	 * Initialise log4j logging.
	 */
	static final Logger logger = Logger.getLogger(ConfigurationOption.class);
	
	/**
	 * The unqualified class name.
	 */
	private static final String classLogName = "ConfigurationOption";
	
	/**
	 * The name for this option.
	 * Must not be an empty String.
	 */
	final String optionName;
	
	// Used in the optionType field:
	
	/**
	 * The ConfigurationOption's type is not STRING, BOOLEAN or INTEGER. This type is not
	 * accepted as the type of a constructed option.
	 */
	public static final int NO_TYPE     = 0x00;
	
	/**
	 * The ConfigurationOption's type must be String.
	 */
	public static final int STRING      = 0x01;
	
	/**
	 * The ConfigurationOption's type must be Boolean.
	 */
	public static final int BOOLEAN     = 0x02;
	
	/**
	 * The ConfigurationOption's type must be Integer.
	 */
	public static final int INTEGER     = 0x03;

	/**
	 * The ConfigurationOption must be of the specified type.
	 */
	final int optionType;

	// Used in the validValueSources and actualValueSource fields:
	
	/**
	 * The option value has not been set.
	 */
	public static final int NO_SOURCE = 0x00;
	
	/**
	 * The option value may be taken from the default value specified by the defaultValue field.
	 */
	public static final int DEFAULT_VALUE = 0x01;
	
	/**
	 * The option value may be taken from the application property specified by the 
	 * propertyName field.
	 */
	public static final int APPLICATION_PROPERTY = 0x02;
	
	/**
	 * The option value may be taken from the system property specified by the 
	 * propertyName field.
	 */
	public static final int SYSTEM_PROPERTY      = 0x04;

	/**
	 * The option value may be taken from the command line option specified by the 
	 * commandLineName or commandLineChar field.
	 */
	public static final int COMMAND_LINE               = 0x08;
	
	/**
	 * This option is internal to an application's configuration and will not be visible to the 
	 * user.
	 */
	public static final int INTERNAL_CONFIGURATION     = 0x10;
	
	/**
	 * Shorthand for selecting all value sources.
	 */
	public static final int ALL_SOURCES = (DEFAULT_VALUE | APPLICATION_PROPERTY | SYSTEM_PROPERTY |
									       COMMAND_LINE | INTERNAL_CONFIGURATION);
	
	/**
	 * The option value may be taken from a source specified by a bitwise OR operation.
	 */
	final int validValueSources;
	
	/**
	 * Records the source from which the actual option value was taken.
	 */
	private int actualValueSource = NO_SOURCE;
	
	// Used in the commandLineName and commandLineChar fields:
	
	/**
	 * The name of this option when it is used as a command line option (if any).
	 */
	final String commandLineName;
	
	/**
	 * The character associated with this option when it is used as a command line option (if any).
	 */
	final char commandLineChar;

	// Used in the propertyName and propertyFile fields:
	
	/**
	 * The name of the application or system property (if any).
	 */
	final String propertyName;
	
	/**
	 * A reference to a {@link java.io.File File} representing the property file from which the 
	 * option value was loaded if it was taken from application properties. Null if the 
	 * option was not loaded from application properties.
	 */
	private File propertyFile = null;

	// Used in the defaultValue field:
	
	/**
	 * The default value of the option, specified when the option is created.
	 * Must not be null if validValueSources includes DEFAULT_VALUE.
	 */
	final Object defaultValue;
	
	/**
	 * The actual option value. This value is null if and only if no value source has been set.
	 */
	private Object actualValue = null;
	
	/**
	 * The help text for this option.
	 * Must not be null, but may be an empty String.
	 */
	final String helpText;
	
	/**
	 * Constructs an encapsulation of a configuration option.
	 * The resulting instance is immutable, with the exception that the 
	 * {@link #setActualValue(Object, int, File) actual value} may be reset. 
	 * @param optionName			The name for this option. Must not be null or empty.
	 * @param optionType			The type of the option's value; one of STRING, BOOLEAN
	 * 								or INTEGER.
	 * @param validValueSources		A bitwise way of specifying valid sources of the option's 
	 * 								value; a combination of DEFAULT_VALUE, APPLICATION_PROPERTY,
	 * 								SYSTEM_PROPERTY, COMMAND_LINE and INTERNAL_CONFIGURATION
	 * 								(or ALL_SOURCES). Must not be NO_SOURCE.
	 * @param actualValueSource		The single source from which the option's actual value is set.
	 * @param commandLineName		The name of this option when it is used as a command line 
	 * 								option (if any). Must not be null. 
	 * @param commandLineChar		The character associated with this option when it is used 
	 * 								as a command line option (if any).
	 * @param propertyName			The name of the application or system property (if any). 
	 * 								Must not be null. 
	 * @param propertyFile			Reference to the Properties File from which the option 
	 * 								value was loaded if it was taken from the application 
	 * 								properties; must be null otherwise.
	 * @param defaultValue			Default value of the option. Must not be null if 
	 * 								validValueSources includes DEFAULT_VALUE.
	 * @param actualValue			The actual value of the option. Must equal the defaultValue
	 * 								if actualValueSource is DEFAULT_VALUE.
	 * @param helpText				The help text for this option. Must not be null, but may be 
	 * 								an empty String.
	 * @throws IllegalArgumentException if the arguments are not consistent with one another.
	 * @throws NullPointerException if optionName, commandLineName, propertyName 
	 * 								or helpText are null.
	 */
	ConfigurationOption(String optionName, int optionType, int validValueSources, 
			int actualValueSource, 
			String commandLineName, char commandLineChar,
			String propertyName, File propertyFile,
			Object defaultValue, Object actualValue,
			String helpText)
	throws IllegalArgumentException, NullPointerException {
		
		String methodLogName = classLogName + "::ConfigurationOption()";
		logger.trace(methodLogName);
		
		// All null checks come first, so the equals("") calls below cannot throw a
		// NullPointerException.
		if (optionName == null || commandLineName == null || 
				propertyName == null || helpText == null) {
			
			String message = methodLogName + " - optionName [" + optionName + 
				"], commandLineName [" + commandLineName + "], propertyName [" + 
				propertyName + "], actualValue [" + actualValue + "] and helpText [" + helpText + 
				"] must not be null.";
			logger.fatal(message);
			throw new NullPointerException(message);
		}

		if (optionName.equals("")) {
			
			String message = methodLogName + " - optionName must not be empty.";
			logger.fatal(message);
			throw new IllegalArgumentException(methodLogName + " - optionName must not be empty.");
		}
		
		// The explicit NO_TYPE test is needed because isDefinedOptionType accepts NO_TYPE.
		if (optionType == NO_TYPE || isDefinedOptionType(optionType) == false) {
			
			String message = methodLogName + " - optionType [" + getTypeString(optionType) + 
							 "] is invalid.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		
		// NO_SOURCE is rejected explicitly because allValueSourcesDefined(0) returns true.
		if (validValueSources == NO_SOURCE || allValueSourcesDefined(validValueSources) == false) {
			
			String message = methodLogName + " - validValueSources [" + 
							 getValueSourceString(validValueSources) + "] is invalid.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}

		// A command line source needs at least one way to name the option: a non-empty name or a
		// non-zero character.
		if (isValidValueSource(COMMAND_LINE, validValueSources)) {
			
			// Note: A null-valued commandLineChar is represented by a character with value 0:
			
			if (commandLineName.equals("") && commandLineChar == 0) {
				
				String message = methodLogName + " - validValueSources [" + 
								 getValueSourceString(validValueSources) + "] includes " + 
								 getValueSourceString(COMMAND_LINE) + 
								 ", but neither commandLineName [" + commandLineName + 
								 "] nor commandLineChar [" + commandLineChar + "] is valid.";
				logger.fatal(message);
				throw new IllegalArgumentException(message);
			}
		}
		
		if (isValidValueSource(APPLICATION_PROPERTY, validValueSources) && 
			isValidValueSource(SYSTEM_PROPERTY, validValueSources)) {
			
			if (propertyName.equals("")) {
				
				String message = methodLogName + " - validValueSources [" + 
								 getValueSourceString(validValueSources) + "] includes " + 
								 getValueSourceString(APPLICATION_PROPERTY) + " or " + 
								 getValueSourceString(SYSTEM_PROPERTY) + 
								 ", but propertyName [" + propertyName + "] is empty.";
				logger.fatal(message);
				throw new IllegalArgumentException(message);
			}
		}
		
		// A default source needs a non-null default, because setActualValue rejects a null value
		// for any real source.
		if (isValidValueSource(DEFAULT_VALUE, validValueSources)) {
			
			if (defaultValue == null) {
				
				String message = methodLogName + " - validValueSources [" + 
				 getValueSourceString(validValueSources) + "] includes " + 
				 getValueSourceString(DEFAULT_VALUE) + ", but defaultValue [" + defaultValue + 
				 "] is null.";
				logger.fatal(message);
				throw new IllegalArgumentException(message);
			}
		}
		
		// The defaultValue != null guard avoids calling equals on null when DEFAULT_VALUE is not
		// among the valid sources.
		if (actualValueSource == DEFAULT_VALUE && defaultValue != null &&
			defaultValue.equals(actualValue) == false) {
			
			String message = methodLogName + " - actualValueSource is " +
							 getValueSourceString(DEFAULT_VALUE) + 
							 ", but actualValue [" + actualValue + "] and defaultValue [" + 
							 defaultValue + "] are not equal.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		
		// The fields must be assigned before the setActualValue call below, because it reads
		// optionName, optionType and validValueSources.
		this.optionName = optionName;
		this.optionType = optionType;
		this.validValueSources = validValueSources;
		this.commandLineName = commandLineName;
		this.commandLineChar = commandLineChar;
		this.propertyName = propertyName;
		this.defaultValue = defaultValue;
		this.helpText = helpText;
		
		// Must be called after optionName, optionType and validValueSources have been set:
		setActualValue(actualValue, actualValueSource, propertyFile);
	}
	
	/**
	 * Returns the source from which the actual option value was taken.
	 * @return The source from which the actual option value was taken, as specified by
	 *         {@link #actualValueSource}.
	 */
	int getActualValueSource() {
		
		String methodLogName = classLogName + "::getActualValueSource()";
		logger.trace(methodLogName);
		
		return actualValueSource;
	}
	
	/**
	 * Returns the actual value to which this option is set.
	 * @return The actual value to which this option is set.
	 */
	Object getActualValue() {
		
		String methodLogName = classLogName + "::getActualValue()";
		logger.trace(methodLogName);
		
		return actualValue;
	}
	
	/**
	 * Returns the property file from which the option value was loaded,
	 * if the APPLICATION_PROPERTY source was used. May be null.
	 * @return The property file from which the option value was loaded, if the 
	 *         APPLICATION_PROPERTY source was used, as specified by {@link #propertyFile}.
	 */
	File getPropertyFile() {
		
		String methodLogName = classLogName + "::getPropertyFile()";
		logger.trace(methodLogName);
		
		return propertyFile;
	}
	
	/**
	 * Sets the actual {@link #actualValue value} of this option from a specified value source;
	 * the value is accepted only if the specified source is valid for the option and has a
	 * priority at least as high as that of the current source.
	 * Consistency will be enforced between the supplied optionValue, valueSource and
	 * propertyFile (refer to the arguments list for details).
	 * @param optionValue The value to which to set the option's actualValue; must be null
	 *                    if and only if valueSource is NO_SOURCE.
	 * @param valueSource The source of the optionValue; must be a single, valid source.
	 * @param propertyFile Reference to the Properties File from which the option value
	 * 					   was loaded if it was taken from the application properties. Must be
	 *                     non-null if valueSource is APPLICATION_PROPERTY and must be null
	 *                     otherwise.
	 * @throws IllegalArgumentException If valueSource is not a single, defined source, or if
	 * 									valueSource is not valid for the option, or if the
	 * 									actualValueSource cannot be overridden by valueSource,
	 * 									or if either optionValue or propertyFile are not 
	 * 									consistent with the specified valueSource, or if
	 * 									optionValue does not match the optionType.
	 */
	void setActualValue(Object optionValue, int valueSource, File propertyFile)
	throws IllegalArgumentException {
		
		String methodLogName = classLogName + "::setActualValue()";
		logger.trace(methodLogName);
		
		// This is checked before isValidValueSource, which would throw on a multi-bit or undefined
		// source anyway. Checking first gives a message specific to this option.
		if (isSingleDefinedValueSource(valueSource) == false) {
			
			String message = methodLogName + " - valueSource [" + getValueSourceString(valueSource) + 
							 "] must specify a single, defined source.";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}

		// NO_SOURCE always passes this test, whatever validValueSources holds.
		if (isValidValueSource(valueSource, validValueSources) == false) {
			
			String message = methodLogName + " - the specified valueSource [" + 
							 getValueSourceString(valueSource) + 
							 "] is not a valid value source [" +
							 getValueSourceString(validValueSources) +
							 "] for option [" + optionName + "].";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		
		// A reset to NO_SOURCE passes here only while the option is still unset, since 0 >= old
		// holds only when old is 0. Once any real source has set a value, the option cannot be
		// cleared through this method.
		if (canOverrideValueSource(valueSource, actualValueSource) == false) {

			String message = methodLogName + " - option [" + optionName + "] has already" +
			                 " been set with a value from a higher priority source [" + 
							 getValueSourceString(actualValueSource) + 
							 "] than the specified valueSource [" + 
							 getValueSourceString(valueSource) + "].";
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		
		// This XOR is true only when exactly one side holds, so NO_SOURCE needs a null value and
		// every real source needs a non-null value. For example, NO_SOURCE with null gives true ^
		// false, which passes; DEFAULT_VALUE with null gives false ^ false, which throws.
		if (((valueSource == NO_SOURCE) ^ (optionValue != null)) == false) {
			
			String message = methodLogName + " - valueSource [" + getValueSourceString(valueSource) + 
			 "] requires optionValue to be" + ((valueSource == NO_SOURCE) ? "null." : "non-null.");
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		
		// Same XOR pattern: APPLICATION_PROPERTY needs a non-null propertyFile, and every other
		// source, NO_SOURCE included, needs null.
		if (((valueSource == APPLICATION_PROPERTY) ^ (propertyFile == null)) == false) {
			
			String message = methodLogName + " - valueSource [" + getValueSourceString(valueSource) + 
			 "] requires propertyFile to be" + ((valueSource == APPLICATION_PROPERTY) ? "non-null." : 
				 		                                                                "null.");
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		
		// With NO_SOURCE the value is null, so there is nothing to type-check.
		if (valueSource != NO_SOURCE) {
			
			boolean correctValueDataType = false;
			
			switch (optionType) {
			
			case STRING:
				correctValueDataType = (optionValue instanceof String);
				break;
				
			case BOOLEAN:
				correctValueDataType = (optionValue instanceof Boolean);
				break;
				
			case INTEGER:
				correctValueDataType = (optionValue instanceof Integer);
				break;
				
			default:
				
				String message = methodLogName + " - invalid optionType [" + 
								 getTypeString(optionType) + 
						"] encountered whilst processing configuration option [" + optionName + "].";
				logger.fatal(message);
				// The constructor rejects every type other than STRING, BOOLEAN and INTEGER, and
				// optionType never changes, so this branch is not reachable. It throws an Error
				// rather than an IllegalArgumentException.
				throw new AssertionError(message);
			}
			
			if (correctValueDataType == false) {
				
				// optionValue is non-null here because of the source/value check above, so
				// getClass() cannot fail.
				String message = methodLogName + " - optionValue [" + 
						 optionValue.getClass().getName() + "][" + getTypeString(optionValue) + 
						 "] does not match the value data type [" + 
						 getTypeString(optionType) + "] of option [" + optionName + "].";
				logger.fatal(message);
				throw new IllegalArgumentException(message);
			}
		}
		
		// The fields are assigned only after every check has passed. A rejected call therefore
		// leaves the previous value, source and file unchanged.
		this.actualValue = optionValue;
		this.actualValueSource = valueSource;
		this.propertyFile = propertyFile;

		logger.debug(methodLogName + " - set value [" + optionValue + "][" + 
			 getValueSourceString(valueSource) + "]" +
			 ((valueSource == APPLICATION_PROPERTY) ? 
			  ("[property file: " + propertyFile + "]") : "") +
			 " for option [" + optionName + "].");
	}
	
	/**
	 * Looks up the {@link #optionType} and returns <code>true</code> if it is a defined type
	 * (including NO_TYPE). Returns <code>false</code> otherwise.
	 * @param optionType The {@link #optionType} of interest.
	 * @return <code>true</code> if the optionType is defined.
	 */
	public static boolean isDefinedOptionType(int optionType) {
		
		String methodLogName = classLogName + "::isDefinedOptionType()";
		logger.trace(methodLogName);

		return (optionType == NO_TYPE || optionType == STRING || optionType == BOOLEAN || 
				optionType == INTEGER);
	}
	
	/**
	 * Looks up and returns the published String representation of an {@link #optionType optionType}'s
	 * name. If the optionType does not correspond to a defined type the result will indicate that the
	 * type is unknown and provide the integer value of the encoded optionType.
	 * @param optionType The optionType whose name is sought.
	 * @return A String representation of the optionType's name, or the fact that the type is unknown
	 *         along with the integer value of the optionType.
	 */
	public static String getTypeString(int optionType) {
		
		String methodLogName = classLogName + "::getTypeString(int)";
		logger.trace(methodLogName);
		
		String result = null;
		
		switch(optionType) {
		
			case NO_TYPE: result = "NO_TYPE"; break;
			case STRING: result = "STRING"; break;
			case BOOLEAN: result = "BOOLEAN"; break;
			case INTEGER: result = "INTEGER"; break;
			// An undefined code is shown with its integer value, for example "UNKNOWN(7)".
			default: result = "UNKNOWN(" + optionType + ")";
		}
		
		return result;
	}
	
	/**
	 * Looks up and returns the published String representation of the type of a candidate value.
	 * A null candidate yields NO_TYPE. If the candidate's class does not correspond to a defined
	 * type the result will indicate that the type is unknown and provide the class name.
	 * @param candidate The candidate whose type name is sought.
	 * @return A String representation of the candidate's type name, or the fact that the type is unknown.
	 */
	public static String getTypeString(Object candidate) {
		
		String methodLogName = classLogName + "::getTypeString(Object)";
		logger.trace(methodLogName);

		// A null candidate has no class, so it is reported as NO_TYPE instead of calling
		// getClass().
		Class type = (candidate == null) ? null : candidate.getClass();
		
		String result = null;
		
		// Classes are compared for exact equality. This matches instanceof for String, Boolean and
		// Integer because those classes are final.
		if (type == null) result = "NO_TYPE";
		else if (type.equals(String.class)) result = "STRING";
		else if (type.equals(Boolean.class)) result = "BOOLEAN";
		else if (type.equals(Integer.class)) result = "INTEGER";
		else result = "UNKNOWN(" + type.getName() + ")";
		
		return result;
	}
	
	/**
	 * Returns <code>true</code> if the sourceBitmask is NO_SOURCE or only a single, defined 
	 * value source. Returns <code>false</code> if the sourceBitmask is arbitrary or 
	 * specifies multiple sources.
	 * @param sourceBitmask An integer that is interpreted as a bitmask specifying the value
	 * 					    sources.
	 * @return <code>true</code> if the candidate is a single, defined source.
	 * @see #validValueSources
	 * @see #actualValueSource
	 */
	public static boolean isSingleDefinedValueSource(int sourceBitmask) {
				
		String methodLogName = classLogName + "::isSingleDefinedValueSource()";
		logger.trace(methodLogName);

		// The test uses equality, not bit tests, so a mask holding two flags, for example 0x03,
		// returns false. NO_SOURCE counts as a single source here.
		return (sourceBitmask == NO_SOURCE || sourceBitmask == DEFAULT_VALUE || 
				sourceBitmask == APPLICATION_PROPERTY || sourceBitmask == SYSTEM_PROPERTY ||
				sourceBitmask == COMMAND_LINE || sourceBitmask == INTERNAL_CONFIGURATION);
	}
	
	/**
	 * Returns <code>true</code> if the sourceBitmask only contains defined 
	 * value sources. Returns <code>false</code> if it contains one or more 
	 * undefined values.
	 * @param sourceBitmask An integer that is interpreted as a bitmask specifying the value
	 * 					    sources.
	 * @return <code>true</code> if the candidate only contains defined sources.
	 * @see #validValueSources
	 * @see #actualValueSource
	 */
	public static boolean allValueSourcesDefined(int sourceBitmask) {
				
		String methodLogName = classLogName + "::allValueSourcesDefined()";
		logger.trace(methodLogName);

		// Any bit outside the five defined flags makes this false. For example, 0x20 & ~0x1F =
		// 0x20, which gives false, while 0x0A & ~0x1F = 0, which gives true. An empty mask (0)
		// gives true.
		return (sourceBitmask & ~ALL_SOURCES) == NO_SOURCE;
	}
	
	/**
	 * Looks up and returns a readable String representation of a value source bitmask, indicating 
	 * whether all the sources in the sourceBitmask are defined. If not, the result will indicate 
	 * that the type is unknown and provide the integer value of the (set) bits that represent
	 * undefined sources.
	 * @param sourceBitmask An integer that is interpreted as a bitmask specifying one or
	 * 						more value sources.
	 * @return A String representation of the sourceBitmask's contents, or the fact that at least
	 * 		   one of the encoded values is unknown, along with the integer value of those values.
	 */
	public static String getValueSourceString(int sourceBitmask) {
		
		String methodLogName = classLogName + "::getValueSourceString()";
		logger.trace(methodLogName);
		
		String result = "";
		
		// Only an empty mask yields NO_SOURCE. Otherwise the flag names are joined with "|" in
		// ascending bit order.
		if (sourceBitmask == NO_SOURCE) result = "NO_SOURCE";
		else {
		
			boolean useSeparator = false;
		
			if ((sourceBitmask & DEFAULT_VALUE) == DEFAULT_VALUE) {
				
				result = "DEFAULT_VALUE";
				useSeparator = true;
			}
			
			if ((sourceBitmask & APPLICATION_PROPERTY) == APPLICATION_PROPERTY) {
				
				result += (useSeparator ? "|" : "") + "APPLICATION_PROPERTY";
				useSeparator = true;
			}
			
			if ((sourceBitmask & SYSTEM_PROPERTY) == SYSTEM_PROPERTY) {
				
				result += (useSeparator ? "|" : "") + "SYSTEM_PROPERTY";
				useSeparator = true;
			}
			
			if ((sourceBitmask & COMMAND_LINE) == COMMAND_LINE) {
				
				result += (useSeparator ? "|" : "") + "COMMAND_LINE";
				useSeparator = true;
			}
			
			if ((sourceBitmask & INTERNAL_CONFIGURATION) == INTERNAL_CONFIGURATION) {
				
				result += (useSeparator ? "|" : "") + "INTERNAL_CONFIGURATION";
				useSeparator = true;
			}

			// For example, 0x21 gives "DEFAULT_VALUE|UNKNOWN(32)", and 0x1F gives all five names
			// followed by " -> ALL_SOURCES". The ALL_SOURCES suffix is added only when the mask is
			// exactly 0x1F.
			if (allValueSourcesDefined(sourceBitmask) == false) {
				
				result += (useSeparator ? "|" : "") + "UNKNOWN(" + 
				            (sourceBitmask & ~ALL_SOURCES) + ")";
			}
			else if (sourceBitmask == ALL_SOURCES) result += " -> ALL_SOURCES";
		}
				
		return result;
	}
	
	/**
	 * Returns <code>true</code> if the validValueSources include the specified valueSource,
	 * or if the valueSource is NO_SOURCE.
	 * @param valueSource The value source type (as a bit flag) which is to be checked for validity.
	 * @param validValueSources An integer that is interpreted as a bitmask specifying one or
	 * 						    more value sources that are valid for an option.
	 * @return <code>true</code> if valueSource is a valid source, as defined by the
	 *         validValueSources.
	 * @throws IllegalArgumentException If valueSource and/or validValueSources do not specify
	 * 									defined sources, or if valueSource specifies more than
	 * 									one source.
	 * @see #validValueSources
	 * @see #actualValueSource
	 */
	public static boolean isValidValueSource(int valueSource, int validValueSources)
	throws IllegalArgumentException {
		
		String methodLogName = classLogName + "::isValidValueSource()";
		logger.trace(methodLogName);

		// ORing the two masks validates both in a single test. The message cannot tell which
		// argument held the undefined bits.
		if (allValueSourcesDefined(valueSource | validValueSources) == false) {
			
			String message = methodLogName + " - valueSource [" + 
							 getValueSourceString(valueSource) +
							 "] and validValueSources [" + 
							 getValueSourceString(validValueSources) + 
							 "] must specify defined value sources."; 
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		
		if (isSingleDefinedValueSource(valueSource) == false) {
				
				String message = methodLogName + " - valueSource [" + 
								 getValueSourceString(valueSource) +
								 "] may only specify one source."; 
				logger.fatal(message);
				throw new IllegalArgumentException(message);
		}

		// NO_SOURCE is valid for every option. Any other single flag is valid only when its bit is
		// set in validValueSources.
		return (valueSource == NO_SOURCE) || ((valueSource & validValueSources) != NO_SOURCE);
	}
	
	/**
	 * Returns <code>true</code> if the oldValueSource may be overridden by the newValueSource,
	 * i.e. if the newValueSource has a priority at least as high as the oldValueSource.
	 * @param newValueSource The value source type (as a bit flag) which may be a valid 
	 * 						 replacement for the oldValueSource.
	 * @param oldValueSource The value source type (as a bit flag) which may be replaced by
	 *                       the newValueSource.
	 * @return <code>true</code> if newValueSource is a valid replacement for the oldValueSource.
	 * @throws IllegalArgumentException If newValueSource and/or oldValueSource specify undefined
	 * 									sources or more than a single source.
	 * @see #validValueSources
	 * @see #actualValueSource
	 */
	public static boolean canOverrideValueSource(int newValueSource, int oldValueSource)
	throws IllegalArgumentException {
	
		String methodLogName = classLogName + "::canOverrideValueSource()";
		logger.trace(methodLogName);
		
		// Undefined bits are reported before the single-source check, so a mask such as 0x20 fails
		// here rather than below.
		if (allValueSourcesDefined(newValueSource | oldValueSource) == false) {
			
			String message = methodLogName + 
							 " - newValueSource [" + getValueSourceString(newValueSource) + 
							 "] and oldValueSource [" + getValueSourceString(oldValueSource) + 
							 "] must specify defined value sources."; 
			logger.fatal(message);
			throw new IllegalArgumentException(message);
		}
		
		// A multi-flag mask is defined but not single, so it falls through to the exception after
		// this block.
		if (isSingleDefinedValueSource(newValueSource) && 
				isSingleDefinedValueSource(oldValueSource)) {
		
			// Priority follows the numeric flag value: NO_SOURCE (0) < DEFAULT_VALUE (1) <
			// APPLICATION_PROPERTY (2) < SYSTEM_PROPERTY (4) < COMMAND_LINE (8) <
			// INTERNAL_CONFIGURATION (16). For example, a command line value (8) may replace a
			// system property value (4), but not the reverse. Because the test is >=, a source may
			// replace its own earlier value. Changing any flag value changes this ordering.
			return (newValueSource >= oldValueSource);
		}
		
		String message = methodLogName + 
						 " - newValueSource [" + getValueSourceString(newValueSource) + 
						 "] and oldValueSource [" + getValueSourceString(oldValueSource) + 
						 "] may only specify one source each."; 
		logger.fatal(message);
		throw new IllegalArgumentException(message);
	}
}
