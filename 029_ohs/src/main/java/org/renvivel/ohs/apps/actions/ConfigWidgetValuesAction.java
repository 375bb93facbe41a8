package org.renvivel.ohs.apps.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.utilities.GTreeNode;

/**
 * This action manages the configuration of the widget values.
 * From the named GTreeNodes that have the values, the values are set on the DBBclient
 * widgets.
 */
public class ConfigWidgetValuesAction extends ActionSuperclass {

    private static final String rcsid = "$Id: ConfigWidgetValuesAction.java,v 1.3 2003/03/28 14:39:52 devuser Exp $";
    private static Category stdlog_ = Category.getInstance( 
               										ConfigWidgetValuesAction.class );    

    /**
     * Each node is paired with the panel of the same role: columns, rows and sort.
     */
    GTreeNode colNames_;
    GTreeNode rowNames_;
    GTreeNode sortNames_;
    DbbPanel  colPanel_;
    DbbPanel  rowPanel_;
    DbbPanel  sortPanel_;
    
    /**
     * Constructor of the ConfigWidgetValuesAction.
     * @param parentFrame represents the parent of this action.
     * @param menuName is the name that is given to the menu item.
     * @param columnNames represents the column name values to be set
     * @param rowNames represents the row name values to be set
     * @param sortNames represents the sort name values to be set
     * @param colPanel represent the DbbPanel containing the column values
     * @param rowPanel represent the DbbPanel containing the row values
     * @param sortPanel represent the DbbPanel containing the sort values
     */
    public ConfigWidgetValuesAction( JFrame parentFrame, String menuName,
            GTreeNode columnNames, GTreeNode rowNames, GTreeNode sortNames, 
            DbbPanel colPanel, DbbPanel rowPanel, DbbPanel sortPanel )  {
        super( parentFrame, menuName );
        
        colNames_    = columnNames;
        rowNames_    = rowNames;
        sortNames_   = sortNames;
        
        colPanel_    = colPanel;
        rowPanel_    = rowPanel;
        sortPanel_   = sortPanel;
    }

  /*
   * Applies the paf settings that are stored on the GTreeNodes (col, row and sort). 
   */
    public final void actionPerformedImpl(ActionEvent e) {
        
        // A null node skips its panel, so that panel may then be null too. A non-null node needs a
        // non-null panel. Each panel is updated independently of the others.
        if ( colNames_ != null ) {
            colPanel_.setValueWidgets( colNames_ );
        }
        
        if ( rowNames_    != null ) {
            rowPanel_.setValueWidgets( rowNames_ );
        }
        
        if ( sortNames_   != null ) {
            sortPanel_.setValueWidgets( sortNames_ );
        }
    }
}
