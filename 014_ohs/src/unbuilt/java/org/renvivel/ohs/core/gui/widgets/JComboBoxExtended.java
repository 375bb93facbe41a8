/*
 * Adds to a combo box a way to replace all its items without notifying its ActionListeners. It
 * saves and removes them, changes the items, then adds them back. It also has a membership test
 * based on equals.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class JComboBoxExtended extends JComboBox {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the listeners between disableActionListeners and enableActionListeners; null
	 * otherwise.
	 */
	ActionListener[] listeners_ = null;

    public JComboBoxExtended() {
	super();
    }

    public JComboBoxExtended(Object[] items) {
	super(items);
    }

    public JComboBoxExtended(ComboBoxModel model) {
	super(model);
    }

    public void setItems(Object[] objList) {
	// Removing and adding items changes the selection, which would otherwise fire action events to
	// the listeners; a null array leaves the box empty.
	disableActionListeners();
	removeAllItems();

	if (objList != null) {
	    for (int i=0; i<objList.length; i++) {
		addItem (objList[i]);
	    }
	}

	enableActionListeners();
    }

    /**
     * Iterates over the list of items in this combo box and
     * returns TRUE if any of these match the given object
     */
    public boolean contains(Object obj) {
	int numItems = getItemCount();
	boolean result = false;
	Object currObj = null;

	for (int i=0;i<numItems;i++) {
	    currObj = getItemAt(i);

	    if (currObj.equals(obj)) {
		result = true;
		break;
	    }
	}
	return result;
    }

    public void disableActionListeners() {
	// Must be paired with enableActionListeners: a second call first saves the now empty listener
	// list, so the removed ones would not come back.
	listeners_ = getActionListeners();
	for (int i=0; i<listeners_.length; i++) {
	    removeActionListener (listeners_[i]);
	}
    }

    public void enableActionListeners() {
	// The null check makes a call without a prior disable do nothing, and clearing the array
	// afterwards keeps a second call from adding the listeners twice.
	if (listeners_ != null) {
	    for (int i=0; i<listeners_.length; i++) {
		addActionListener (listeners_[i]);
	    }
	    listeners_ = null;
	}
    }

}
