package org.renvivel.util.misc;

import org.apache.log4j.Logger;

/**
 *  <P>
 *  A string wrapped to a given line width, with an optional left margin.
 */
public final class WrappedString
{
	/*
	 * Class data.
	 */

	/**
	 * The logger for this class.
	 */
	static final Logger logger = Logger.getLogger(WrappedString.class);

	/**
	 * The name of this class.
	 */
	private static final String classLogName = "WrappedString";

	/**
	 * Default line width.
	 */
	public static final int STANDARD_OUTPUT_LINE_WIDTH = 78;

	/**
	 * Default tab length in spaces.
	 */
	public static final int ISO_TAB_LENGTH = 8;

	/**
	 * Default characters at which a line may be broken.
	 */
	public static final String WHITESPACE = " \n\r\t\f";


	/*
	 * Instance data.
	 */
	
	/**
	 * The wrapped text.
	 */
	private final String wrappedString;

	/*
	 * Constructor(s) and finalize method.
	 */

    /**
     * Constructor.
     *
     * <P>
     *
     * @param sourceString not null!
     */
    public WrappedString(
    	final String sourceString)
    	throws NullPointerException
	{
		final String methodLogName = classLogName + "::" + classLogName + "(String)";
		logger.trace(methodLogName);

		wrappedString = wrapText("", sourceString,
				STANDARD_OUTPUT_LINE_WIDTH, ISO_TAB_LENGTH, WHITESPACE);
	}

    /**
     * Constructor.
     *
     * <P>
     *
     * @param leftMarginString not null!
     * @param sourceString not null!
     */
    public WrappedString(
    	final String leftMarginString,
    	final String sourceString)
    	throws IllegalArgumentException, NullPointerException
	{
		final String methodLogName = classLogName + "::" + classLogName + "(String, String)";
		logger.trace(methodLogName);

		wrappedString = wrapText(leftMarginString, sourceString,
				STANDARD_OUTPUT_LINE_WIDTH, ISO_TAB_LENGTH, WHITESPACE);
	}

    /**
     * Constructor.
     *
     * <P>
     *
     * @param leftMarginString
     * @param sourceString
     * @param lineWidth
     * @param tabLength
     * @param whitespace
     * @throws IllegalArgumentException Thrown if lineWidth is not greater than the
     * length of leftMarginString or tabLength is negative.
     * @throws NullPointerException Thrown if leftMarginString, sourceString or
     * whitespace is null.
     */
    public WrappedString(
    	final String leftMarginString,
    	final String sourceString,
    	final int lineWidth,
    	final int tabLength,
    	final String whitespace)
    	throws IllegalArgumentException, NullPointerException
    {
        final String methodLogName = classLogName + "::" +
            classLogName + "(String, String, int, int, String)";
        logger.trace(methodLogName);

        wrappedString = wrapText(leftMarginString, sourceString, lineWidth, tabLength, whitespace);
	}

	/*
	 * Instance methods.
	 */

    /**
     * Overrides <CODE>Object.toString()</CODE>.
     *
     * <P>
     *
     * @return the wrapped string.
     *
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        final String methodLogName = classLogName + "::" + "toString()";
        logger.trace(methodLogName);

        return wrappedString;
    }

	/*
	 * Direct access methods.
	 */

    /**
     * Wraps the source string to the line width, starting every line with the
     * left margin string.
     *
     * <P>
     *
     * This is rather primitive because it simply breaks at the last whitespace seen
     * once the line gets too long rather than worrying about where abouts it is.
     *
     * @param leftMarginString
     * @param sourceString
     * @param lineWidth
     * @param tabLength
     * @param whitespace
     * @throws IllegalArgumentException Thrown if lineWidth is not greater than the
     * length of leftMarginString or tabLength is negative.
     * @throws NullPointerException Thrown if leftMarginString, sourceString or
     * whitespace is null.
     */
    private static String wrapText(
		final String leftMarginString,
		String sourceString,
		int lineWidth,
        final int tabLength,
		final String whitespace)
		throws IllegalArgumentException, NullPointerException
	{
        // Local data.
        final String methodLogName = classLogName + "::" + "wrapText()";
		logger.trace(methodLogName);

        // Sanity check arguments.
        if(leftMarginString == null || sourceString == null || whitespace == null)
        {
            final String message = methodLogName +
                " - leftMarginString [" + leftMarginString + "], sourceString[" + sourceString +
                "] and whitespace [" + whitespace + "] must not be null.";
            logger.fatal(message);
            throw new NullPointerException(message);
        }
        if(lineWidth <= leftMarginString.length())
        {
            final String message = methodLogName +
                " - lineWidth [" + lineWidth + "] must be longer than " +
                "leftMarginString [" + leftMarginString.length() + "].";
            logger.fatal(message);
            throw new IllegalArgumentException(message);
        }
        if(tabLength < 0)
        {
            final String message = methodLogName +
                " - tabLength [" + tabLength + "] must not be negative.";
            logger.fatal(message);
            throw new IllegalArgumentException(message);
        }
        logger.debug(methodLogName + " - wrapping text to width [" + lineWidth + "].");

        // The left margin count.
        lineWidth = lineWidth - leftMarginString.length();

        // Allocate initial capacity.
        /*
         * Currently setting the capacity to the original string length with spaces
         * added on new lines.
         */
        final int sourceStringLength = sourceString.length();
        // Capacity estimate: source length plus one margin and newline per expected line, e.g. 200
        // characters at width 74 gives 200 + 2 * (margin + 1).
        final StringBuilder wrappedText  = new StringBuilder(sourceStringLength +
            (sourceStringLength / lineWidth) * (leftMarginString.length() + 1));

        // Initialize.
        // Length is zero because zero characters have been parsed so far.
        wrappedText.append(leftMarginString);
        int lineStart = 0, lineLength = 0;
        int previousBreak = 0;
        // A newline in the source always ends the line here, whatever its length.
        boolean forceNewLine = false;
                    
        // Main loop: scan source string one character at-a-time.
        for(int parseIndex = 0; parseIndex < sourceStringLength; parseIndex++)
        {                 
            // If this is a whitespace character then we can break the line.
            if(whitespace.indexOf(sourceString.charAt(parseIndex)) > -1) previousBreak = parseIndex;

            // Adjust line length using either length of tab in spaces or one.
            if(sourceString.charAt(parseIndex) == '\t') lineLength = lineLength + tabLength;
            else if (sourceString.charAt(parseIndex) == '\n') forceNewLine = true;
            else ++lineLength;

            // Check  whether we need to wrap the line.
            if(forceNewLine || (lineLength > lineWidth && previousBreak != lineStart))
            {
                // Append everything up to the last whitespace.
                wrappedText.append(sourceString.substring(lineStart, previousBreak));
                wrappedText.append('\n');
                wrappedText.append(leftMarginString);
                // The break character itself is dropped; the carried length counts the characters
                // already scanned after it.
                lineLength = parseIndex - previousBreak;
                // The new line starts just after the break character, so a space or newline at the
                // break is not copied.
                previousBreak++;
                lineStart = previousBreak;
                forceNewLine = false;
            }
        }

        // Tidy-up by appending the remaining text substring.
        wrappedText.append(sourceString.substring(lineStart));
        return wrappedText.toString();
	}

}
