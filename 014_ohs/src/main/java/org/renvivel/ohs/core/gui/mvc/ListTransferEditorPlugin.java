/*
 * Lets the MVC editor treat a ListTransfer's right-hand MutableList as one field value. set
 * installs a list through setRightList, and any add, remove or content change in that list's model
 * hands the current right list to the controller.
 */
package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.AbstractEditorPlugin;
import alma.obops.mvc.Controller;
import alma.obops.mvc.Editor;
import alma.obops.mvc.FieldID;

import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.renvivel.ohs.core.gui.widgets.ListTransfer;
import org.renvivel.ohs.core.gui.widgets.MutableList;

/**
 * Plugin for the org.renvivel.ohs.core.gui.widgets.ListTransfer widget.
 * This plugin operates by listening for changes to the model of the
 * right-side list in the ListTransfer widget. The get
 * method returns a MutableList instance.
 */
public class ListTransferEditorPlugin extends AbstractEditorPlugin {

	public ListTransferEditorPlugin(Class<?> widgetClass) {  
		super(widgetClass);
	}

	/**
	 * Get the list.
	 */
	public Object get(JComponent component) {
		ListTransfer listTransfer = (ListTransfer)component;
		// The MutableList object is returned as is, with no copy made here.
		return listTransfer.getRightList();
	}

	public void register(Editor editor, FieldID fid, JComponent component) {
		final ListTransfer listTransfer = (ListTransfer)component;
		final Editor fEditor = editor;
		final FieldID fieldID = fid;
		MutableList mutableList = listTransfer.getRightList();
		ListModel listModel = mutableList.getModel();
		// All three callbacks report alike. An item moved in, an item moved out or an in-place
		// change each reaches the controller as the whole list, not just the changed interval.
		ListDataListener listDataListener = new ListDataListener() {
			public void contentsChanged(ListDataEvent e) {
				Controller c = fEditor.getController();
				c.widgetUpdated(fEditor, fieldID, get(listTransfer));
			}
			public void intervalAdded(ListDataEvent e) {
				Controller c = fEditor.getController();
				c.widgetUpdated(fEditor, fieldID, get(listTransfer));
			}
			public void intervalRemoved(ListDataEvent e) {
				Controller c = fEditor.getController();
				c.widgetUpdated(fEditor, fieldID, get(listTransfer));
			}
		};
		listModel.addListDataListener(listDataListener);
	}
	
	public void set(JComponent widget, Object v) {
		ListTransfer listTransfer = (ListTransfer)widget;
		listTransfer.setRightList((MutableList)v);
	}

	

}
