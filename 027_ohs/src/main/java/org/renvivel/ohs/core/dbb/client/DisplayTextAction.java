/*
 * Action that shows a DbbView's table as plain text in a new 600x400 text window, headed by the
 * application name and the row count, with a wait cursor on the parent frame meanwhile.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;

/**
 Displays the data in the view in a text box. All of the text is loaded at this point

 */

public class DisplayTextAction extends ActionSuperclass {

    private JFrame parentFrame_ ;

    private DbbView view_;

    private String appName_ ;

    private String title_ ;

    public DisplayTextAction( JFrame parentFrame, DbbView view, String appName, String title ) {

        super( parentFrame, title ) ;

	parentFrame_ = parentFrame ;

	view_ = view;

	appName_ = appName ;

	title_ = title ;

    }


    public void actionPerformedImpl(ActionEvent ev) {

	Cursor currentCursor = parentFrame_.getCursor() ;

        // The wait cursor covers both building the text and opening the window. The saved cursor
        // is put back once showText returns.
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) ;

        showText() ;

        // Return the parent frame to its original state

        parentFrame_.setCursor( currentCursor ) ;

    }



    private void showText() {

        StringBuffer text = new StringBuffer() ;

        // Unlike the optional heading in the table variant, appName_ is always appended, so a null
        // name prints as the word null.
        text.append("\n" + appName_) ;

        text.append("\nNumber of Rows: " + view_.getRows() + "\n\n" ) ;

        text.append(view_.printTable()) ;

        TextDisplayWidget display = new TextDisplayWidget( title_, true, false, true) ;

        display.setCurrentPathAsLast() ;

        display.setTextArea(text.toString()) ;

        display.setSize(new Dimension(600,400)) ;

        display.setVisible(true) ;

    }



}
