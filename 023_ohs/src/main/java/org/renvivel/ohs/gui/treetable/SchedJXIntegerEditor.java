/*
 * Cell editor that edits integer values in one JSpinner shared by table and tree cells. Values
 * arrive as String or Integer and are loaded into the spinner; stopCellEditing commits typed text
 * before the base class ends editing, so getCellEditorValue then returns the spinner's current
 * value.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

public class SchedJXIntegerEditor extends AbstractCellEditor implements
		TableCellEditor, TreeCellEditor {

   
	private static final long serialVersionUID = 1L;
	private JSpinner spinner;
     
    /**
     * The four values go straight into a SpinnerNumberModel, which rejects a value outside minimum
     * to maximum with IllegalArgumentException.
     */
    public SchedJXIntegerEditor(int value, int minimum, int maximum, int stepSize) {
    	spinner = getSpinner(value, minimum, maximum, stepSize);
    }


    private JSpinner getSpinner(int value, int minimum, int maximum, int stepSize) {

    	SpinnerModel model = new SpinnerNumberModel(value, minimum, maximum, stepSize);
        JSpinner spinner = new JSpinner(model);
        return spinner;
    }

    /**
     * A String must parse as an integer, e.g. "5" gives 5, else NumberFormatException; other types
     * raise IllegalStateException, and a null value shows an empty JLabel instead of the spinner.
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        if (value != null) {
            if (value instanceof String) 
            	spinner.setValue(new Integer((String) value));
		
            else if (value instanceof Integer)
            	spinner.setValue(new Integer(((Integer) value).intValue()));
            	
            else
                throw new IllegalStateException("Unexpected value type: "
                        + value.getClass());
            return spinner;
        }
        else
            return new JLabel();
    }

    public Object getCellEditorValue() {
        return spinner.getValue();
    }
    
    /**
     * Expects the value to be a numeric String; any other type fails on the cast.
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value,
            boolean isSelected, boolean expanded, boolean leaf, int row) {
    	
       	spinner.setValue(new Integer((String) value));
    	
        return spinner;
    }

 
    /**
     * Returns the spinners text field.
     *
     * @return the spinners text field.
     */
    public JFormattedTextField getTextField(JSpinner spinner) {
        // When a custom editor has replaced the default one there is no text field to return, so
        // it reports to stderr and returns null.
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            return ((JSpinner.DefaultEditor)editor).getTextField();
        } else {
            System.err.println("Unexpected editor type: "
                               + spinner.getEditor().getClass()
                               + " isn't a descendant of DefaultEditor");
            return null;
        }
    }

    public boolean stopCellEditing() {
        stopEditing();
        return super.stopCellEditing();
    }


	/**
	 * commitEdit copies typed text into the model; unparseable text is discarded and the spinner
	 * keeps its last valid value.
	 */
	public void stopEditing() {
		try {
			spinner.commitEdit();
		}
		catch (ParseException e) {}
	}
}
