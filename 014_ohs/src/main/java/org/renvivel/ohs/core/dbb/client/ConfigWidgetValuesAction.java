package org.renvivel.ohs.core.dbb.client;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.GTreeNode;

/**
 * Configures the Column, Row and SortBy panels with the contents of the given
 * hierarchy lists given in the order in which the action is configured.
 */
public class ConfigWidgetValuesAction extends ActionSuperclass implements
        ConfigDbbActions {

    private static final long serialVersionUID = 1L;

    GTreeNode colNames_;

    GTreeNode rowNames_;

    GTreeNode sortNames_;

    DbbPanel colPanel_;

    DbbPanel rowPanel_;

    DbbPanel sortPanel_;

    /**
     * Any panel or name list may be null; each panel is paired with the list of the same role.
     */
    public ConfigWidgetValuesAction(JFrame viewProWin, String name,
            GTreeNode colNames, GTreeNode rowNames, GTreeNode sortNames,
            DbbPanel colPanel, DbbPanel rowPanel, DbbPanel sortPanel) {

        super(viewProWin, name);

        colNames_ = colNames;
        rowNames_ = rowNames;
        sortNames_ = sortNames;

        colPanel_ = colPanel;
        rowPanel_ = rowPanel;
        sortPanel_ = sortPanel;
    }

    /**
     * Sets the configured name lists on the column, row and sort panels,
     * skipping any panel or list that is null.
     */
    public final void actionPerformedImpl(ActionEvent ev) {

        // A pair with a null on either side is skipped, and the other panels are still set.
        if (colPanel_ != null && colNames_ != null)
            colPanel_.setValueWidgets(colNames_);
        if (rowPanel_ != null && rowNames_ != null)
            rowPanel_.setValueWidgets(rowNames_);
        if (sortPanel_ != null && sortNames_ != null)
            sortPanel_.setValueWidgets(sortNames_);
    }
}
