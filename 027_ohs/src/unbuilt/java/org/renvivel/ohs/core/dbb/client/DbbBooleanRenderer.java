/*
 * Table cell renderer that shows a centered check box, reusing this one component for every cell.
 * Saved colors default to the table's own on first use, selected cells take the table's selection
 * colors, and the cell value is mapped to checked or unchecked.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class DbbBooleanRenderer extends JCheckBox 
        implements TableCellRenderer
{
    Color fg_ = null;
    Color bg_ = null;

    public DbbBooleanRenderer() 
    {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * Overridden so that colors set by callers are remembered and restored on unselected cells.
     */
    public void setBackground(Color color)
    {
        super.setBackground(color);
        bg_ = color;
    }

    public void setForeground(Color color)
    {
        super.setForeground(color);
        fg_ = color;
    }

    /**
     * Only Integer 1 and strings whose trimmed text starts with lowercase 't' give true; -1, 0,
     * other integers, 'f', "True", null and other types all give false.
     */
    private boolean getValue( Object value )
    {   
        boolean val = false;
        if( value != null )
        {
            if( value instanceof Integer)
            {
                Integer i = ( Integer )value;
                switch( i )
                {
                    case -1:
                    case 0:
                        val = false;
                        break;
                    case 1:
                        val = true;
                        break;
                }
            }
            if( value instanceof String && ((String)value).trim().length() > 0 )
            {
            String s = (String)value;
            char ch = s.trim().charAt( 0 );
            switch( ch )
            {
                case 'f': 
                    val = false;
                    break;
                case 't': 
                    val = true;
                    break;

            }
        }
        }
        return val;
    }
    public Component getTableCellRendererComponent( JTable table, 
        Object value,
        boolean isSelected, 
        boolean hasFocus, 
        int row, 
        int column) 
    {
        Component component =  this;
        // Colors set through the overrides before the first render take precedence over the
        // table's.
        if (bg_ == null) 
            bg_ = table.getBackground();
        if (fg_ == null) 
            fg_ = table.getForeground();

        if (isSelected) 
        {
            super.setForeground(table.getSelectionForeground());
            // Calls the superclass so that the selection colors do not replace the saved
            // colors.
            super.setBackground(table.getSelectionBackground());
        }
        else 
        {
            // Going through the overrides here re-saves the same colors, so unselected cells
            // return to them after a selected row.
            setForeground( fg_ );
            setBackground( bg_ );
        }

        setSelected( getValue( value ) );
        
        return component;
    }

    
} // class DbbBooleanRenderer
