/*
 * Binds a JFormattedTextField to the v2 MVC editor, where fields are keyed by a plain String id.
 * set shows value.toString(), and the current text goes to the controller only when focus leaves
 * the field.
 */
package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.v2.AbstractEditorPlugin;
import alma.obops.mvc.v2.Controller;
import alma.obops.mvc.v2.Editor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;

public class JFormattedTextFieldEditorPlugin2 extends AbstractEditorPlugin {

	public JFormattedTextFieldEditorPlugin2(Class<?> widgetClass) {
		super(widgetClass);
	}
	
	public Object get(JComponent component) {
		JFormattedTextField j = (JFormattedTextField)component;
		// Reports the displayed string, not the formatter's parsed value, so no conversion happens
		// here.
		return j.getText();
	}

	public void set(JComponent widget, Object v) {
		// A null value shows as an empty field.
		if (v == null) {v = "";}
		JFormattedTextField jField = (JFormattedTextField)widget;
		jField.setText(v.toString());
	}
	
	public void register(final Editor editor, final String fid, JComponent component){
		FocusListener focusListener = null;
		final JFormattedTextField jFormattedTextField = (JFormattedTextField)component;
		final Editor fEditor = editor;
		final String fieldID = fid;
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
