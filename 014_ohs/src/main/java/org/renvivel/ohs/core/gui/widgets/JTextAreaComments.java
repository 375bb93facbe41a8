/*
 * Read-only, word-wrapping text area in 11-point Arial for showing comment text.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Font;

import javax.swing.JTextArea;

public class JTextAreaComments extends JTextArea{
  
    private static final long serialVersionUID = 1L;

    private Font arial = new Font("arial",Font.PLAIN, 11);

    public JTextAreaComments(int rows,int columns){
        super(rows,columns);
        
        setFont(arial);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
        setEnabled(false);
    }

    public void setText(String text){
        super.setText(text);
        // Moves the caret to the start so that a scrolled view shows the text from its first line.
        setCaretPosition(0);
    }

}
