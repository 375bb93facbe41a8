package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.AbstractEditorPlugin;
import alma.obops.mvc.Controller;
import alma.obops.mvc.Editor;
import alma.obops.mvc.FieldID;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.widgets.SteppedComboBox;

/**
 * editor plugin of the Stepped combo box class to provide functionality
 * of sending messages for updating the model. The class overrides the
 * default plugin for JComboBox.
 */
public class SteppedComboBoxEditorPlugin 
extends AbstractEditorPlugin
{

	public SteppedComboBoxEditorPlugin(Class<?> widgetClass) {
		super((Class) widgetClass);
	} // End of constructor SteppedComboBoxEditorPlugin(Class)

	@Override
	public Object get(JComponent component) {
		// Returns the text form of the selection. A null selection throws NullPointerException,
		// which is why the listener skips empty boxes.
		return ((SteppedComboBox) component).getSelectedItem().toString();
	} // End of method SteppedComboBoxEditorPlugin.get(JComponent)

	@Override
	public void register(final Editor editor, final FieldID fid,
			final JComponent component) {
		// The component must be a SteppedComboBox.
		final JComboBox widget = ((SteppedComboBox) component);
		
		final Editor feditor = editor;
		
		// Define the key to use as final
		final FieldID key = fid;

		// A programmatic setSelectedItem also fires action events, and set here leaves the
		// listeners attached. Model-driven updates therefore also come back through the
		// controller.
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Catch any problems with empty combo boxes
				if (widget.getItemCount() == 0)
					return;
				Controller c = feditor.getController();
				c.widgetUpdated(feditor, key, get(widget));
			} // End of method SteppedComboBoxEditorPlugin.register(Editor, FieldID, JComponent).actionPerformed(ActionEvent)
		};
		widget.addActionListener(al);
	} // End of method SteppedComboBoxEditorPlugin.register(Editor, FieldID, JComponent)

	@Override
	public void set(JComponent widget, Object value) {
		SteppedComboBox w = (SteppedComboBox) widget;
		// The value must be a String. A value not among the items leaves the selection unchanged
		// and turns the text red. If the box is editable, it also shows "Invalid!" in the editor.
		String v = (String) value;

		if (includes(w, v)) {
			w.setSelectedItem(v);
			w.setForeground(Color.BLACK);
		} else {
			if(w.isEditable()) {
				w.getEditor().setItem("Invalid!");
			}
			w.setForeground(Color.RED);
		}
	} // End of method SteppedComboBoxEditorPlugin.set(JComponent, Object)

	/**
	 * Checks if this JComboBox contains the specified item.
	 * 
	 * @param combo
	 * @param item
	 * @return true if the item is in the combo box
	 */
	private boolean includes(SteppedComboBox combo, Object item) {
		// Catch anything stupid (checking for a null)
		if(item == null) return false;
		
		// Iterate through cleverly
		int n = combo.getItemCount();
		for (int i = 0; i < n; ++i) {
			// Uses an exact equals match, so strings are case-sensitive. A null item never
			// matches.
			if(item.equals(combo.getItemAt(i))) return true;
		} // End of for each combo box item
		
		return false;
	} // End of method SteppedComboBoxEditorPlugin.includes(SteppedComboBox, Object)

} // End of class SteppedComboBoxEditorPlugin
