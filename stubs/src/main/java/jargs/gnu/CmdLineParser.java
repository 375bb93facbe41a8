/*
 * Stand-in for the JArgs command line parser (jargs.gnu.CmdLineParser), which
 * no package registry here serves; written from its callers. Parses GNU-style
 * options: "-c value", "--name value", "--name=value", boolean flags without a
 * value, and "--" to end the options. Other arguments are kept, in order, as
 * the remaining arguments.
 */
package jargs.gnu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A command line parser.
 */
public class CmdLineParser
{
    /** An option the parser knows. */
    public abstract static class Option
    {
        private final char shortForm;

        private final String longForm;

        protected Option(final char shortForm, final String longForm)
        {
            this.shortForm = shortForm;
            this.longForm = longForm;
        }

        /** @return the short form (0 if none). */
        public char shortForm()
        {
            return shortForm;
        }

        /** @return the long form (null or empty if none). */
        public String longForm()
        {
            return longForm;
        }

        /** @return true if the option takes a value. */
        public boolean wantsValue()
        {
            return true;
        }

        /**
         * Converts the text given for the option into its value.
         * @throws IllegalOptionValueException if the text is no value of the option
         */
        protected abstract Object parseValue(String text) throws IllegalOptionValueException;

        @Override
        public String toString()
        {
            return longForm != null && longForm.length() > 0 ? "--" + longForm : "-" + shortForm;
        }
    }

    /** Thrown when an argument names no known option. */
    public static class UnknownOptionException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public UnknownOptionException(final String optionName)
        {
            super("Unknown option '" + optionName + "'");
        }
    }

    /** Thrown when an option is given a value it cannot take. */
    public static class IllegalOptionValueException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public IllegalOptionValueException(final Option option, final String value)
        {
            super("Illegal value '" + value + "' for option " + option);
        }
    }

    private final List<Option> options = new ArrayList<Option>();

    private final Map<Option, Object> values = new HashMap<Option, Object>();

    private String[] remainingArgs = new String[0];

    /** Adds an option taking a string. */
    public final Option addStringOption(final char shortForm, final String longForm)
    {
        return add(new Option(shortForm, longForm) {
            protected Object parseValue(final String text)
            {
                return text;
            }
        });
    }

    /** Adds an option taking an integer. */
    public final Option addIntegerOption(final char shortForm, final String longForm)
    {
        return add(new Option(shortForm, longForm) {
            protected Object parseValue(final String text) throws IllegalOptionValueException
            {
                try {
                    return Integer.valueOf(text.trim());
                } catch (NumberFormatException e) {
                    throw new IllegalOptionValueException(this, text);
                }
            }
        });
    }

    /** Adds an option taking no value: its value is true when it is given. */
    public final Option addBooleanOption(final char shortForm, final String longForm)
    {
        return add(new Option(shortForm, longForm) {
            public boolean wantsValue()
            {
                return false;
            }

            protected Object parseValue(final String text)
            {
                return Boolean.TRUE;
            }
        });
    }

    private Option add(final Option option)
    {
        options.add(option);
        return option;
    }

    /**
     * Parses the arguments; a later value of an option replaces an earlier one.
     *
     * @throws UnknownOptionException if an argument names no known option
     * @throws IllegalOptionValueException if an option's value is missing or wrong
     */
    public final void parse(final String[] argv)
        throws IllegalOptionValueException, UnknownOptionException
    {
        values.clear();
        final List<String> remaining = new ArrayList<String>();
        int i = 0;
        while (i < argv.length) {
            final String arg = argv[i++];
            if (arg.equals("--")) {
                while (i < argv.length) {
                    remaining.add(argv[i++]);
                }
            } else if (arg.startsWith("--")) {
                final int eq = arg.indexOf('=');
                final String name = eq < 0 ? arg.substring(2) : arg.substring(2, eq);
                final Option option = findLong(name);
                if (option == null) {
                    throw new UnknownOptionException(arg);
                }
                String text = eq < 0 ? null : arg.substring(eq + 1);
                if (option.wantsValue() && text == null) {
                    if (i >= argv.length) {
                        throw new IllegalOptionValueException(option, "");
                    }
                    text = argv[i++];
                }
                values.put(option, option.parseValue(text));
            } else if (arg.startsWith("-") && arg.length() > 1) {
                final Option option = findShort(arg.charAt(1));
                if (option == null) {
                    throw new UnknownOptionException(arg);
                }
                // Text after the option letter becomes that option's value, and for a flag it
                // throws UnknownOptionException. JArgs reads "-abc" differently: it treats it as
                // the short boolean flags a, b and c, and throws its NotFlagException when one of
                // them takes a value.
                String text = arg.length() > 2 ? arg.substring(2) : null;
                if (option.wantsValue() && text == null) {
                    if (i >= argv.length) {
                        throw new IllegalOptionValueException(option, "");
                    }
                    text = argv[i++];
                } else if (!option.wantsValue() && text != null) {
                    throw new UnknownOptionException(arg);
                }
                values.put(option, option.parseValue(text));
            } else {
                remaining.add(arg);
            }
        }
        remainingArgs = remaining.toArray(new String[remaining.size()]);
    }

    private Option findLong(final String name)
    {
        for (Option option : options) {
            if (option.longForm() != null && option.longForm().length() > 0
                && option.longForm().equals(name)) {
                return option;
            }
        }
        return null;
    }

    private Option findShort(final char c)
    {
        for (Option option : options) {
            if (option.shortForm() != 0 && option.shortForm() == c) {
                return option;
            }
        }
        return null;
    }

    /** @return the value of the option given on the command line, or null if it was not given. */
    public final Object getOptionValue(final Option option)
    {
        // This stub keeps only the last value given for an option and returns it on every call.
        // JArgs keeps every value given: each call returns and removes the oldest value still
        // held, and gives null once none are left.
        return values.get(option);
    }

    /** @return the arguments that are no options, in order. */
    public final String[] getRemainingArgs()
    {
        return remainingArgs.clone();
    }
}
