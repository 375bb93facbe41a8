package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/** A JTable cell-renderer.
 *
 */

public class RendererFactory implements TableCellRenderer {


    /**
     * One renderer instance is reused for every cell, so this state only holds for the cell being
     * painted.
     */
    private Parameter currParam_ ;
	private String tooltp_ ;
	
    // initialization of the component
    private JLabel rendererComponent = new JLabel("") ;
    /**
     * Boolean parameters are drawn with this shared check box instead of the label.
     */
    private JCheckBox rendererComponentCheckBox = new JCheckBox(null, null, false);
    
    /** Constuct the TableCellRender.
     *  <p>
     *  Paints the border of the JCheckBox used for the Boolean ranged
     *  parameters
     */
    public RendererFactory()   {
        rendererComponentCheckBox.setBorderPainted(true);
    }
    
    /** Return a Component from a table item.
     *  @param table The table for which the returned component is required
		@param value The value from the cell that needs to be rendered
		@param isSelected True if value is currently selected item
		@param hasFocus True if the cell in the table has the focus
		@param row First row = 0
		@param column First column = 0
		*/
    public Component getTableCellRendererComponent(JTable table,
    Object value,
    boolean isSelected,
    boolean hasFocus, int row, int column) {

		//=======================================
		//   Other fields in the table		
		//=======================================
		int toolTipField  = 0 ;
		int hlpField = 0 ;
		int unitField = 0 ;
		
		Object sigObj = ((TemplateModel)table.getModel()).getDataItem( column ) ;
		// Cells of non-signature columns, and the header row -1, are drawn as plain text.
		if( sigObj instanceof TemplateSignature==false || row == -1 ) {
			// Return the default cell
			rendererComponent.setText( (String)value ) ;
			rendererComponent.setForeground( Color.black ) ;
			rendererComponent.setToolTipText( (String)value ) ;
		}
		else {

			TemplateSignature sig = (TemplateSignature)sigObj ;

			// This variable is never read.
			int tempRow = 1 ;
			// Get the paramlist
			Parameter[] paramList = sig.getDisplayParamList() ;
			// A null paramList counts as having no rows.
			int colNum = paramList == null ? 0 : paramList.length ;

			// Show the editable parameters.
			if( paramList != null ) {
				// Rows past the parameter count in this column are blanked, because columns can
				// have different lengths.
				if( row < colNum ) {
					// Get the parameter for this row
					currParam_ = paramList[row] ;
				
					//  Now generate the tooltip messages
                    tooltp_ = "" ;
				    // Fixed parameters show a fixed message instead of their own tooltip.
				    if( currParam_.isFixed() ) {
                        tooltp_ = "Fixed Value cannot be edited" ;
                    }
                    else {
                        tooltp_ = currParam_.getToolTipText() ;
                    }
					
					//  Now generate the tooltip messages
					String s = currParam_.getMiniHelp() ;
					String parmHlp = "" ;
					if( s != null ) parmHlp = s ;

					if( parmHlp.length() > 0 ) {
						// File-type parameters have no range, so they get no "Range" prefix.
						if( currParam_.getType().equals("paramfile") || 
						  currParam_.getType().equals("file")  ) {
							tooltp_ = tooltp_ + "\n" + 
							"Help : " + parmHlp ;
						}
						else {
							tooltp_ = "Range : " + tooltp_ + "\n" +
							  "Help : " + parmHlp ;
						}
					}
					
					// Boolean renderer
					if( currParam_.getType().equals( "boolean" ) ) {
					    // "True" or "T" in any case means checked; every other value, including
					    // null, means unchecked.
					    if (   "True".equalsIgnoreCase( currParam_.getValue() )
					    	|| "T".equalsIgnoreCase( currParam_.getValue() )
					    )
							rendererComponentCheckBox.setSelected( true ) ;
					    else
							rendererComponentCheckBox.setSelected( false ) ;
					    // The selected cell gets a one-pixel yellow frame; a zero-width black
					    // border keeps the others unframed.
					    if( isSelected ) {
     						rendererComponentCheckBox.setBorder(
     						  BorderFactory.createLineBorder( Color.yellow , 1 )) ;
     					}
     					else {
     						rendererComponentCheckBox.setBorder(
     						  BorderFactory.createLineBorder( Color.black , 0 )) ;
     					}
					    rendererComponentCheckBox.setToolTipText( tooltp_ ) ;
					    return rendererComponentCheckBox;
					}
					
					// Add tpl the Component
					rendererComponent.setToolTipText( tooltp_ ) ;
					rendererComponent.setText( (String)value ) ;
					// Values failing parameter validation are painted red.
					if( !currParam_.verifyValue( (String)value ) ) {
						rendererComponent.setForeground( Color.red ) ;
					}
					else {
						rendererComponent.setForeground( Color.black ) ;
					}

				}
				else {
					rendererComponent.setText( "" ) ;
				}
			}
		}
		// This border is set even when the check box was returned, so it only affects the label
		// path.
		if( isSelected ) {
			rendererComponent.setBorder(
			  BorderFactory.createLineBorder( Color.yellow , 1 )) ;
		}
		else {
			rendererComponent.setBorder(
			  BorderFactory.createLineBorder( Color.black , 0 )) ;
		}
        return rendererComponent ;
    }

}
