/*
 * Writes each command as a Perl system() call with its words in a list of single-quoted strings.
 * With two or more words, Perl runs the program directly rather than through a shell.
 */
package org.renvivel.cpl;

import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.renvivel.cpl.gui.ExtensionFileFilter;

/**
 * Perl script syntax: each command a system() call of single-quoted words.
 */
public class PerlSyntax implements ScriptSyntax
{
    public String getHeader()
    {
        return "#!/usr/bin/perl\n";
    }

    public String comment( String text )
    {
        return "# " + text.replace( "\n", "\n# " ) + "\n";
    }

    public String command( List<String> words )
    {
        StringBuilder sb = new StringBuilder( "system(" );
        for ( int i = 0; i < words.size(); i++ ) {
            // Backslashes are doubled before quotes are escaped; in the other order, the backslash
            // added before a quote would itself be doubled. Example: it's gives 'it\'s' and a\b
            // gives 'a\\b'; an empty word list gives system();.
            sb.append( i == 0 ? "" : ", " ).append( "'" )
              .append( words.get( i ).replace( "\\", "\\\\" ).replace( "'", "\\'" ) ).append( "'" );
        }
        return sb.append( ");\n" ).toString();
    }

    public FileFilter getFileFilter()
    {
        return new ExtensionFileFilter( ".pl", "Perl scripts" );
    }
}
