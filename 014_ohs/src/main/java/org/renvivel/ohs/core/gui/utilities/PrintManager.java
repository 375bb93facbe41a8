/*
 * Puts the document into a new JEditorPane, set to HTML and never displayed, and prints that pane.
 * A PrinterException is shown in an error dialog instead of reaching the caller.
 */
package org.renvivel.ohs.core.gui.utilities;

import java.awt.print.PrinterException;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.text.html.HTMLDocument;

/**
 * Prints documents shown by the HTML display widgets, asking for the printer first.
 */
public class PrintManager {

    public void printHTML(HTMLDocument document) {
        JEditorPane pane = new JEditorPane();
        pane.setContentType("text/html");
        pane.setDocument(document);
        try {
            pane.print();
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(null, "Printing failed: " + e.getMessage(), "Print",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
