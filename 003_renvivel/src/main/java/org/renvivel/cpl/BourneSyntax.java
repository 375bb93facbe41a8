/*
 * Writes commands as Bourne shell text. Every word is wrapped in single quotes, so the shell
 * expands nothing in it, and a quote inside a word closes the quotes, adds an escaped quote and
 * reopens them. CshSyntax builds on this by overriding quote.
 */
package org.renvivel.cpl;

import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.renvivel.cpl.gui.ExtensionFileFilter;

/**
 * Bourne shell script syntax: words in single quotes.
 */
public class BourneSyntax implements ScriptSyntax
{
    public String getHeader()
    {
        return "#!/bin/sh\n";
    }

    public String comment( String text )
    {
        // Every line of a multi-line text gets its own "# " prefix, so no line of the remark
        // escapes into the script.
        return "# " + text.replace( "\n", "\n# " ) + "\n";
    }

    public String command( List<String> words )
    {
        StringBuilder sb = new StringBuilder();
        for ( String w : words ) {
            // Separates words with single spaces and puts none before the first; an empty list
            // gives just a newline.
            sb.append( sb.length() == 0 ? "" : " " ).append( quote( w ) );
        }
        return sb.append( "\n" ).toString();
    }

    /**
     * @param word a word
     * @return it in single quotes, a single quote in it written as '\''
     */
    protected String quote( String word )
    {
        // Example: it's becomes 'it'\''s', which the shell reads back as it's.
        return "'" + word.replace( "'", "'\\''" ) + "'";
    }

    public FileFilter getFileFilter()
    {
        return new ExtensionFileFilter( ".sh", "Bourne shell scripts" );
    }
}
