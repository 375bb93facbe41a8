package org.renvivel.ohs.core.gui.widgets;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * List object, with mutable content (objs)
 */

public class MutableList
    extends JList {

	private static final long serialVersionUID = 1L;

    /**
     * addElement, removeElement and getData work on this model, which each constructor fills.
     */
    private DefaultListModel defaultListModel;

    // Creates a list filled with the elements given.
    public MutableList(Object[] left) {
        defaultListModel = new DefaultListModel<>();
        for (int k = 0; k < left.length; k++) {
            defaultListModel.addElement(left[k]);
        }
        setModel(defaultListModel);
    }

    // Creates a list filled with a list of objs existing
    // in a data model.
    public MutableList(ListModel listModel) {
        defaultListModel = new DefaultListModel<>();
        // A null model gives an empty list.
        if (listModel != null) {
            for (int k = 0; k < listModel.getSize(); k++) {
                defaultListModel.addElement(listModel.getElementAt(k));
            }
        }
        setModel(defaultListModel);
    }

    // Adds the given object to the list
    public void addElement(Object obj) {
        defaultListModel.addElement(obj);
        repaint();
    }

    // Removes the given object from the list
    public void removeElement(Object obj) {
        // DefaultListModel removes only the first equal occurrence.
        defaultListModel.removeElement(obj);
        repaint();
    }

    // Gets the objs in the list
    public Object[] getData() {
        // Returns a new array, so changing it does not change the list.
        return defaultListModel.toArray();
    }

}
