/*
 * Asks, in a confirm dialog, which parts of a request to save or load, using five check boxes
 * placed under some lines of text. The boxes are fields that live as long as the selector. After
 * showDialog returns, the caller reads their states, and a later showing starts from the choices
 * last made.
 */
package org.renvivel.cpl.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/**
 * A dialog choosing which items of a request are saved or loaded; all are chosen at first.
 */
public class RequestItemSelector {

    /**
     * Package-visible so code of the same package can read the choices after the dialog closes.
     */
    final JCheckBox parametersBox_ = new JCheckBox( "Parameters", true );
    final JCheckBox calibFramesBox_ = new JCheckBox( "Calibration frames", true );
    final JCheckBox rawFramesBox_ = new JCheckBox( "Raw frames", true );
    final JCheckBox productRootBox_ = new JCheckBox( "Product root directory", true );
    final JCheckBox namingSchemeBox_ = new JCheckBox( "Naming scheme", true );

    /**
     * Shows the dialog.
     *
     * @param  parent  parent component
     * @param  title  dialog title
     * @param  lines  lines of text above the check boxes
     * @return  JOptionPane.OK_OPTION if the user accepted, else another JOptionPane answer
     */
    public int showDialog( Component parent, String title, String[] lines ) {
        Box boxes = new Box( javax.swing.BoxLayout.Y_AXIS );
        boxes.add( parametersBox_ );
        boxes.add( calibFramesBox_ );
        boxes.add( rawFramesBox_ );
        boxes.add( productRootBox_ );
        boxes.add( namingSchemeBox_ );
        List message = new ArrayList();
        for ( int i = 0; i < lines.length; i++ ) {
            message.add( lines[ i ] );
        }
        message.add( boxes );
        // JOptionPane shows each element of the message array in turn, strings as lines of text
        // and the box of check boxes as itself. The result is the option chosen, or CLOSED_OPTION
        // when the dialog is closed without one.
        return JOptionPane.showConfirmDialog( parent, message.toArray(), title,
                                              JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.QUESTION_MESSAGE );
    }
}
