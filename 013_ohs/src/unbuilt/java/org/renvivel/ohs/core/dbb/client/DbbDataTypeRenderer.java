package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * A cell renderer that can be used whenever a tabular view is built to
 * display database content. The conversion of a cell value into the
 * displayed string is delegated to a DbbDataType implementation.<br>
 *
 * <ul>
 *  <li><b>How-To </b>
 * <p>
 * Implement DbbDataType.java
 * <li><code> instantiate DbbDataTypeRenderer with Class object of DbbDataType
 * </code>
 * </ul>
 */

class DbbDataTypeRenderer extends DefaultTableCellRenderer {
    /**
     * Shared by all instances; render failures are logged here at warn level.
     */
    private static Logger stdlog_ = Logger.getLogger(DbbDataTypeRenderer.class);
    /**
     * Must name a DbbDataType with a public no-argument constructor, since an instance is created
     * for each rendered cell.
     */
    protected Class cls_;

    /**
     * receives a class-object which represents the datatype of
     * database-column and should be displayed in 
     * a table.
     */
    public DbbDataTypeRenderer(Class cls) {
	cls_ = cls;
    }

    /**
     * The data type instance registered for the column (null: one is created from cls for
     * each cell).
     */
    protected DbbDataType dbbDataType_;

    public DbbDataTypeRenderer(Class cls, DbbDataType dbbDataType) {
	cls_ = cls;
	dbbDataType_ = dbbDataType;
    }

    /**
     * returns the Class-Object that specifies the data-type
     */
    public Class getDbbDataTypeRenderer() {
	return cls_;
    }

    /**
     *  gets called by JTable when cell needs rendering 
     *
     * @param table The JTable itself, that is to be modified
     * @param value The table-cell content
     * @param isSelected    Shall the cell content be highlighted?
     * @param isFocused     Has the cell currently focus?
     * @param row           The row of the cell
     * @param column        The column of the cell
     * @return              Returns the cell component with the converted text
     */
    public Component getTableCellRendererComponent(JTable table,
	    Object value, boolean isSelected, boolean isFocused, int row,
	    int column) {

	// The superclass sets colours, selection and focus state and a default text, which stays when
	// the conversion below is skipped or fails.
	Component c = super.getTableCellRendererComponent(table, value,
		isSelected, isFocused, row, column);

	try {

	    // Null cells skip the conversion and keep the superclass text.
	    if (value != null) {
		/* creating a DbbDataType-object and use the fromDatabaseData */
		/* to convert the value to the String which will be displayed */
		DbbDataType obj = dbbDataType_ != null ? dbbDataType_ : (DbbDataType) cls_.newInstance();
		if (obj instanceof ImageDbbData) {
		    // image types give their own component in place of the label
		    return ((ImageDbbData) obj).fromDatabaseDisplay(value, table, isSelected, row);
		}
		String val = obj.fromDatabaseData(value);

		((JLabel) c).setText(val);
	    } // if
	} // try
	catch (Exception e) {
	    stdlog_.warn("", e);
	} // catch

	return c;
    } // DbbDataTypeRenderer.getTableCellRendererComponent()
} // class DbbDataTypeRenderer
