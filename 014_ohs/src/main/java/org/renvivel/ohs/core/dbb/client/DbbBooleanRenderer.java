package org.renvivel.ohs.core.dbb.client;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders boolean-like table cell values as a centred check box.
 */

class DbbBooleanRenderer extends JCheckBox implements TableCellRenderer {

    private static final long serialVersionUID=1L; 

    /**
     * These hold the unselected colours. They stay null until they are set or until the first
     * render copies them from the table.
     */
    Color fg_ = null;
    Color bg_ = null;

    /**
     * Accepts Strings starting with 't' or 'f', Integer(-1) or Integer(0)
     * in which case false is assumed and Integer(1).
     */
    public DbbBooleanRenderer() {
        setHorizontalAlignment(CENTER);
    }

    /**
     * Overridden to remember the unselected background, so it can be restored after a selected row
     * is drawn.
     */
    public void setBackground(Color color) {
        super.setBackground(color);
        bg_ = color;
    }

    public void setForeground(Color color) {
        super.setForeground(color);
        fg_ = color;
    }

    private boolean getValue(Object obj) {

        boolean val = false;

        if(obj != null) {

            if(obj instanceof Integer) {

                Integer i = (Integer)obj;

                // Integers other than -1, 0 and 1 leave val false and render unchecked.
                switch(i.intValue()) {

				case -1 :
                case 0:
                    val=false;
                    break;

                case 1:
                    val=true;
                    break;
                }
            }

	    // Only the first non-blank character is tested, and the test is case-sensitive: "true" is
	    // checked, "True" is not. Values of any other type render unchecked.
	    if(obj instanceof String) {
                String s = ((String)obj).trim();

		if (s.length() > 0) {
		char ch = s.charAt(0);

		switch(ch) {

                case 'f':	
		    val = false;
		    break;
         	case 't':
                    val = true;
			break;
		}
		}
	    }
        }

        return val;
    }




    /**
     * Prepare this check box for rendering in the JTable.
     */
    public Component getTableCellRendererComponent(JTable table, Object obj,boolean isSelected, boolean hasFocus, int row, int column) {

        // Fall back to the table's colours
        if(bg_ == null) {
            // The table's colours are captured on the first render and reused for every later
            // cell.
            bg_ = table.getBackground();
        }

        if(fg_ == null) {
            fg_ = table.getForeground();
        }

        if(isSelected) {
            super.setForeground(table.getSelectionForeground());
            // This calls super so bg_ keeps the unselected colour for later rows.
            super.setBackground(table.getSelectionBackground());
        } else {
            setForeground(fg_);
            setBackground(bg_);
        }

        setSelected(getValue(obj));
        return this;
    }

}
