/*
 * Right-aligned table cell renderer that shows each non-null value as the text from
 * fromDatabaseData of a fresh instance of cls_, cast to GradeType, with "ZZZZ" shown as empty.
 * Null values keep the default rendering. Any failure is logged, and the cell keeps the text the
 * superclass set.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Category;

//Renderer for the "Grade" column

class GradeRenderer extends DefaultTableCellRenderer {

    private static Category stdlog_ =
        Category.getInstance(
            org.renvivel.ohs.phrs.paneltool.GradeRenderer.class.getName());

    /**
     * Needs a public no-argument constructor and GradeType as a supertype; a new instance is
     * created on every cell paint.
     */
    protected Class cls_;

    public GradeRenderer(Class cls_) {
        super();
        this.cls_ = cls_;
        setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    }

    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean isFocus,
        int row,
        int column) {

        Component cell =
            super.getTableCellRendererComponent(
                table,
                value,
                isSelected,
                isFocus,
                row,
                column);
        try {
            if (value != null) {
                String strValue =
                    ((GradeType) cls_.newInstance()).fromDatabaseData(value);
                if (strValue.equals("ZZZZ"))
                    strValue = "";
                ((JLabel) cell).setText(strValue);
            }
        } catch (Exception ex2) {
        	stdlog_.warn("", ex2);
        }
        return cell;
    }
}
