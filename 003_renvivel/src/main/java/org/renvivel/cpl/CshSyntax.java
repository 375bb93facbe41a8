/*
 * Changes the Bourne quoting for csh, whose history expansion acts on '!' even inside single
 * quotes.
 */
package org.renvivel.cpl;

import javax.swing.filechooser.FileFilter;

import org.renvivel.cpl.gui.ExtensionFileFilter;

/**
 * C shell script syntax: as the Bourne shell's, with '!' (history) escaped too.
 */
public class CshSyntax extends BourneSyntax
{
    public String getHeader()
    {
        return "#!/bin/csh -f\n";
    }

    protected String quote( String word )
    {
        // Escapes after the Bourne quoting: a!b gives 'a\!b'. The '\'' sequence that quoting adds
        // holds no '!', so the order of the two steps is safe.
        return super.quote( word ).replace( "!", "\\!" );
    }

    public FileFilter getFileFilter()
    {
        return new ExtensionFileFilter( ".csh", "C shell scripts" );
    }
}
