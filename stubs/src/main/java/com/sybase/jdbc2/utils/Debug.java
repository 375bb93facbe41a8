/*
 * Stand-in for the Sybase jConnect debug switch (com.sybase.jdbc2.utils.Debug), which no registry
 * serves. Written from its callers: the TDS test server turns tracing on for a list of classes
 * (-D option) and the test-server stand-in prints its trace lines through it.
 */
package com.sybase.jdbc2.utils;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class Debug
{
    private static boolean _on = false;
    private static final Set _classes = new HashSet();
    private static PrintStream _out = System.out;

    /**
     * Turns tracing on or off. classes is a list of class names (short or full) separated by
     * commas, colons or blanks; "all" or null traces every class.
     */
    public static synchronized void debug(boolean on, String classes, PrintStream out) throws IOException
    {
        if (out == null)
        {
            throw new IOException("no stream to write the debug output to");
        }
        _on = on;
        _out = out;
        _classes.clear();
        if (classes != null)
        {
            StringTokenizer st = new StringTokenizer(classes, ",: ");
            while (st.hasMoreTokens())
            {
                _classes.add(st.nextToken());
            }
        }
    }

    /** Prints msg when tracing is on for the class of source. */
    public static synchronized void println(Object source, String msg)
    {
        if (!_on)
        {
            return;
        }
        Class c = (source instanceof Class) ? (Class) source : source.getClass();
        String name = c.getName();
        String shortName = name.substring(name.lastIndexOf('.') + 1);
        if (_classes.isEmpty() || _classes.contains("all") || _classes.contains(name)
            || _classes.contains(shortName))
        {
            _out.println(shortName + ": " + msg);
        }
    }
}
