/*
 * Builds the cell renderers and editors the tables use: a combo box editor for fixed choices, a
 * text editor and renderer that keep the end of long strings in view, and a renderer and editor
 * pair for cells whose value is itself a component. Each static factory returns a fresh object on
 * every call, and the class cannot be instantiated.
 */
package org.renvivel.cpl.gui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The cell renderers and editors of the frame and parameter tables.
 */
class Renderers {

    private Renderers() {
    }

    /**
     * @param  options  the values to choose from
     * @return  editor choosing a value from a drop-down list
     */
    static TableCellEditor getOptionEditor( Object[] options ) {
        return new DefaultCellEditor( new JComboBox( options ) );
    }

    /**
     * @return  editor of a string whose end stays in view
     */
    static TableCellEditor getTrailingStringEditor() {
        final JTextField field = new JTextField();
        return new DefaultCellEditor( field ) {
            public Component getTableCellEditorComponent( JTable table,
                                                          Object value,
                                                          boolean isSelected,
                                                          int row, int col ) {
                Component c = super.getTableCellEditorComponent( table, value,
                                                                 isSelected,
                                                                 row, col );
                // The superclass has already put the value's text into the field; moving the caret
                // to its end scrolls the field so that the tail of a long string, such as the file
                // name at the end of a path, is what shows first.
                field.setCaretPosition( field.getText().length() );
                return c;
            }
        };
    }

    /**
     * @return  renderer of a string that, when too long for its cell, shows its end led by
     *          "..."
     */
    static TableCellRenderer getTrailingStringRenderer() {
        return new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent( JTable table,
                                                            Object value,
                                                            boolean isSelected,
                                                            boolean hasFocus,
                                                            int row, int col ) {
                JLabel label = (JLabel) super
                    .getTableCellRendererComponent( table, value, isSelected,
                                                    hasFocus, row, col );
                // A null value is measured and shown as the empty string.
                String text = value == null ? "" : value.toString();
                Insets insets = label.getInsets();
                // The width left for text is the column width less the label's left and right
                // insets; when that is zero or less, the text is shown unchanged.
                int avail = table.getColumnModel().getColumn( col ).getWidth()
                          - insets.left - insets.right;
                FontMetrics fm = label.getFontMetrics( label.getFont() );
                if ( avail > 0 && fm.stringWidth( text ) > avail ) {
                    String dots = "...";
                    // Drops leading characters one at a time until "..." plus the rest fits. If a
                    // column allows 60 pixels and the text is 100 wide, i grows until "..." and
                    // the tail measure at most 60. If even "..." alone is too wide, i reaches the
                    // text length and only "..." is shown.
                    int i = 0;
                    while ( i < text.length()
                            && fm.stringWidth( dots + text.substring( i ) ) > avail ) {
                        i++;
                    }
                    text = dots + text.substring( i );
                }
                label.setText( text );
                return label;
            }
        };
    }

    /**
     * @return  renderer of cells whose values are components (buttons): the component itself
     */
    static TableCellRenderer getComponentRenderer() {
        return new TableCellRenderer() {
            public Component getTableCellRendererComponent( JTable table,
                                                            Object value,
                                                            boolean isSelected,
                                                            boolean hasFocus,
                                                            int row, int col ) {
                // The value itself is the painted component, so it must be a Component; anything
                // else fails the cast.
                return (Component) value;
            }
        };
    }

    /**
     * @return  editor of cells whose values are components, so that clicks reach the
     *          component; the value is not changed
     */
    static TableCellEditor getComponentEditor() {
        return new ComponentEditor();
    }

    private static class ComponentEditor extends AbstractCellEditor
                                         implements TableCellEditor {
        /**
         * Remembered so getCellEditorValue hands back the same object, leaving the cell's value
         * unchanged when editing stops.
         */
        private Object value_;

        public Component getTableCellEditorComponent( JTable table,
                                                      Object value,
                                                      boolean isSelected,
                                                      int row, int col ) {
            value_ = value;
            // Returning the live component puts it under the mouse while the cell is edited, so
            // clicks go to the component itself.
            return (Component) value;
        }

        public Object getCellEditorValue() {
            return value_;
        }
    }
}
