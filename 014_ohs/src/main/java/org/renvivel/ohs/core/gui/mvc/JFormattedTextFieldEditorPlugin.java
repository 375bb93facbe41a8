/*
 * Binds a JFormattedTextField to the MVC editor through its raw text. set writes a value's
 * toString into the field, and register reports the text to the editor's controller each time the
 * field loses focus, so keystrokes alone send nothing.
 */
package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.AbstractEditorPlugin;
import alma.obops.mvc.Controller;
import alma.obops.mvc.Editor;
import alma.obops.mvc.FieldID;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

public class JFormattedTextFieldEditorPlugin extends AbstractEditorPlugin {

	public JFormattedTextFieldEditorPlugin(Class<?> widgetClass) {
		super(widgetClass);
	}
	
	public Object get(JComponent component) {
		JFormattedTextField j = (JFormattedTextField)component;
		// Uses getText rather than getValue, so text the formatter would reject still reaches the
		// controller.
		return j.getText();
	}

	public void set(JComponent widget, Object v) {
		// Null clears the field instead of failing on toString.
		if (v == null) {v = "";}
		JFormattedTextField jField = (JFormattedTextField)widget;
		jField.setText(v.toString());
	}
	
	public void register(final Editor editor, final FieldID fid, JComponent component){
		FocusListener focusListener = null;
		final JFormattedTextField jFormattedTextField = (JFormattedTextField)component;
		final Editor fEditor = editor;
		final FieldID fieldID = fid;
		focusListener = new FocusListener(){

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent event) {
				Controller c = fEditor.getController();
				c.widgetUpdated(fEditor, fieldID, get(jFormattedTextField));
			}
									
		};
		jFormattedTextField.addFocusListener(focusListener);
	}

	

}
