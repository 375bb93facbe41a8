/*
 * Builds a script as text: the buffer starts with the syntax's header, and each comment or command
 * is rendered by the syntax and appended in call order.
 */
package org.renvivel.cpl;

import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * A script of the commands of the requests executed, in one script syntax.
 */
public class CommandSequence
{
    private final ScriptSyntax syntax_;
    private final StringBuffer buffer_;

    /**
     * @param syntax the script language
     */
    public CommandSequence( ScriptSyntax syntax )
    {
        syntax_ = syntax;
        // The header is written once, here, so it always comes before the first command.
        buffer_ = new StringBuffer( syntax.getHeader() );
    }

    /**
     * @return the script so far
     */
    public StringBuffer getBuffer()
    {
        // This is the live buffer, not a copy: changing it changes the script that later commands
        // append to.
        return buffer_;
    }

    /**
     * @param text a remark to add as a comment
     */
    public void addComment( String text )
    {
        buffer_.append( syntax_.comment( text ) );
    }

    /**
     * @param words a command and its arguments to add
     */
    public void addCommand( List<String> words )
    {
        buffer_.append( syntax_.command( words ) );
    }

    /**
     * @return the filter of the files a script of this syntax is saved in
     */
    public FileFilter getFileFilter()
    {
        return syntax_.getFileFilter();
    }
}
