package org.renvivel.cpl.gui;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * A TextArea-like component which can display styled text messages.
 * A few library-specific convenience methods are available.
 */
public class LogArea extends JTextPane {

    private StyledDocument doc_;
    public static final String MESSAGE_STYLE = "message";
    public static final String ERROR_STYLE = "error";
    public static final String COMMAND_STYLE = "command";
    public static final String CONTROL_STYLE = "control";

    public LogArea() {
        doc_ = getStyledDocument();
        // Read-only for the user; text enters only through the append methods.
        setEditable( false );
        Style defaultStyle = 
            StyleContext.getDefaultStyleContext().getStyle( StyleContext
                .DEFAULT_STYLE );
        // Each style inherits the default style and changes only the foreground colour; control
        // messages use a dark red.
        makeStyle( CONTROL_STYLE, defaultStyle, new Color( 139, 35, 35 ) );
        makeStyle( MESSAGE_STYLE, defaultStyle, Color.black );
        makeStyle( ERROR_STYLE, defaultStyle, Color.red );
        makeStyle( COMMAND_STYLE, defaultStyle, Color.blue );
    }

    private void makeStyle( final String name, final Style origStyle,
                            final Color col ) {
        // Registered under name, which is how append finds the style later.
        Style sty = addStyle( name, origStyle );
        StyleConstants.setForeground( sty, col );
    }

    /**
     * Clears all the text from this area.
     */
    public void clear() {
        try {
            // Offsets 0 to getLength always form a valid range, so BadLocationException is treated
            // as impossible.
            doc_.remove( 0, doc_.getLength() );
        }
        catch ( BadLocationException e ) {
            throw new AssertionError( e );
        }
    }

    /**
     * Appends a message to this area using a given style.
     *
     * @param  msg  message text
     * @param  styleName   as required by {@link #getStyle}
     */
    public void append( final String msg, final String styleName ) {
        try {
            // Inserting at getLength appends. styleName should be one of the four style constants
            // registered in the constructor.
            doc_.insertString( doc_.getLength(), msg, getStyle( styleName ) );
        }
        catch ( BadLocationException e ) {
            throw new AssertionError( e );
        }
    }

    /**
     * Appends a message to this area using the default log style.
     *
     * @param  msg  message text
     */
    public void appendMessage( final String msg ) {
        append( msg, MESSAGE_STYLE );
    }

    /**
     * Appends a message to this area using the default error style.
     *
     * @param  msg  message text
     */
    public void appendError( final String msg ) {
        append( msg, ERROR_STYLE );
    }

    /**
     * Appends a message to this area using the default command style.
     *
     * @param  msg  message text
     */
    public void appendCommand( final String msg ) {
        append( msg, COMMAND_STYLE );
    }

    /**
     * Appends a message to this area using the default control style.
     *
     * @param  msg  message text
     */
    public void appendControl( final String msg ) {
        append( msg, CONTROL_STYLE );
    }

    /**
     * Always returns false so that wide logged messages do not
     * cause words to be cut by the viewport bounds.
     */
    public boolean getScrollableTracksViewportWidth() {
        // Lets the pane grow wider than the viewport, so long lines scroll horizontally.
        return false;
    }
}
