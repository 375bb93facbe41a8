package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.v2.AbstractEditorPlugin;
import alma.obops.mvc.v2.Controller;
import alma.obops.mvc.v2.Editor;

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
public class SteppedComboBoxEditorPlugin2 extends AbstractEditorPlugin {

    /**
     * constructor. nothing interesting.
     *
     * @param widgetClass passed to superclass.
     */
    public SteppedComboBoxEditorPlugin2(Class<?> widgetClass) {
        super((Class) widgetClass);
    }  // End of constructor
    // ----------------------------------------------------------------------------------------

    /**
     * @param component view
     *
     * @return current value of the widget
     */
    @Override
    public Object get(JComponent component) {
        // Text of the selection. A null selection throws NullPointerException, hence the empty-box
        // guard in the listener.
        return ((SteppedComboBox) component).getSelectedItem().toString();
    }  // End of method get(JComponent)
    // ----------------------------------------------------------------------------------------

    /**
     * Sets the widget to the value.
     *
     * @param widget view
     * @param value value to update the view with
     */
    @Override
    public void set(JComponent widget, Object value) {
        SteppedComboBox widget2 = (SteppedComboBox)widget;
    	// There is no membership check here. Swing ignores an unknown value on a non-editable box
    	// and keeps the old selection, while an editable box takes it as text. The foreground is
    	// reset to black either way.
    	widget2.setSelectedItem(value);
        widget2.setForeground(Color.BLACK);
    	widget2.validate();
    }  // End of method set(JComponent, Object)
    // ----------------------------------------------------------------------------------------

    /**
     * sends the view registration to the editor
     *
     * @param editor editor that can notify changes to the model and listen to the model state.
     * @param fid reference to the view
     * @param component the widget to register to the editor so that editor can retrieve model changes.
     */
    @Override
    public void register(final Editor editor, final String fid, final JComponent component) {
    	final Editor feditor = editor;
        final JComboBox widget = ((SteppedComboBox) component);
        final String fieldId = fid;
        // Fires for user choices and also for programmatic selections made by set, since set does
        // not detach listeners. Each event sends widgetUpdated with the field id.
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
            	// Catch any problems with empty combo boxes
            	if(widget.getItemCount() == 0 || widget.getSelectedItem() == null) return;
            	
            	Controller c = feditor.getController();
                c.widgetUpdated(feditor, fieldId, get(widget));
            }  // End of method register(Editor, String, JComponent).actionPerformed(ActionEvent)
        };
        widget.addActionListener(al);
    }  // End of method register(Editor, String, JComponent)
    // ----------------------------------------------------------------------------------------

}  // End of class SteppedComboBoxEditorPlugin2
