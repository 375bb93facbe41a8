/*
 * The String constructor compiles the pattern once. stringToValue tests each text against it and
 * passes only matching text on to DefaultFormatter for conversion.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * A formatter for text fields whose text must match a regular expression:
 * text that does not match the whole pattern is refused.
 */
public class RegexFormatter extends DefaultFormatter {

    private static final long serialVersionUID = 1L;

    private Pattern pattern;

    public RegexFormatter(String pattern) {
        this(Pattern.compile(pattern));
    }

    public RegexFormatter(Pattern pattern) {
        super();
        this.pattern = pattern;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public Object stringToValue(String text) throws ParseException {
        Matcher matcher = pattern.matcher(text);
        // matches needs the whole text to fit, so with the pattern \d+ the text 12a fails even
        // though its start matches.
        if (!matcher.matches()) {
            throw new ParseException("\"" + text + "\" does not match " + pattern.pattern(), 0);
        }
        return super.stringToValue(text);
    }
}
