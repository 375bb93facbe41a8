/*
 * Paints JTable cells right-aligned. The superclass sets the colours, border and default text, and
 * then an Integer value has its text set from its toString, for example "42".
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Special renderer that renderers Integers (for table widget).
 */
class DbbIntegerRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    public DbbIntegerRenderer()
    {
        // Alignment is set only once because the same renderer instance paints every cell it is
        // installed for, Integer or not.
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean isFocused, int row,
                                                   int column)
    {
        Component c =
            super.getTableCellRendererComponent(table, value, isSelected,
                                                isFocused, row, column);

        // The JLabel cast holds because DefaultTableCellRenderer hands back itself, a JLabel, as
        // the component.
        if ((value != null) && (value instanceof Integer))
        {
            ((JLabel) c).setText(value.toString());
        }

        return c;
    }
}
