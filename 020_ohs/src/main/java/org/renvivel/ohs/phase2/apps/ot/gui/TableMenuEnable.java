package org.renvivel.ohs.phase2.apps.ot.gui;

/**
 * A view whose table menu and actions are enabled only while rows of its table are selected.
 */
public interface TableMenuEnable {

    /**
     * Enables or disables the actions that work on the selected rows.
     * 
     * @param enabled true while at least one row is selected
     */
    void setEnabled(boolean enabled);
}
