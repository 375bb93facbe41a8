/*
 * Renders template names in a list as the default label and adds a tooltip built from the
 * instrument's description of each template.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.renvivel.ohs.instruments.Instrument;

public class TemplateListCellRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {
     Instrument inst_;

        public TemplateListCellRenderer( Instrument inst_ ){
            super();
            this.inst_ = inst_;
        }


	public Component getListCellRendererComponent(JList list, Object value,
						      int index, boolean isSelected, boolean cellHasFocus){
	    
	    // DefaultListCellRenderer returns itself, a JLabel, configured for this cell, so the later
	    // cast to JComponent holds.
	    Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

		// index is -1 when rendering outside a list row, such as a combo box's display area, so no
		// tooltip is set then.
		if (index >= 0) {
		    // Every value is cast to a template name String; a null or empty description gives a
		    // "No Description" tooltip.
		    String desc = inst_.getTemplateDesc((String)value);
		    String toolTipText=null;
		    if(desc==null || desc.length()==0) toolTipText = "No Description for : " + value;
		    else toolTipText=value+"  "+desc;
		    ((JComponent)comp).setToolTipText(toolTipText);
	    }
	    return comp;
	}
}
