/*
 * Right-aligned table cell renderer that shows a rank value converted by a RankType built from the
 * class passed in. A fresh instance is created for each non-null cell. If creating it or
 * converting the value throws, a warning is logged and the default text set by the superclass
 * stays.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Category;

class RankRenderer extends DefaultTableCellRenderer {
    
    private static Category stdlog_ = Category.getInstance(RankRenderer.class);

    public RankRenderer(Class c) {
        cls_ = c;

        setHorizontalAlignment(RIGHT);
    }

    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        Component comp =
                super.getTableCellRendererComponent
                (table, value, isSelected, hasFocus, row, column);

        try {
            if(value != null) {
                String txt = 
                    ((RankType) cls_.newInstance()).fromDatabaseData(value);
                if(txt.equals(""))
                    txt="";

                ((JLabel) comp).setText(txt);
            }

        } catch(Exception ex) {
            stdlog_.warn( "", ex);
        }
        return comp;
    }

    protected Class cls_;
}
