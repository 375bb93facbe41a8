package org.renvivel.ohs.core.dbb.client;

import java.awt.Component;

import javax.swing.JTable;

/**
 * A data type whose values a table shows as a component of their own (an icon, for
 * example) instead of as text.
 */
public interface ImageDbbData extends DbbDataType {

    /**
     * The component showing a database value in a cell of the table.
     */
    public Component fromDatabaseDisplay(Object obj, JTable table, boolean isSelected, int row);
}
