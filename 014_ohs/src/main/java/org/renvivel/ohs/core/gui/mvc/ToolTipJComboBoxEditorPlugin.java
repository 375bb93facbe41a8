package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.v2.AbstractEditorPlugin;
import alma.obops.mvc.v2.Controller;
import alma.obops.mvc.v2.Editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.widgets.ToolTipJComboBox;

/**
 * editor plugin of the tool tip combo box class to provide functionality
 * of sending messages for updating the model. The class overrides the
 * default plugin for JComboBox.
 */
public class ToolTipJComboBoxEditorPlugin 
extends AbstractEditorPlugin
{

	public ToolTipJComboBoxEditorPlugin(Class<?> widgetClass) {
		super((Class) widgetClass);
	} // End of constructor ToolTipJComboBoxEditorPlugin(Class)

	@Override
	public Object get(JComponent component) {
		// Returns the selected item itself, not its text, so the model receives the item's own
		// type.
		return ((ToolTipJComboBox) component).getSelectedItem();
	} // End of method ToolTipJComboBoxEditorPlugin.get(JComponent)

	@Override
	public void register(final Editor editor, final String fid,
			final JComponent component) {
		// The component must be a ToolTipJComboBox.
		final ToolTipJComboBox widget = ((ToolTipJComboBox) component);
		
		final Editor feditor = editor;
		
		// Define the key to use as final
		final String key = fid;

		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Catch any problems with empty combo boxes
				if (widget.getItemCount() == 0)
					return;
				Controller c = feditor.getController();
				c.widgetUpdated(feditor, key, get(widget));
			} // End of method ToolTipJComboBoxEditorPlugin.register(Editor, String, JComponent).actionPerformed(ActionEvent)
		};
		widget.addActionListener(al);
	} // End of method ToolTipJComboBoxEditorPlugin.register(Editor, String, JComponent)

	@Override
	public void set(JComponent widget, Object value) {
		ToolTipJComboBox w = (ToolTipJComboBox) widget;
		// The value must be a String. A null value counts as not included.
		String v = (String) value;
		// Listeners are detached while the widget is set, so a model-driven update is not echoed
		// back to the controller as a user change. Every path below must reach resumeEvents.
		ActionListener[] al = suspendEvents(w);
		
		try {
			if (includes(w, v)) {
				w.setSelectedItem(v);
				w.setForeground(Color.BLACK);
			} else {
				if(w.isEditable()) {
					w.getEditor().setItem("Invalid");
				}
				w.setForeground(Color.RED);
			}
		} finally {
			resumeEvents(w, al);
		}
	} // End of method ToolTipJComboBoxEditorPlugin.set(JComponent, Object)

	private void resumeEvents(ToolTipJComboBox w, ActionListener[] al) {
		for (int i = 0; i < al.length; ++i) {
			// Listeners are re-added in the order getListeners returned them.
			w.addActionListener(al[i]);
		}
	} // End of method ToolTipJComboBoxEditorPlugin.resumeEvents(ToolTipJComboBox, ActionListener[])

	private ActionListener[] suspendEvents(ToolTipJComboBox w) {
		ActionListener[] al = w.getListeners(ActionListener.class);
		for (int i = 0; i < al.length; ++i) {
			w.removeActionListener(al[i]);
		}
		return al;
	} // End of method ToolTipJComboBoxEditorPlugin.suspendEvents(ToolTipJComboBox)

	/**
	 * Checks if this JComboBox contains the specified item.
	 * @param combo
	 * @param item
	 * @return true if the item is in the combo box
	 */
	private boolean includes(ToolTipJComboBox combo, String item) {
		// Catch anything stupid (checking for a null)
		if(item == null) return false;
		
		// Iterate through cleverly
		int n = combo.getItemCount();
		// Every item is cast to String, so a non-String item throws ClassCastException.
		for (int i = 0; i < n; ++i) {
			// ToolTipJComboBoxes are JComboBoxes
			if(item.equals((String) combo.getItemAt(i))) return true;
		} // End of for each combo box item
		
		return false;
	} // End of method ToolTipJComboBoxEditorPlugin.includes(ToolTipJComboBox, String)

} // End of class ToolTipJComboBoxEditorPlugin
