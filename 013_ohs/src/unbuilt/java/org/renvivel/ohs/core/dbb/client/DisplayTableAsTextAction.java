/*
 * Shows the rows of a DbbView as plain text in a separate window while the parent frame displays a
 * wait cursor. The text is built from an optional heading, the row count from getRows() and the
 * table printed by printTable(), in that order. It is then handed to a TextDisplayWidget sized 600
 * by 400.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;

public class DisplayTableAsTextAction extends ActionSuperclass {

    private DbbView view_;
    private String heading_;
    private String title_;
    private JFrame parentFrame_;

    public DisplayTableAsTextAction(final DbbView view,
                                    final String title,
                                    final String heading,
                                    final JFrame frame ) {
        // The view, not the frame, goes to the superclass; in this class the frame is used only to
        // switch its cursor.
        super(view, title);
        this.view_ = view;
        this.title_ = title;
        this.heading_ = heading;
        parentFrame_ = frame;
    }

    public void actionPerformedImpl(final ActionEvent ev) {

        // The previous cursor is kept so it can be put back once the text window has been built.
        Cursor currentCursor = parentFrame_.getCursor();
        parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        showText();

        parentFrame_.setCursor(currentCursor);

    }

    private void showText() {

        StringBuffer text = new StringBuffer();
        // A null or empty heading adds no line, so the text then begins with the row count.
        if (this.heading_ != null && heading_.length() > 0)
            text.append( "\n" + heading_);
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
