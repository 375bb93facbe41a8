/*
 * Binds a JTable to the MVC editor by exchanging the TableModel object itself. set installs the
 * given model, and every change event from the table's model reports that same model back to the
 * controller.
 */
package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.AbstractEditorPlugin;
import alma.obops.mvc.Controller;
import alma.obops.mvc.Editor;
import alma.obops.mvc.FieldID;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class JTableEditorPlugin extends AbstractEditorPlugin {

	public JTableEditorPlugin(Class<?> widgetClass) {
		super(widgetClass);
	}

	public Object get(JComponent component) {
		JTable jTable = (JTable)component;
		// Returns the model reference itself, so the controller reads rows through the object the
		// table uses.
		return jTable.getModel();
	}

	public void register(Editor editor, FieldID fid, JComponent component){
		final JTable widget = (JTable)component;
		final Editor fEditor = editor;
		final FieldID key = fid;
		final TableModelListener tl = new TableModelListener(){
			public void tableChanged(TableModelEvent event) {
				Controller c = fEditor.getController();
				c.widgetUpdated(fEditor, key, get(widget));
			}
		};
		// The listener follows the table's current model, including a model passed to set later.
		widget.getModel().addTableModelListener(tl);
		widget.addPropertyChangeListener("model", new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt) {
				// The instanceof tests also screen out null. Detaching the listener from the old
				// model stops that model's later edits from reaching the controller once it has
				// been replaced.
				if (evt.getOldValue() instanceof TableModel) {
					((TableModel)evt.getOldValue()).removeTableModelListener(tl);
				}
				if (evt.getNewValue() instanceof TableModel) {
					((TableModel)evt.getNewValue()).addTableModelListener(tl);
				}
			}
		});
	}
	
	/**
	 * JTable rejects a null model with IllegalArgumentException, and a value that is not a
	 * TableModel fails the cast.
	 */
	public void set(JComponent widget, Object value) {
		((JTable)widget).setModel((TableModel)value);	
	}	
}
