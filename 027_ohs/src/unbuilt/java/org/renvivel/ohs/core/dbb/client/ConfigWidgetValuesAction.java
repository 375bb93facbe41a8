/*
 * Holds up to three pairs of name trees and panels, for columns, rows and sort, and when the
 * action runs it hands each tree to its panel's setValueWidgets. A pair where either side is null
 * is skipped, so callers may pass null for any section they lack.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.GTreeNode;

public class ConfigWidgetValuesAction extends ActionSuperclass
{
    private static final String rcsid =
        "$Id: ConfigWidgetValuesAction.java,v 1.3 2005-12-12 14:19:56 jdoe Exp $";
    private static Logger stdlog_ = 
        Logger.getLogger( ConfigWidgetValuesAction.class );
    GTreeNode colNames_;
    GTreeNode rowNames_;
    GTreeNode sortNames_; 
    DbbPanel colPanel_;
    DbbPanel rowPanel_;
    DbbPanel sortPanel_;
    
    public ConfigWidgetValuesAction( 
        JFrame viewProWin,
        String name, 
        GTreeNode colNames, 
        GTreeNode rowNames, 
        GTreeNode sortNames,
        DbbPanel colPanel, 
        DbbPanel rowPanel, 
        DbbPanel sortPanel ) 
    { 
        
        super( viewProWin, name ); 
     
        colNames_ = colNames;
        rowNames_ = rowNames;
        sortNames_ = sortNames;

        colPanel_ = colPanel;
        rowPanel_ = rowPanel;
        sortPanel_ = sortPanel;
    }
    
    public final void actionPerformedImpl( ActionEvent ev )
    {
        
        // Panels are updated in column, row, sort order, and the fields are read when the event is
        // handled, so reassigning a field after construction changes which tree or panel is used.
        if( colPanel_!= null && colNames_ != null )  
            colPanel_.setValueWidgets( colNames_ );
        if( rowPanel_!= null && rowNames_ != null )  
            rowPanel_.setValueWidgets( rowNames_ );
        if( sortPanel_!= null && sortNames_ != null )  
            sortPanel_.setValueWidgets( sortNames_ );
      
    } // actionPerformedImpl( ActionEvent ev )
    
} // class ConfigWidgetValuesAction
