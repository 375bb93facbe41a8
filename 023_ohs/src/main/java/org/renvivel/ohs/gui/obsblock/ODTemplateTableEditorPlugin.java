package org.renvivel.ohs.gui.obsblock;

import alma.obops.mvc.v2.AbstractEditorPlugin;
import alma.obops.mvc.v2.Controller;
import alma.obops.mvc.v2.Editor;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Binds an ODTemplateTable to its editor: the value is the table's template model; every change
 * of the model's cells is passed to the editor's controller.
 */
public class ODTemplateTableEditorPlugin extends AbstractEditorPlugin {

	public ODTemplateTableEditorPlugin(Class<?> widgetClass) {
		super((Class) widgetClass);
	}

	public Object get(JComponent component) {
		return ((ODTemplateTable) component).getModel();
	}

	public void register(final Editor editor, final String key, final JComponent component) {
		final ODTemplateTable table = (ODTemplateTable) component;
		final TableModelListener listener = new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// only cell changes are edits; a new structure is the model being shown
				if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
					return;
				}
				Controller controller = editor.getController();
				controller.widgetUpdated(editor, key, get(table));
			}
		};
		table.getModel().addTableModelListener(listener);
		table.addPropertyChangeListener("model", new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				if (evt.getOldValue() instanceof TableModel) {
					((TableModel) evt.getOldValue()).removeTableModelListener(listener);
				}
				if (evt.getNewValue() instanceof TableModel) {
					((TableModel) evt.getNewValue()).addTableModelListener(listener);
				}
			}
		});
	}

	public void set(JComponent widget, Object value) {
		ODTemplateTable table = (ODTemplateTable) widget;
		if (value instanceof TableModel && table.getModel() != value) {
			table.setModel((TableModel) value);
		}
	}
}
