/*
 * Shows the rows of a DbbView as text in a new 600 by 400 TextDisplayWidget, under the wait cursor
 * of the parent frame. The text always starts with the application name, followed by the row count
 * and the printed table.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;

public class DisplayTextAction extends ActionSuperclass {

    private JFrame parentFrame_;
    private DbbView view_;
    private String appName_;
    private String title_;

    public DisplayTextAction(final JFrame parentFrame, 
                            final DbbView view,
                            final String appName,
                            final String title) {
        super(parentFrame, title);
        parentFrame_ = parentFrame;
        view_ = view;
        appName_ = appName;
        title_ = title;
    }

    public void actionPerformedImpl(final ActionEvent ev) {
        
        // The current cursor is saved first so it can be restored after showText returns.
        Cursor currentCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        showText();
                    
        parentFrame_.setCursor(currentCursor);
    }
    
    private void showText() {
        
        StringBuffer text = new StringBuffer();
        // String concatenation turns a null appName_ into the text "null".
        text.append( "\n" + appName_);
        text.append("\nNumber of Rows: " + view_.getRows() + "\n\n" );
        text.append( view_.printTable() );
        
        TextDisplayWidget display = new TextDisplayWidget(title_, true, 
                                        false, true);
        display.setCurrentPathAsLast();
        display.setTextArea(text.toString());
        display.setSize(new Dimension(600, 400));
        display.setVisible(true);

    }

}
