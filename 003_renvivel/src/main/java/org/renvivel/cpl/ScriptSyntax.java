package org.renvivel.cpl;

import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * The syntax of a script language the commands of the executed requests are written in.
 */
public interface ScriptSyntax
{
    /**
     * @return the first lines of a script
     */
    String getHeader();

    /**
     * @param text a remark
     * @return it as a comment line
     */
    String comment( String text );

    /**
     * @param words a command and its arguments
     * @return the line running it, each word quoted as the language needs
     */
    String command( List<String> words );

    /**
     * @return the filter of the script files of the language
     */
    FileFilter getFileFilter();
}
