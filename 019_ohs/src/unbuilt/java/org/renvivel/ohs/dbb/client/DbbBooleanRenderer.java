/*
 * Renders a table cell as a centered check box. It is ticked for Integer 1 or for a trimmed string
 * that starts with 't'; every other value, including null, leaves it unticked. Colours set from
 * outside are cached, so rows that are not selected can restore them after a row has been painted
 * with the selection colours.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class DbbBooleanRenderer extends JCheckBox implements TableCellRenderer {

    Color fg_;
    Color bg_;

    public void setBackground(Color bg) {
	super.setBackground(bg);
	bg_ = bg;
    } 

    public void setForeground(Color fg) {
	super.setForeground(fg);
	fg_ = fg;
    }

    private final boolean getValue(Object value) {
	if(value != null) {

	    if(value instanceof Integer) {
		switch(((Integer)value).intValue()) {
		case 1: return true;
		case 0: 
		case -1: return false;
		}
	    }

	    // The match is case-sensitive: " true" ticks, but "True" or "yes" fall through to false.
	    if(value instanceof String && ((String)value).trim().length() > 0) {
		switch(((String)value).trim().charAt(0)) {
		case 't': return true;
		case 'f': return false;
		}
	    }
	}

	return false;

    }

    public Component getTableCellRendererComponent(JTable table, Object value,
						   boolean isSelected, boolean hasFocus, int row, int column) {

	// Any colour that was never set is taken from the table on the first render.
	if(bg_ == null)
	    bg_ = table.getBackground();
	if(fg_ == null)
	    fg_ = table.getForeground();

        if (isSelected) {
            // The super setters are used here so the selection colours do not overwrite the cached
            // fg_ and bg_.
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        }
        else {
            setForeground(fg_);
            setBackground(bg_);
        }
        setSelected(getValue(value));
        return this;

    }

    public DbbBooleanRenderer() {
	super();
	fg_ = bg_ = null;
	setHorizontalAlignment(JCheckBox.CENTER);
    }
}
