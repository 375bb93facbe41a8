/*
 * Renders each cell of a template table from the column's data item in the TemplateModel. For a
 * TemplateSignature column the row selects one of its display parameters: a boolean parameter is
 * drawn as a check box, any other as text that turns red when the parameter rejects the value.
 * Rows beyond the parameter list are blank, and columns of any other kind, or row -1, show the
 * cell value as plain text. One JLabel and one JCheckBox are reused for every cell, so each call
 * resets the text, colour, border and tooltip it uses.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.renvivel.ohs.gui.widgets.MultiLineToolTip;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/********************************************************************************************
 *
 *  Configures the renderer to use depending on TemplateSignature Parameter type
 *
 *******************************************************************************************/
 
 public class RendererFactory implements TableCellRenderer {
    
    /**
     * Holds the parameter drawn by the most recent call; it is overwritten for each signature
     * cell.
     */
    private Parameter currParam_;
    private JLabel rendererComponent = new JLabel("");
    
    private JCheckBox rendererComponentCheckBox = new JCheckBox(null,null,false);
    
    private String tooltp_;	
 	private static MultiLineToolTip multiLineToolTip_ = new MultiLineToolTip();
 

        public RendererFactory() {
        	// To get the border round the checkbox need to do this!
        	rendererComponentCheckBox.setBorderPainted(true);
    	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {	
		int currRow = 0;int currCol = 0;boolean editable = false;
		TemplateModel model = (TemplateModel)table.getModel();	
		Object sig = model.getDataItem(column);
		
		if (sig instanceof TemplateSignature && row != -1) {  
				TemplateSignature currSignature = (TemplateSignature)sig;
				int len_tsig = 1;
				Parameter[] currParams = null;
				int nParams = 0;
				currParams = currSignature.getDisplayParamList();
				
				if (currParams != null) {
					nParams = currParams.length;
					if (row < nParams) {
						currParam_ = currParams[row];
						tooltp_ = "";
			  			// A fixed parameter gets a fixed tooltip; any other parameter uses its own
			  			// tooltip text, which the mini-help step below may extend.
			  			if (currParam_.isFixed()) {
			  				tooltp_ = "Fixed Value cannot be edited";
			  			} else {
							tooltp_ =  currParam_.getToolTipText();
						}
						String miniHelp = currParam_.getMiniHelp();
						if (miniHelp != null && miniHelp.length()>0) {
							// File-type parameters get the help appended as is; for other types
							// the tooltip is prefixed with "Range : ", e.g. tooltip "0..10" and
							// help "exposure" give "Range : 0..10\n Help : exposure".
							if (currParam_.getType().equals("paramfile") || currParam_.getType().equals("file")) {
								tooltp_ =  new StringBuffer().append(tooltp_).append("\n ").append(
											  "Help : ").append(miniHelp).toString();
							} else {
								tooltp_ = new StringBuffer().append("Range : ").append(tooltp_).append(
                                    "\n ").append("Help : ").append(miniHelp).toString();
							}
						}
					
						if (currParam_.getType().equals("boolean")) {
			     				// "True" or "T" in any case ticks the box; any other value,
			     				// including null, leaves it unticked.
			     				if ("True".equalsIgnoreCase(currParam_.getValue()) || "T".equalsIgnoreCase(currParam_.getValue()))
			      					rendererComponentCheckBox.setSelected(true);
							else
								rendererComponentCheckBox.setSelected(false);
      				 
					      	if (isSelected) {	
					      		// Selection is shown with a 1-pixel yellow border; the unselected
					      		// border has zero width, so no line is drawn.
					      		rendererComponentCheckBox.setBorder(BorderFactory.createLineBorder(Color.yellow,1));
					      	} else {
					      		rendererComponentCheckBox.setBorder(BorderFactory.createLineBorder(Color.black,0));
					      	}
					      	
					      	rendererComponentCheckBox.setToolTipText(tooltp_);
					      	return rendererComponentCheckBox;
			   			} else {
			 				rendererComponent.setToolTipText(tooltp_);
					  		rendererComponent.setText((String)value);
					        // The shown text is always the cell value, checked against the
					        // parameter, so an invalid value is displayed but marked in red.
					        if (!currParam_.verifyValue((String)value)) {
					        	rendererComponent.setForeground(Color.red);
					        } else {
					        	rendererComponent.setForeground(Color.black);
					        }
					    }
				    }else {
				  		rendererComponent.setText("");
				    }
				}
			} else {
				// Columns that are not template signatures are shown in black, with the cell value
				// also used as the tooltip.
				rendererComponent.setText((String)value);
			  	rendererComponent.setForeground(Color.black);
			  	rendererComponent.setToolTipText((String)value);			
			}
			
			// This border step runs for every path that returns the label, including blank rows,
			// so a reused label never keeps the previous cell's selection border.
			if (isSelected) {	
				rendererComponent.setBorder(BorderFactory.createLineBorder(Color.yellow,1));
			} else {
				rendererComponent.setBorder(BorderFactory.createLineBorder(Color.black,0));
			}
			return rendererComponent;
	}

}
