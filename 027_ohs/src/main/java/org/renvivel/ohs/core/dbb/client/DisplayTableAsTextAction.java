/*
 * Action that shows a DbbView's table as plain text in a new 600x400 text window, preceded by an
 * optional heading and a row count line. One constructor takes the frame directly. The other takes
 * a component, and its top-level window is looked up on the first trigger and kept for later ones.
 * The frame shows a wait cursor while the text is built, and the old cursor is restored
 * afterwards.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;

/**
 Displays the data in the view in a text box. All of the text is loaded at this point

 */

public class DisplayTableAsTextAction extends ActionSuperclass {



    private DbbView view_;

    private String heading_ ;

    private String title_ ;

    private JFrame parentFrame_ ;


    private JComponent comp_ ;


    public DisplayTableAsTextAction( DbbView view, String title, String heading, JFrame frame) {

        super( view, title ) ;

        view_ = view;

	title_ = title ;

	heading_ = heading ;

	parentFrame_ = frame ;

    }

    public DisplayTableAsTextAction( DbbView view, String title, String heading, JComponent comp) {

        super( comp, title ) ;

        view_ = view;

	title_ = title ;

	heading_ = heading ;

	comp_ = comp ;
    }



    public void actionPerformedImpl(ActionEvent ev) {

        // This lookup only happens after the component constructor, because that constructor
        // leaves parentFrame_ unset. The cast requires the component to sit inside a JFrame.
        if (parentFrame_ == null ) {
	    parentFrame_ = (JFrame)comp_.getTopLevelAncestor() ;
	}

	Cursor currentCursor = parentFrame_.getCursor() ;

        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) ;

        showText() ;

        // Return the parent frame to its original state

        parentFrame_.setCursor( currentCursor ) ;

    }



    private void showText() {

        StringBuffer text = new StringBuffer() ;

	// A null or empty heading adds no line, so the text then begins with the row count line.
	if (heading_ != null && heading_.length() > 0) {
	    text.append("\n" + heading_) ;
	}

        text.append("\nNumber of Rows: " + view_.getRows() + "\n\n" ) ;

        text.append(view_.printTable()) ;

        TextDisplayWidget display = new TextDisplayWidget( title_, true, false, true) ;

        display.setCurrentPathAsLast() ;

        display.setTextArea(text.toString()) ;

        display.setSize(new Dimension(600,400)) ;

        display.setVisible(true) ;

    }



}
