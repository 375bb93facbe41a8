/*
 * Turns a click on a non-editable table cell that holds a button into a press of that button, so
 * buttons painted by a renderer respond to clicks.
 */
package org.renvivel.cpl.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JTable;

/**
 * Passes a click on a table cell whose value is a button, and which is not edited (an edited
 * cell's button gets the click itself), on to the button.
 */
public class TableComponentMouseListener extends MouseAdapter {

    public void mouseClicked( MouseEvent evt ) {
        if ( !( evt.getSource() instanceof JTable ) ) {
            return;
        }
        JTable table = (JTable) evt.getSource();
        int row = table.rowAtPoint( evt.getPoint() );
        int col = table.columnAtPoint( evt.getPoint() );
        // rowAtPoint and columnAtPoint give -1 outside the cells. Editable cells are left to the
        // cell editor, which puts the real button under the mouse.
        if ( row < 0 || col < 0 || table.isCellEditable( row, col ) ) {
            return;
        }
        Object value = table.getValueAt( row, col );
        if ( value instanceof AbstractButton ) {
            ( (AbstractButton) value ).doClick();
        }
    }
}
