package org.renvivel.ohs.core.gui.widgets;

import javax.swing.JTextArea;

/**
 * A JTextArea that wraps lines at word boundaries and shows new text from its start
 */
public class JTextAreaLeftAlignWrap  extends JTextArea {

    public JTextAreaLeftAlignWrap( int rows, int columns  ){
        super( rows, columns );
        setLineWrap(true);
        setWrapStyleWord(true);
    }

    public void setText( String s ){
        super.setText( s );
        // With the caret at the start, a surrounding scroll pane shows the text's beginning, not
        // its end.
        this.setCaretPosition(0);
    }


}
