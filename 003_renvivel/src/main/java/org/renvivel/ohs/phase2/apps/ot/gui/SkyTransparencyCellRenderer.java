/*
 * List cell renderer that swaps a stored sky code for its user label, then lets the default
 * renderer draw the cell.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.renvivel.ohs.dfs.SkyTransparency;

/**
 * Renders the sky transparency codes of a combo box (as stored in the database, e.g.
 * "2CLR") by their user view (e.g. "Clear").
 */
public class SkyTransparencyCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        Object shown = value;
        // Only strings that SkyTransparency.isValidSky accepts are translated; null, other types
        // and unknown codes pass through unchanged and are drawn as the default renderer draws
        // them.
        if (value instanceof String && SkyTransparency.isValidSky((String) value)) {
            shown = SkyTransparency.userViewFromDb((String) value);
        }
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}
