package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * JList creates a JLabel for each cell in order to get the tooltip for each cell we simply need to override the method getToolTipText
 */

@SuppressWarnings("unchecked")
public class ToolTipJList extends JList{
  
	private static final long serialVersionUID = 1L;

	public String getToolTipText( MouseEvent event ) {
    // Gives the nearest cell, so points below the last row get that row's tip; -1 comes only from
    // an empty list.
    int idx = locationToIndex( event.getPoint() );
    if ( idx == -1 ) {
      return null;
    }
    Object value = getModel().getElementAt( idx);
    ListCellRenderer cellRenderer = getCellRenderer();
    // Elements must be Strings, and the renderer must return a JComponent whose tooltip it sets
    // while rendering.
    Component c =  cellRenderer.getListCellRendererComponent(this,(String)value, idx, false, false );
    return ((JComponent)c).getToolTipText();
  }   
}
