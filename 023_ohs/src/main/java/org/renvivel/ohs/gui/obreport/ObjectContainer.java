package org.renvivel.ohs.gui.obreport;

import java.awt.Container;

/**
 * The Interface implemented by the containers to allow for processing of items,
 * in a container-agnostic way.
 */
public interface ObjectContainer {

    /**
     * Returns a list of ID for all the selected elements.
     * This should return null when the container has no items selected
     */
    Integer[] getSelectedIds();

    /**
     * Return the ID of the selected element.
     * This returns null when the container has no items selected or if
     * more than 1 item are selected
     */
    Integer getSelected();

    /**
     * Returns the container's top level ancestor.
     */
    Container getTopLevelAncestor();

    /**
     * Select all the OB in the container
     */
    void selectAllObjects();

    /**
     * Returns the list of all items' IDs in the container
     */
    Integer[] getAllIds();

    /**
     * Returns the quantity of items selected
     */
    String getCurrentInfo();

    /**
     * Returns a list of ParentId + ObID pair for the selected items
     */
    public ObIdParentId[] getSelectedObParentIds();

    /**
     * Returns a list of ParentId + ObID pair
     */
    public ObIdParentId[] getAllObParentIds();
}
