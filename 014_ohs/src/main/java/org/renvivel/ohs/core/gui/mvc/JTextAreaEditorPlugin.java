/*
 * Binds a JTextAreaComments widget to the MVC editor. set writes a String into it, and any
 * vetoable property change on the widget reports the widget itself as the field value.
 */
package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.AbstractEditorPlugin;
import alma.obops.mvc.Controller;
import alma.obops.mvc.Editor;
import alma.obops.mvc.FieldID;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.widgets.JTextAreaComments;

public class JTextAreaEditorPlugin extends AbstractEditorPlugin {

	
	public JTextAreaEditorPlugin(Class<?> widgetClass) {
		super(widgetClass);
	}
	
	public Object get(JComponent component) {
		
		// The widget object, not its text, is the value handed to the controller, so the receiver
		// has to read the text from it.
		return (JTextAreaComments)component;
	}
	public void register(final Editor editor, final FieldID fid, JComponent component){
		final JTextAreaComments jTextAreaComments = (JTextAreaComments)component;
		final Editor fEditor = editor;
		final FieldID fieldID = fid;
		
		VetoableChangeListener v = new VetoableChangeListener(){
			public void  vetoableChange(PropertyChangeEvent evt)throws PropertyVetoException{
				Controller c = fEditor.getController();
				c.widgetUpdated(fEditor, fieldID, get(jTextAreaComments));
			}
		};
		jTextAreaComments.addVetoableChangeListener(v);
	}
	public void set(JComponent widget, Object value) {
		// Null leaves the current text in place, and a non-null value must be a String or the cast
		// fails.
		if(value != null ){
		JTextAreaComments jtArea = (JTextAreaComments)widget;
		jtArea.setText((String)value);
		}
	}
}
